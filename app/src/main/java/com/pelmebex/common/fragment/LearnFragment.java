/*
 * Lists lottery names; a tap opens that lottery's rules page in a WebviewFragment. The row index
 * picks both the page file from LinkUtil.htmlPages and the web view's title from TITLES. The file
 * path goes through MangoApi.getWebLoginUrl to build the full URL.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.view.webview.WebviewFragment;

import mango.common.navigation.FragmentLauncher;

/**
 * Lottery school (彩票学堂): one row per lottery; a row opens that lottery's rules page, one of
 * LinkUtil.htmlPages under the server's /static/ folder (the folder of the other tool pages).
 */
public class LearnFragment extends FragmentBase {
    /** Row titles, in the order of LinkUtil.htmlPages. */
    private static final String[] TITLES = {
            "双色球", "大乐透", "11选5", "北京单场", "竞彩足球", "胜负彩", "任选九", "江西时时彩",
            "福彩3D", "七乐彩", "七星彩", "排列三", "排列五", "时时彩", "快乐8", "竞彩篮球", "快3",
            "广东11选5", "江西11选5", "广西快3", "老快3", "黑龙江11选5", "快2",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn, container, false);
        setTitle(view, "彩票学堂");
        bindBackButton(view);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter shows TITLES as it is, so list position i is TITLES[i].
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, TITLES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Precondition: LinkUtil.htmlPages has at least as many entries as TITLES, in the
                // same order, or a tap opens the wrong page or fails on the index; for example row
                // 1 opens "/static/" + htmlPages[1].
                String url = MangoApi.getInstance().getWebLoginUrl("/static/" + LinkUtil.htmlPages[position]);
                FragmentLauncher.launch(getActivity(), WebviewFragment.newWebSpec(url, TITLES[position], true, true, true, false));
            }
        });
        return view;
    }
}

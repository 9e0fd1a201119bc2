/*
 * Shows the categories of one issue as a grid of names, taken from the ChangtiaoIssueItem found in
 * the arguments under ISSUE_DATA_KEY. Tapping a category flattens every image of every category
 * into parallel lists. It then opens ChangtiaoImageBrowserFragment at the first image of the
 * tapped category, so the user can page through the whole issue.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class ChangtiaoItemFragment extends FragmentBase {

	private View rootView;
	private ChangtiaoIssueItem issueItem;
	public static String ISSUE_DATA_KEY = "ISSUE_DATA";

	public ChangtiaoItemFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.changtiao_item_fragment, container, false);
		// The caller must put a ChangtiaoIssueItem under ISSUE_DATA_KEY before the view is
		// created. Null arguments or a missing item fail here or in initViews.
		issueItem = (ChangtiaoIssueItem) getArguments().get(ISSUE_DATA_KEY);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		CommonUtils.setTextById(rootView, R.id.page_header_title, "第"+issueItem.getIssue()+"期");

		TextView categoryTV = (TextView) rootView.findViewById(R.id.category_num);
		// The count shown is the number of categories, not the number of images.
		categoryTV.setText("共有" + issueItem.getItemList().size() + "种图纸");
		ArrayList categories = new ArrayList();
		for (int i = 0; i < issueItem.getItemList().size(); i++) {
			categories.add(((ChangtiaoItem) issueItem.getItemList().get(i)).getName());
		}

		ChangtiaoItemAdapter adapter = new ChangtiaoItemAdapter( getContext(), categories,-1 );
		GridView gridView = (GridView) rootView.findViewById(R.id.name_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// These six lists run in parallel, with one entry per image at the same index in
				// each.
				ArrayList urls = new ArrayList();
				ArrayList names = new ArrayList();
				ArrayList sees = new ArrayList();
				ArrayList ups = new ArrayList();
				ArrayList upStatus = new ArrayList();
				ArrayList ids = new ArrayList();
				// The starting value is only correct for position 0, which the check below can
				// never match. Every other position gets its value from that check.
				int index = position;
				for (int i = 0; i < issueItem.getItemList().size(); i++) {
					ChangtiaoItem item = (ChangtiaoItem) issueItem.getItemList().get(i);
					for (int k = 0; k < item.getUrls().size(); k++) {
						urls.add((String) item.getUrls().get(k));
						// For example, the second of three images in a category called A is
						// labelled "A(2/3)".
						names.add(item.getName()+"("+(k+1)+"/"+item.getUrls().size()+")");
						sees.add(item.getReadCount()+"");
						ups.add(item.getUpCount()+"");
						ids.add(item.getId()+"");
						upStatus.add(item.getUpStatus()+"");
					}
					// 所点分类的第一张图在整体列表中的位置
					if(i + 1 == position) {
						// After category i, urls.size() counts all images in categories 0 to i,
						// which is where category i+1 begins. With categories of 3, 2 and 4 images
						// and position 2, this runs at i = 1 and sets index to 5, the first image
						// of the third category.
						index = urls.size();
					}
				
				}
				

				// The browser gets the start index together with the six same-length lists, each
				// under its own key.
				FragmentLauncher.launch(getContext(),
						new FragmentSpec(ChangtiaoImageBrowserFragment.class).put("item_type", 201)
								.put("item_position", index)
								.put("item_list", urls)
								.put("from_picture_secret", names)
								.put("item_up_status", upStatus)
								.put("item_up_count", ups)
								.put("item_see", sees)
								.put("item_id", ids));

			}
		});
	}
}

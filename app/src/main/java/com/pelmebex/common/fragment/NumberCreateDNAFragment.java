package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;

/**
 * Number DNA (号码DNA): the user types a number of the lottery "lottery_key"; 生成DNA opens the DNA
 * analysis page of it (LinkUtil.openDna, which asks for sign-in first).
 */
public class NumberCreateDNAFragment extends FragmentBase implements View.OnClickListener {
    private String lotteryKey;
    private EditText numsEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number_dna, container, false);
        lotteryKey = getArguments() == null ? null : getArguments().getString("lottery_key");
        setTitle(view, "号码DNA");
        bindBackButton(view);
        numsEdit = (EditText) view.findViewById(R.id.et_dna_nums);
        numsEdit.setHint("输入" + TrendUtil.getNameByCode(lotteryKey) + "号码，用逗号隔开");
        view.findViewById(R.id.btn_dna_create).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dna_create) {
            // Same form as the number library's DNA: "+" and blanks become commas.
            String nums = numsEdit.getText().toString().trim().replace("+", ",").replaceAll("[\\s，]+", ",");
            if (TextUtils.isEmpty(nums)) {
                CommonUtils.showToast("请输入号码", getActivity());
                return;
            }
            LinkUtil.openDna(lotteryKey, nums, getActivity());
        }
    }
}

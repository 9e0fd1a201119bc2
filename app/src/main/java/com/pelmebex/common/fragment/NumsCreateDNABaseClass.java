package com.pelmebex.common.fragment;

import android.text.TextUtils;

import com.pelmebex.common.model.LotteryModel;

import java.util.ArrayList;

/**
 * Writes a picker selection as text: the sections joined by "|", each section's numbers joined
 * by ",". For example red 01,02 and blue 03 give "01,02|03".
 */
public class NumsCreateDNABaseClass {

    public static String encode(LotteryModel.Selection selection) {
        if (selection == null) {
            return "";
        }
        ArrayList<String> parts = new ArrayList<String>();
        for (ArrayList<String> section : selection.sections) {
            parts.add(TextUtils.join(",", section));
        }
        return TextUtils.join("|", parts);
    }
}

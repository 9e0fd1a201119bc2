package com.pelmebex.common.fragment;

import com.pelmebex.core.base.FragmentBase;

/**
 * Host of the LotteryQueryFilterAndOtherFragment count pages. It holds the sort that all its pages
 * share: by name (ascending or not) or by count (descending or not); counts descending first.
 */
public class LotteryQueryFilterAndOtherMainFragment extends FragmentBase {
    public static boolean nameSelected = false;
    public static boolean nameAscending = true;
    public static boolean countDescending = true;
}

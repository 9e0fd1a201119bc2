package com.pelmebex.common.fragment;

/** The expert's prediction form for 福彩3D or 排列三: the "lotterykey" argument says which. */
public class MasterSubmit3DFragment extends MasterSubmitFragment {
}

/*
 * Describes one stored bet: the lottery key, issue, numbers string and type, the flags and the
 * multiplier. Every string defaults to empty and mId defaults to -1. The constructors stamp
 * mCreatetime with the current epoch milliseconds as a decimal string.
 */
package com.pelmebex.core.domain;

import java.io.Serializable;

/**
 * 投注信息
 */
public class Numbers implements Serializable {

    public int mId = -1;
    public String mLotteryKey = "";
    public String mIssue = "";
    public String mDate = "";
    public int mNumsType = 1;
    public String mNums = "";
    public int mIsLong = 0;//长期守胆
    public int mIsOPen = 0;//是否公开

    public String mCreatetime = "";
    public int mTimes = 1;
    public String mHits = "";
    public String mFilters = "";
    public String mOther = "";

    public boolean isChecked = false;


    public Numbers() {
    }

    public Numbers(String LotteryKey, String Issue, int NumsType, String Nums) {
        mLotteryKey = LotteryKey;
        mIssue = Issue;
        mNumsType = NumsType;
        mNums = Nums;
        mCreatetime = System.currentTimeMillis() + "";

    }

    public Numbers(String LotteryKey, String Issue, int NumsType, String Nums, int isOpen) {
        mLotteryKey = LotteryKey;
        mIssue = Issue;
        mNumsType = NumsType;
        mNums = Nums;
        mCreatetime = System.currentTimeMillis() + "";
        mIsOPen = isOpen;
    }

    /**
     * Copies only the key, issue, type and numbers. mId, the flags, mTimes and the rest keep the
     * field defaults, and the creation time is the moment of copying.
     */
    public Numbers(Numbers numbers) {
        mLotteryKey = numbers.mLotteryKey;
        mIssue = numbers.mIssue;
        mNumsType = numbers.mNumsType;
        mNums = numbers.mNums;
        mCreatetime = System.currentTimeMillis() + "";
    }
}

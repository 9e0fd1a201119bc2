/*
 * Value holder whose constructor copies flag into key, flag and typeId, and code into code and
 * lotteryKey, so each group holds the same value until a field is changed.
 */
package com.pelmebex.core.domain;

/**
 * 一种预测类型(彩种 + 玩法), flag为预测类型编号
 */
public class LotteryType {
    /** 预测类型编号, 作为参数ik_flag_for_prediction传递 */
    public String key;
    public String flag;
    public String typeId;
    /** 彩种code */
    public String code;
    public String lotteryKey;
    public String name;

    public LotteryType(String flag, String code, String name) {
        this.key = flag;
        this.flag = flag;
        this.typeId = flag;
        this.code = code;
        this.lotteryKey = code;
        this.name = name;
    }
}

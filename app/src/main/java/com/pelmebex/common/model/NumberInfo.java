/*
 * Public mutable fields for one lottery number record: status, count, rank, result, issue, time
 * and text details.
 */
package com.pelmebex.common.model;

public class NumberInfo {
	public int status;
	public int count;
	public int rank;
	public String result;
	public long time;
	public String issue;
	public String detail;
	public String lotteryKey;

    public String extra;
}

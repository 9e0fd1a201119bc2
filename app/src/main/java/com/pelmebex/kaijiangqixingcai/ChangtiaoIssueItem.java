/*
 * A Serializable record for one issue: its issue label, result, open date as a long, and an
 * untyped list whose entries ChangtiaoItemFragment casts to ChangtiaoItem. Being Serializable lets
 * it travel in fragment arguments.
 */
package com.pelmebex.kaijiangqixingcai;

import java.io.Serializable;
import java.util.ArrayList;

public class ChangtiaoIssueItem implements Serializable {
	
	private String issue;
	private String result;
	private long opendate;
	/**
	 * Readers cast each entry to ChangtiaoItem, so any other element type fails with a
	 * ClassCastException.
	 */
	private ArrayList itemList;
	public void setIssue(String issue) {
		this.issue = issue;
	}
	public String getIssue() {
		return issue;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getResult() {
		return result;
	}
	public void setOpendate(long opendate) {
		this.opendate = opendate;
	}
	public long getOpendate() {
		return opendate;
	}
	public void setItemList(ArrayList itemList) {
		this.itemList = itemList;
	}
	public ArrayList getItemList() {
		return itemList;
	}
	

}

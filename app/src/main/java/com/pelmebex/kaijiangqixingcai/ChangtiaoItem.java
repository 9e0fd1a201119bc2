/*
 * A Serializable record for one image category within an issue: its name, id, result, open date,
 * read and up counts, up status, issue number and an untyped list of image addresses.
 * ChangtiaoItemFragment flattens these fields into per-image lists for the image browser.
 */
package com.pelmebex.kaijiangqixingcai;

import java.io.Serializable;
import java.util.ArrayList;

public class ChangtiaoItem implements Serializable {
	
	private String name;
	private long id;
	private String result;
	private int upStatus;
	private int upCount;
	private int readCount;
	private long opendate;
	/**
	 * Entries are cast to String. Each entry becomes one browser page, and the list size also
	 * forms the "(k/n)" part of the page name.
	 */
	private ArrayList urls;
	/**
	 * This is an int here, whereas ChangtiaoIssueItem stores its issue as a String.
	 */
	private int issue;
	
	
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public int getReadCount() {
		return readCount;
	}
	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}
	public int getUpCount() {
		return upCount;
	}
	public void setUpStatus(int upStatus) {
		this.upStatus = upStatus;
	}
	public int getUpStatus() {
		return upStatus;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setIssue(int issue) {
		this.issue = issue;
	}
	public int getIssue() {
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
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setUrls(ArrayList url) {
		this.urls = url;
	}
	public ArrayList getUrls() {
		return urls;
		
	}

}

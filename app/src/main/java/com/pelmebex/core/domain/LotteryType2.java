/*
 * Maps the numeric type to a lottery family by range, then uses that family's key together with
 * the type number to look up a rank name through RankManager.
 */
package com.pelmebex.core.domain;

import com.pelmebex.rank.RankManager;
import com.pelmebex.rank.dom.RankInfo;

public class LotteryType2 {

	public int type;
	public String label, extra;
	public int rangeStart, rangeEnd;

	public String getDisplayName(){
		if(type >= 1 && type <= 11){
			return "双色球";
		}else if(type >= 12 && type <= 22){
			return "福彩3D";
		}else if(type >= 23 && type <= 33){
			return "大乐透";
		}else if(type >= 34 && type <= 44){
			return "排列3";
		}else if(type >= 45 && type <= 52){
			return "七乐彩";
		}else {
			return "";
		}
	}

	/**
	 * Uses the same five ranges as getDisplayName, so type 25 falls in 23 to 33 and yields
	 * daletou, while type 0 or 53 yields an empty string.
	 */
	private String getKey(){
		if(type >= 1 && type <= 11){
			return "shuangseqiu";
		}else if(type >= 12 && type <= 22){
			return "fucai3d";
		}else if(type >= 23 && type <= 33){
			return "daletou";
		}else if(type >= 34 && type <= 44){
			return "pailie3";
		}else if(type >= 45 && type <= 52){
			return "qilecai";
		}else {
			return "";
		}
	}

	public String getRankName(){
		// The type is passed as its decimal string, so type 25 queries findRank with daletou and
		// "25". A null result gives an empty name.
		RankInfo rankInfo = RankManager.findRank(getKey(), String.valueOf(type));
		return rankInfo == null ? "" : rankInfo.name;
	}
}

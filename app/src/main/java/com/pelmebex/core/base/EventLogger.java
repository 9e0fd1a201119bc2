/*
 * Sends named analytics events through MobclickAgent, prepending the shared static prefix to the
 * event name in every method except logRawEvent. Extra key/value data is passed as flat
 * alternating strings (key, value, key, value) and turned into a map by CommonUtils.mapOf.
 * UsageGroup.init replaces the prefix with the user's usage tag.
 */
package com.pelmebex.core.base;

import android.content.Context;

import com.pelmebex.common.util.LogUtil;
import com.pelmebex.core.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 记录event到分析系统
 * 
 * 
 */
public class EventLogger {
	private final static HashMap<String, Long> eventTimes = new HashMap<String, Long>();
	/**
	 * Stays G0_ until UsageGroup.init overwrites it, so events logged before that call carry G0_.
	 */
	protected static String prefix = "G0_";

	/**
	 * 记录一个事件
	 */
	public final static void logEvent(String event, Context context) {
		LogUtil.logRaw(event + "=============================>");
		MobclickAgent.onEvent(context, prefix + event);
	}

	/**
	 * Passes the single pair as a two-element varargs, so this event gets the prefix too.
	 */
	public final static void logEventPair(String event, String key,
			String value, Context context) {
		EventLogger.logEventWithValues(event, context, key, value);
	}

	public final static void logEventWithValues(String event, Context context,
			String... pairs) {
		MobclickAgent.onEvent(context, prefix + event,
				CommonUtils.mapOf(pairs));
	}

	/**
	 * Unlike the other methods, sends the event name exactly as given, with no prefix.
	 */
	public final static void logRawEvent(String event, String key, String value,
			Context context) {
		MobclickAgent.onEvent(context, event,
				CommonUtils.mapOf(key, value));
	}
  
	// 增加一个controlId
	public static void logEventWithIndex(String eventName,  Context context, int controlIndex,String... pairs ) {
		// Puts __ct__ and the index in the first two slots and shifts the caller's pairs up by
		// two; for index 3 and pairs (k, v) the map becomes __ct__=3, k=v.
		String[] pairss =  new String[pairs.length+2];
		pairss[0]="__ct__";
		pairss[1]= String.valueOf(controlIndex);
	
		for(int i = 0; i < pairs.length; i++){
			pairss[i+2] = pairs[i];
		}
		MobclickAgent.onEvent(context, prefix + eventName,
				CommonUtils.mapOf(pairss));
	}

}

/*
 * Holds one integer result code, set once at construction.
 */
package com.pelmebex.experimentalprediction;

public class ShareResultEvent {
	
	public int code;

	public ShareResultEvent(int code) {
		this.code = code;
	}
}

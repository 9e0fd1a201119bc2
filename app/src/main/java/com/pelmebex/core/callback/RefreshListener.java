package com.pelmebex.core.callback;

/**
 * Single callback: getUiHelper takes no arguments and returns nothing.
 */
public interface RefreshListener{
	public void getUiHelper();
}

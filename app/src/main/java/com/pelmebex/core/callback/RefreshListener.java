package com.pelmebex.core.callback;

/**
 * Told when the online ad settings have changed.
 */
public interface RefreshListener{
	public void onAdSettingsChanged();
}

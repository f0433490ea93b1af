/*
 * Hook run on the UI thread before AsyncTaskUtils starts background work.
 */
package com.telnenia.app.asynctask;

/**
 *  回调
 *  
 */
public interface CallEarliest<T> {

	public void onCallEarliest() throws Exception;
}

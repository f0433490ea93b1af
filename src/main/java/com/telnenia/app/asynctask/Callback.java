/*
 * Receives a task's result on the UI thread after background work ends.
 */
package com.telnenia.app.asynctask;

/**
 *  异步回调
 *  
 */
public interface Callback<T> {

	public void onCallback(T pCallbackValue);
}

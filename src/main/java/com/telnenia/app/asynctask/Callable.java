/*
 * Background work for doAsync; its result, or null on exception, reaches Callback.
 */
package com.telnenia.app.asynctask;

/**
 *  异步回调
 *  
 */
public interface Callable<T> {

	public T call() throws Exception;
}

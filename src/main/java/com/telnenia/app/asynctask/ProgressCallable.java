/*
 * Background work handed a listener for reporting progress while computing its result.
 */
package com.telnenia.app.asynctask;

public interface ProgressCallable<T> {
	
	public T call(final IProgressListener pProgressListener) throws Exception;
}

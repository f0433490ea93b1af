/*
 * Reports background progress; AsyncTaskUtils forwards each value to its ProgressDialog.
 */
package com.telnenia.app.asynctask;

public interface IProgressListener {
	
	public void onProgressChanged(int pProgress);
}

/*
 * Wraps AsyncTask around small callbacks: CallEarliest runs on the UI thread first, Callable or
 * ProgressCallable does the work in the background, and Callback receives the result on the UI
 * thread. The progress variants also show a ProgressDialog, feed it values from IProgressListener
 * and dismiss it before the callback runs.
 */
package com.telnenia.app.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 *  异步封装类
 *  
 *  
 */
public class AsyncTaskUtils {

	/**
	 * An exception from pCallEarliest is ignored; if pCallable throws, onCallback receives null,
	 * so callbacks must accept a null result.
	 */
	public static <T> void doAsync(final CallEarliest<T> pCallEarliest,final Callable<T> pCallable,final Callback<T> pCallback){
		new AsyncTask<Void,Void,T>(){
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					pCallEarliest.onCallEarliest();
				} catch (Exception _e) {
				}
			}
			
			@Override
			protected T doInBackground(Void... params) {
				T object = null;
				try {
					object = pCallable.call();
				} catch (Exception e) {}
				return object;
			}
			
			@Override
			protected void onPostExecute(T result) {
				pCallback.onCallback(result);
			}
		}.execute((Void)null);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> void doProgressAsync(final Context pContext,final int styleID,final String pTitle,final String pMessage,final CallEarliest<T> pCallEarliest,final ProgressCallable<T> progressCallable,final Callback<T> pCallback) {
		// Declared as a raw AsyncTask with an Object result, which is cast back to T at the
		// callback.
		AsyncTask mAsyncTask = new AsyncTask<Void, Integer, Object>(){

			private ProgressDialog mProgressDialog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is built in onPreExecute, which runs on the UI thread before the
				// background work starts.
				mProgressDialog = new ProgressDialog(pContext);
				mProgressDialog.setProgressStyle(styleID);
				mProgressDialog.setTitle(pTitle);
				mProgressDialog.setMessage(pMessage);
				// Non-indeterminate, so values from setProgress are drawn; for example, a reported
				// 40 shows 40 on the bar.
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.show();
				try {
					pCallEarliest.onCallEarliest();
				} catch (Exception e) {}
			}
			
			@Override
			protected Object doInBackground(Void... params) {
				Object object = null;
				try {
					object = progressCallable.call(new IProgressListener() {
						
						@Override
						public void onProgressChanged(int pProgress) {
							// publishProgress passes each value from the background thread to
							// onProgressUpdate on the UI thread.
							publishProgress(pProgress);
						}
					});
				} catch (Exception e) {
					
				}
				return  object;
			}
			
			protected void onProgressUpdate(Integer... values) {
				mProgressDialog.setProgress(values[0]);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// The dialog is dismissed before pCallback runs, so the callback sees the dialog
				// already gone.
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				pCallback.onCallback((T) result);
			}
		};
		mAsyncTask.execute((Void)null);
	}
	
	public static <T> void doProgressAsync(final Context pContext,final int styleID,final int pTitleResId,final int pMessageResId,final CallEarliest<T> pCallEarliest,final ProgressCallable<T> progressCallable,final Callback<T> pCallback) {
		// Resolves both string resources on the calling thread, then delegates to the String
		// overload.
		AsyncTaskUtils.<T>doProgressAsync(pContext,styleID,pContext.getString(pTitleResId),pContext.getString(pMessageResId),pCallEarliest, progressCallable, pCallback);
	}
	
	
}

// Stand-in for the afinal library's AjaxCallBack: the callback of FinalHttp.download. Every method
// is a no-op the caller may override; FinalHttp calls them on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Progress of a download: total length in bytes (-1 when unknown) and bytes received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status of a failed answer, or 0 when the failure was not an HTTP status. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

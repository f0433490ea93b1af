// Stand-in for the QQ (Tencent open platform) SDK's IUiListener: the outcome callback of login,
// share and user-info calls. The stand-in Tencent and UserInfo call it on the main thread.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

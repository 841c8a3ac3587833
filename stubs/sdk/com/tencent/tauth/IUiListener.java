// Stand-in for the QQ connect SDK's tauth.IUiListener: the outcome of a Tencent request.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}

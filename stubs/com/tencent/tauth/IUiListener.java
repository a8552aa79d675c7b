// Stand-in for Tencent's QQ sign-in SDK (not served by any registry): the answer callbacks that
// OpenIDLoginManager implements.
package com.tencent.tauth;

public interface IUiListener {
  void onComplete(Object response);

  void onError(UiError error);

  void onCancel();

  void onWarning(int code);
}

// Stand-in for Tencent's QQ sign-in SDK (not served by any registry): the error a sign-in ends with.
package com.tencent.tauth;

/**
 * Unlike the QQ SDK's UiError, this stub has no errorDetail field and no three-argument
 * constructor.
 */
public class UiError {
  public final int errorCode;
  public final String errorMessage;

  public UiError(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  @Override
  public String toString() {
    return "UiError(" + errorCode + ", " + errorMessage + ")";
  }
}

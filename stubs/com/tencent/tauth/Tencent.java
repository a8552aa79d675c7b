// Stand-in for Tencent's QQ sign-in SDK (not served by any registry; the QQ sign-in service is
// not rebuilt). login() asks the QQ sign-in page for an answer with startActivityForResult;
// whoever answers (the QQ app on a phone, a test here) returns RESULT_OK with the JSON answer
// under EXTRA_RESPONSE, or RESULT_CANCELED. onActivityResultData hands that answer to the
// listener: the parsed JSON object, a cancel, or an error for an empty or unreadable answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
  public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
  public static final String EXTRA_APP_ID = "app_id";
  public static final String EXTRA_SCOPE = "scope";
  public static final String EXTRA_RESPONSE = "key_response";
  /** Request code of the sign-in page's answer. */
  public static final int REQUEST_LOGIN = 11101;

  private static boolean permissionGranted;

  private final String appId;

  private Tencent(String appId) {
    this.appId = appId;
  }

  /**
   * The context is ignored in this stub, unlike the QQ SDK, which uses it to keep the sign-in
   * session.
   */
  public static Tencent createInstance(String appId, Context context) {
    return new Tencent(appId);
  }

  public static void setIsPermissionGranted(boolean granted) {
    permissionGranted = granted;
  }

  public int login(Activity activity, String scope, IUiListener listener) {
    if (!permissionGranted) {
      listener.onError(new UiError(-1, "permission not granted"));
      return -1;
    }
    Intent intent = new Intent(ACTION_LOGIN)
        .putExtra(EXTRA_APP_ID, appId)
        .putExtra(EXTRA_SCOPE, scope);
    activity.startActivityForResult(intent, REQUEST_LOGIN);
    return 0;
  }

  /**
   * This stub's logout has an empty body, unlike the QQ SDK's, which clears the stored sign-in
   * session.
   */
  public void logout(Context context) {
  }

  public static boolean onActivityResultData(
      int requestCode, int resultCode, Intent data, IUiListener listener) {
    if (requestCode != REQUEST_LOGIN) {
      return false;
    }
    if (resultCode == Activity.RESULT_CANCELED) {
      listener.onCancel();
      return true;
    }
    String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
    if (resultCode != Activity.RESULT_OK || response == null || response.isEmpty()) {
      listener.onError(new UiError(resultCode, "empty answer"));
      return true;
    }
    try {
      listener.onComplete(new JSONObject(response));
    } catch (JSONException e) {
      listener.onError(new UiError(resultCode, e.getMessage()));
    }
    return true;
  }
}

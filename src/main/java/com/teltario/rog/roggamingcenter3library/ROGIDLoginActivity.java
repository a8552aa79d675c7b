/*
 * Runs the account sign-in screen, where a WebView shows the login form and the activity leads the
 * user through Google or Facebook sign-in, an optional privacy-policy consent page, and on into
 * LibMainActivity. Every view change goes through mHandler, whose message codes are posted by
 * small helpers such as showWebView, showProgressBar and ShowLoginWeb, often with a delay in
 * milliseconds. Broadcasts carrying a process extra are mapped by mAccountReceiver to the next
 * step, so the receiver stays registered until the activity switches away or is destroyed. The
 * WebView intercepts fixed callback URLs to hand off to native Google or Facebook login, or to
 * read the login cookie once web sign-in completes.
 */
package com.teltario.rog.roggamingcenter3library;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROGIDLoginActivity extends AppCompatActivity {

    /**
     * Message codes for the what field of mHandler messages; each names one UI step that runs on
     * the handler's thread.
     */
    private static final int CMD_POST_LOGIN_WEB = 201;
    private static final int CMD_RUN_ACCOUNT_LOG_OUT = 202;
    private static final int CMD_SHOW_CONNECTION_STATUS = 203;
    private static final int CMD_HIDE_CONNECTION_STATUS = 204;
    private static final int CMD_SWITCH_TO_LIB_MAINACTIVITY = 205;
    private static final int CMD_SWITCH_TO_APP_MAINACTIVITY = 206;
    private static final int CMD_SHOW_PRIVACY_POLICY_PAGE = 207;
    private static final int CMD_SHOW_PROGRESS_BAR = 208;
    private static final int CMD_SHOW_WEBVIEW = 209;
    private static final int CMD_INIT_START_LOGIN_FLOW = 210;
    /**
     * Request code passed with the Google sign-in intent; onActivityResult routes only results
     * carrying it to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    public WebView mSignInWebView;
    public ProgressBar mProgressBar;
    public Button mPPAcceptButton, mPPCancelButton, mChinaButton, mGlobalButton;
    public CheckBox mCheckBox_ASUS, mCheckBox_ASUSCloud;
    /**
     * Ticket holds the aticket cookie value read after web sign-in; CurrentLocation joins the
     * language with the lower-cased country, so language en with country US gives en-us.
     */
    public String Ticket = "", CurrentLanguage = "", CurrentCountry = "", CurrentLocation = "";
    /**
     * The connection dialog and its status text are created together on the first status message
     * and cleared together when hidden, so both are null or both are set.
     */
    private TextView mConnectionStatus = null;
    private AlertDialog mConnectionProgress = null;
    private RelativeLayout mPPLayout;
    /**
     * Consent flags mirror the two privacy checkboxes; the accept button is enabled only while
     * both are true.
     */
    public boolean mPPAsusCheck = false;
    public boolean mPPAsusCloudCheck = false;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mFbCallbackManager;
    private LoginManager mFbLoginManager;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * True while mAccountReceiver is registered; every unregister call checks and clears it, so
     * the receiver is never unregistered twice, which the platform rejects with an exception.
     */
    private boolean mAccountReceiverFlag = false;
    /**
     * Advances the login flow from broadcasts on BaseApplication.BROADCAST_ACTION according to
     * their process extra; an intent without that extra, or with a value matching no branch, is
     * ignored.
     */
    private final BroadcastReceiver mAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String processName = intent.getStringExtra("process");
            if (processName != null) {
                Log.d(CommonDef.TAG, "ROGIDLoginActivity mAccountReceiver name: " + processName + "\r\n");
                // Data loaded leads to LibMainActivity; a failed load shows the login form again.
                if (processName.equals(BaseApplication.GetDataSuccess)) {
                    SwitchToLibMainActivity();
                } else if (processName.equals(BaseApplication.GetDataFail)) {
                    ShowLoginWeb();
                } else if (processName.equals(BaseApplication.ShowPrivacyPolicy)) {
                    // Hide the progress bar now, then swap the WebView for the consent page after
                    // 500 ms.
                    showProgressBar(false, 0);
                    showPrivacyPolicyPage(500);
                } else if (processName.equals(BaseApplication.OpenIDLoginSuccess)) {
                    // In the last branch the process value is itself a page address and is loaded
                    // straight into the WebView.
                    AsusWebAPI.startGetUserData(BaseApplication.GetUserDataApiID);
                } else if (processName.startsWith("https://account.vendor.example/trans.aspx")) {
                    mSignInWebView.loadUrl(processName);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before WebViewSetting and PrivacyPolicyPageSetting look up views,
        // and preferences initialised before the country code is read below.
        setContentView(R.layout.rogid_login_layout);
        SharedPreferenceRepository.SharedPreferenceInit();
        Log.d(CommonDef.TAG, "Armoury Crate Version = 1.0.7");

        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);

        // Initial locale snapshot; CMD_POST_LOGIN_WEB recomputes it, so a locale change before the
        // form is posted is picked up.
        CurrentLanguage = Locale.getDefault().getLanguage();
        CurrentCountry = Locale.getDefault().getCountry();
        CurrentLocation = CurrentLanguage + "-" + CurrentCountry.toLowerCase();
        Log.d(CommonDef.TAG, "CurrentLocation : " + CurrentLocation + "\r\n");

        IntentFilter filter = new IntentFilter(BaseApplication.BROADCAST_ACTION);
        // Registered not exported, so other apps cannot deliver to it; it is registered before the
        // login flow and country lookup are started, so broadcasts sent from this point on during
        // startup are received.
        ContextCompat.registerReceiver(this, mAccountReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mAccountReceiverFlag = true;

        // Google module
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The client asks for the email scope so handleSignInResult can read the account email,
        // which it uses as both personEmail and OpenID.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // WebViewSetting must run before InitStartLoginFlow, because the handler steps that
        // message leads to use mSignInWebView and the region buttons.
        AsusWebAPI.CookieManagerSetting();
        WebViewSetting();
        String countryCode = SharedPreferenceRepository.SharedPreferenceRead(BaseApplication.COUNTRY_CODE);
        Log.d(CommonDef.TAG, "ROGIDLoginActivity Country Code: " + countryCode + "\r\n");
        // A missing country code, or the NON placeholder, starts a lookup; otherwise the saved
        // choice is kept.
        if (countryCode == null || countryCode.equals("NON"))
            AsusWebAPI.GetUserCountryCode();
        InitStartLoginFlow();

        // FB module
        mFbLoginManager = LoginManager.getInstance();
        mFbCallbackManager = CallbackManager.Factory.create();
        // Any cached Facebook token is dropped, so each launch signs in afresh through fbSignIn
        // instead of reusing an earlier session.
        if (AccessToken.getCurrentAccessToken() != null) {
            Log.d(CommonDef.TAG, "AccessToken.getCurrentAccessToken() != null");
            mFbLoginManager.logOut();
        }

        // Prefer the native Facebook app, falling back to the web dialog when it is not available.
        mFbLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        mFbLoginManager.registerCallback(mFbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(CommonDef.TAG, "Facebook getUserId: " + loginResult.getAccessToken().getUserId());
                // After login a Graph me request fetches the fields set below; the account is
                // handed to AsusWebAPI only from its callback.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if (jsonObject != null) {
                            try {
                                // getString and getJSONObject throw JSONException when a field is
                                // absent, for example when no email was granted; the catch below
                                // then drops the login and the screen stays as it was.
                                String email = jsonObject.getString("email");
                                String fbUserID = jsonObject.getString("id");

                                JSONObject ids_for_business = jsonObject.getJSONObject("ids_for_business");
                                JSONArray jsonArray = ids_for_business.getJSONArray("data");
                                // OpenID becomes the user id followed by each business id,
                                // comma-separated: id 111 with business ids 222 and 333 gives
                                // 111,222,333.
                                StringBuilder sb = new StringBuilder(fbUserID);

                                String appId = "";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    appId = jsonArray.getJSONObject(i).getString("id");
                                    Log.d(CommonDef.TAG, "appId" + i + ": " + appId);
                                    sb.append(",").append(appId);
                                }
                                Log.d(CommonDef.TAG, "fbUserID: " + fbUserID);
                                // Hide the form and show progress before the account call starts.
                                showWebView(false, 0);
                                showProgressBar(true, 0);
                                AsusWebAPI.personEmail = email;
                                AsusWebAPI.OpenID = sb.toString();

                                AsusWebAPI.FacebookLoginAsusThread();
                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // The fields must include email and ids_for_business, which the callback reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,ids_for_business");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(CommonDef.TAG, "Facebook onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(CommonDef.TAG, "Facebook Error: " + error.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed with the activity; mSignInWebView is assigned in
        // onCreate, so these callbacks can rely on it.
        mSignInWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSignInWebView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped when a switch to another activity has already unregistered the receiver.
        if (mAccountReceiverFlag == true) {
            unregisterReceiver(mAccountReceiver);
            mAccountReceiverFlag = false;
        }
        Log.d(CommonDef.TAG, "ROGIDLoginActivity onDestroy .\r\n");
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // Sign-out runs asynchronously; the listener only logs and callers do not wait for it.
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d(CommonDef.TAG, "ROGIDLoginActivity google account sign out.\r\n");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // Every result, RC_SIGN_IN ones included, is forwarded so the Facebook SDK can deliver its
        // login result to the callback registered in onCreate.
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // The busy-state view messages are queued before the result is read; only the catch
            // branch below queues them back.
            showWebView(false, 0);
            showProgressBar(true, 0);
            // Throws ApiException when the sign-in task failed.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(CommonDef.TAG, "ROGIDLoginActivity Signed in successfully.\r\n");
            if (account != null) {
                AsusWebAPI.personEmail = account.getEmail();
                // Google accounts use the email itself as the OpenID.
                AsusWebAPI.OpenID = account.getEmail();
                AsusWebAPI.personPhoto = account.getPhotoUrl();

                AsusWebAPI.GoogleLoginAsusThread();
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.d(CommonDef.TAG, "signInResult:failed code=" + e.getStatusCode());
            // Any failure status except 12502 removes the stored ticket and global state and shows
            // the login form again; 12502 only logs.
            if (e.getStatusCode() != 12502) {
                BaseApplication.ClearBaseApplicationGlobalVariable();
                SharedPreferenceRepository.SharedPreferenceRemoveKey(BaseApplication.ACCOUNT_TICKET);
                showProgressBar(false, 0);
                ShowLoginWeb();
            }
        }
    }

    /**
     * Wires the region toggle buttons, the pull-to-refresh container and the sign-in WebView with
     * its clients; the WebView starts hidden and is shown only once a login form finishes loading
     * or a main-frame load fails.
     */
    public void WebViewSetting() {

        // Both toggles start unselected; CMD_SHOW_WEBVIEW picks the selected one from the country
        // code each time the WebView is shown.
        mChinaButton = findViewById(R.id.ChinaButton);
        mChinaButton.setBackgroundResource(R.drawable.asus_ac_switch_r_btn_normal);
        BaseApplication.setTextTypeface(mChinaButton, BaseApplication.TYPEFACE_ROBOTO_REGULAR);
        mChinaButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.ButtonDefault));

        mGlobalButton = findViewById(R.id.GlobalButton);
        mGlobalButton.setBackgroundResource(R.drawable.asus_ac_switch_l_btn_normal);
        BaseApplication.setTextTypeface(mGlobalButton, BaseApplication.TYPEFACE_ROBOTO_REGULAR);
        mGlobalButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.ButtonDefault));

        mSwipeRefresh = findViewById(R.id.SwipeFresh);
        mSwipeRefresh.setColorSchemeResources(R.color.menuSelected);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On the sign-in page the form is posted again through ShowLoginWeb, because
                // loadUrl would issue a plain GET without the post data; other pages are reloaded
                // by their URL.
                String signinUrl = AsusWebAPI.GetSigninUrl();
                if (mSignInWebView.getUrl().endsWith(signinUrl)) {
                    ShowLoginWeb();
                } else {
                    mSignInWebView.loadUrl(mSignInWebView.getUrl());
                }
            }
        });
        // Runs after the current UI work, by which point mSignInWebView below has been assigned.
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(true);
                mSignInWebView.loadUrl(mSignInWebView.getUrl());
            }
        });
        mSwipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {

            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent,
                                            @Nullable View child) {
                return true;
            }
        });

        mSignInWebView = findViewById(R.id.SignInWebView);
        showWebView(false, 0);
        mSignInWebView.requestFocus();
        // Caching is off so each load fetches pages from the network; JavaScript is enabled for
        // the login pages.
        mSignInWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSignInWebView.getSettings().setAppCacheEnabled(false);
        mSignInWebView.getSettings().setJavaScriptEnabled(true);
        mSignInWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Either region's login form finishing reveals the WebView: progress is hidden
                // after 200 ms and the WebView shown after 300 ms, so the spinner goes just before
                // the page appears.
                if (url.startsWith("https://account.vendor.example/loginform.aspx")) {
                    showProgressBar(false, 200);
                    showWebView(true, 300);
                }
                if (url.startsWith("https://account-cn.vendor.example/loginform.aspx")) {
                    showProgressBar(false, 200);
                    showWebView(true, 300);
                }
                // Whenever the info page finishes loading, its aticket cookie is copied into
                // Ticket.
                if (url.startsWith("https://account.vendor.example/info.aspx")) {
                    Ticket = AsusWebAPI.getCookieValue(url, "aticket");
                }
            }

            // Older overload used below API 24, matching URLs exactly; returning true stops the
            // WebView from loading them so the app handles them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret;
                ret = false;

                switch (url) {
                    case "https://account.vendor.example/oauth/google/callback.aspx":
                        Log.d(CommonDef.TAG, "Google account .. \r\n");
                        signIn();
                        ret = true;
                        break;
                    // This URL ends web sign-in: the aticket cookie is read from the info page of
                    // the region chosen by country code CHN or otherwise, saved to BaseApplication
                    // and preferences, and user data is requested.
                    case "https://gc.vendor.example/1.html":
                        String url_user = (BaseApplication.getCountryCode().equals("CHN")) ? "https://account-cn.vendor.example/info.aspx" : "https://account.vendor.example/info.aspx";
                        Ticket = AsusWebAPI.getCookieValue(url_user, "aticket");
                        showWebView(false, 0);
                        showProgressBar(true, 0);
                        BaseApplication.setTicket(Ticket);
                        SharedPreferenceRepository.SharedPreferenceWrite(BaseApplication.ACCOUNT_TICKET, Ticket);
                        AsusWebAPI.startGetUserData(BaseApplication.GetUserDataApiID);
                        ret = true;
                        break;
                }
                return ret;
            }

            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean ret;
                String url = request.getUrl().toString();
                Pattern googlePattern = Pattern.compile("https://account.vendor.example/[a-zA-Z]+(-[a-zA-Z]+)?/oauth/google/callback.aspx");
                Pattern fbPattern = Pattern.compile("https://account.vendor.example/[a-zA-Z]+(-[a-zA-Z]+)?/oauth/facebook/\\?op=login");
                Matcher googleMatcher = googlePattern.matcher(url);
                Matcher fbMatcher = fbPattern.matcher(url);

                ret = false;

                if (googleMatcher.matches()) {
                    Log.d(CommonDef.TAG, "Google account .. \r\n");
                }

                // Same end-of-sign-in handling as the older overload.
                if (url.equals("https://gc.vendor.example/1.html")) {
                    String url_user = (BaseApplication.getCountryCode().equals("CHN")) ? "https://account-cn.vendor.example/info.aspx" : "https://account.vendor.example/info.aspx";
                    Ticket = AsusWebAPI.getCookieValue(url_user, "aticket");
                    showWebView(false, 0);
                    showProgressBar(true, 0);
                    BaseApplication.setTicket(Ticket);
                    SharedPreferenceRepository.SharedPreferenceWrite(BaseApplication.ACCOUNT_TICKET, Ticket);
                    AsusWebAPI.startGetUserData(BaseApplication.GetUserDataApiID);
                    ret = true;
                } else if (googleMatcher.matches()) {
                    Log.d(CommonDef.TAG, "Google account .. \r\n");
                    signIn();
                    ret = true;
                } else if (fbMatcher.matches()) {
                    Log.d(CommonDef.TAG, "UserCenterFragment FB account .. \r\n");
                    fbSignIn();
                    ret = true;
                }
                return ret;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// API 23 and above are handled by the request-based callback
                    return;
                }

                // A failed load still reveals the WebView, so its error page shows instead of a
                // lasting spinner.
                Log.d(CommonDef.TAG, "onReceivedError: errorCode" + errorCode + "failing Url:" + failingUrl + "\r\n");
                showProgressBar(false, 0);
                showWebView(true, 0);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                String urlStr = request.getUrl().toString();
                boolean isForMainFrame = request.isForMainFrame();
                // Only main-frame failures change the views; a failing image or script inside the
                // page is ignored.
                if (isForMainFrame) {
                    Log.d(CommonDef.TAG, "onReceivedError: error:" + error.getErrorCode() + ", url=" + urlStr +"\r\n");
                    showProgressBar(false, 0);
                    showWebView(true, 0);
                }
            }
        });
        // Keeps the refresh spinner in step with page loading: on while progress is below 100, off
        // at 100.
        mSignInWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress changed. newProgress is in the range [0-100]
                if (newProgress == 100) {
                    mSwipeRefresh.setRefreshing(false);
                } else if (!mSwipeRefresh.isRefreshing()) {
                    mSwipeRefresh.setRefreshing(true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Go back in the web history if there is any, otherwise leave the activity
        if (mSignInWebView != null && DetermineCanGoBack()) {
            mSignInWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Back stays inside the WebView only when there is earlier history and the current page is
     * neither region's login form; on a login form back leaves the activity.
     */
    private boolean DetermineCanGoBack() {
        boolean canGoBack = false;
        String currectUrl = mSignInWebView.getUrl();
        WebBackForwardList webBackForwardList = mSignInWebView.copyBackForwardList();
        int currentIndex = webBackForwardList.getCurrentIndex();

        if (currentIndex > 0 &&
                !currectUrl.contains("https://account.vendor.example/loginform.aspx") &&
                !currectUrl.contains("https://account-cn.vendor.example/loginform.aspx")
        ) {
            canGoBack = true;
        }
        return canGoBack;
    }

    /**
     * Single handler for every UI step; built without an explicit Looper, it takes the looper of
     * the thread constructing the activity, the main thread, so helpers may be called from
     * broadcast, SDK or WebView callbacks and the work still runs on the UI thread. Messages run
     * in due-time order, so a step sent with no delay can run before an earlier step sent with a
     * delay.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case CMD_POST_LOGIN_WEB:
                    // The sign-in URL and locale are read when the message is handled, so a region
                    // chosen just before ShowLoginWeb is reflected; postData starts with lang= and
                    // the location such as en-us, followed by the fixed AsusWebAPI parameters in
                    // order.
                    String signinUrl = AsusWebAPI.GetSigninUrl();
                    CurrentLanguage = Locale.getDefault().getLanguage();
                    CurrentCountry = Locale.getDefault().getCountry();
                    CurrentLocation = CurrentLanguage + "-" + CurrentCountry.toLowerCase();
                    String postData = "lang=" + CurrentLocation + AsusWebAPI.Login_Background + AsusWebAPI.Login_Panel +
                            AsusWebAPI.App_ID + AsusWebAPI.ReturnURL;
                    mSignInWebView.postUrl(signinUrl, EncodingUtils.getBytes(postData, "BASE64"));
                    break;

                case CMD_RUN_ACCOUNT_LOG_OUT:
                    // Cookies are removed before the ticket-erase call so the WebView no longer
                    // carries the old session.
                    AsusWebAPI.RemoveCookie();
                    AsusWebAPI.startGetUserData(BaseApplication.EraseTicketApiID);
                    break;
                case CMD_SHOW_CONNECTION_STATUS:
                    String status = (String) msg.obj;
                    // The first status message hides the WebView and opens a dialog that cannot be
                    // dismissed by tapping outside; later ones only replace its text. msg.obj must
                    // be a String.
                    if (mConnectionStatus == null) {
                        mSignInWebView.setVisibility(View.GONE);
                        View view = getLayoutInflater().inflate(R.layout.connection_progress, null);
                        mConnectionStatus = view.findViewById(R.id.ConnectionStatus);
                        mConnectionStatus.setTextColor(Color.WHITE);
                        mConnectionProgress = new AlertDialog.Builder(ROGIDLoginActivity.this)
                                .setView(view).show();
                        mConnectionProgress.setCanceledOnTouchOutside(false);
                    }
                    mConnectionStatus.setText(status);
                    break;
                case CMD_HIDE_CONNECTION_STATUS:
                    if (mConnectionProgress != null) {
                        // Clearing both references lets the next status message build a new
                        // dialog.
                        mConnectionProgress.cancel();
                        mConnectionProgress = null;
                        mConnectionStatus = null;
                    }
                    break;
                case CMD_SWITCH_TO_LIB_MAINACTIVITY:
                    Log.d(CommonDef.TAG, "Switch To LibMainActivity ++ " + "\r\n");
                    // Unregister before finishing so no further broadcasts reach this activity;
                    // clearing the flag keeps onDestroy from unregistering again.
                    if (mAccountReceiverFlag == true) {
                        unregisterReceiver(mAccountReceiver);
                        mAccountReceiverFlag = false;
                    }
                    Intent Intent = new Intent();
                    Intent.setClass(ROGIDLoginActivity.this, LibMainActivity.class);
                    // The entry point is recorded before LibMainActivity starts.
                    BaseApplication.setEntryPoint(BaseApplication.ENTRY_POINT_ROGID_PAGE);
                    startActivity(Intent);
                    mProgressBar.setVisibility(View.GONE);
                    finish();
                    break;
                case CMD_SWITCH_TO_APP_MAINACTIVITY:
                    Log.d(CommonDef.TAG, "Switch To App MainActivity ++ " + "\r\n");
                    if (mAccountReceiverFlag == true) {
                        unregisterReceiver(mAccountReceiver);
                        mAccountReceiverFlag = false;
                    }
                    // An explicit component, so the intent targets that activity in the other
                    // package directly.
                    Intent = new Intent("com.teltario.rog.roggamingcenter3.MainActivity");
                    Intent.setComponent(new ComponentName("com.teltario.rog.roggamingcenter3", "com.teltario.rog.roggamingcenter3.MainActivity"));
                    startActivity(Intent);
                    finish();
                    break;
                case CMD_SHOW_PRIVACY_POLICY_PAGE:
                    // mPPLayout is assigned only by PrivacyPolicyPageSetting during
                    // CMD_INIT_START_LOGIN_FLOW, which onCreate sends with no delay, so it is
                    // handled before any later 500 ms privacy-page message.
                    mSignInWebView.setVisibility(View.GONE);
                    mPPLayout.setVisibility(View.VISIBLE);
                    break;
                case CMD_SHOW_PROGRESS_BAR:
                    // arg1 is 1 to show and 0 to hide, as set by showProgressBar and showWebView.
                    boolean showFlag = (msg.arg1 == 1);
                    if (showFlag)
                        mProgressBar.setVisibility(View.VISIBLE);
                    else
                        mProgressBar.setVisibility(View.GONE);
                    break;
                case CMD_SHOW_WEBVIEW:
                    showFlag = (msg.arg1 == 1);
                    if (showFlag) {
                        // Showing the WebView resets both region buttons to the default text
                        // colour and highlights the one matching the current country code: CHN
                        // selects the China button, anything else the Global one.
                        mGlobalButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.ButtonDefault));
                        mChinaButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.ButtonDefault));
                        if (BaseApplication.getCountryCode().equals("CHN")){
                            mChinaButton.setBackgroundResource(R.drawable.asus_ac_switch_r_btn_select);
                            mGlobalButton.setBackgroundResource(R.drawable.asus_ac_switch_l_btn_normal);
                        }else{
                            mChinaButton.setBackgroundResource(R.drawable.asus_ac_switch_r_btn_normal);
                            mGlobalButton.setBackgroundResource(R.drawable.asus_ac_switch_l_btn_select);
                        }
                        // The refresh container and the WebView are shown or hidden together.
                        mSwipeRefresh.setVisibility(View.VISIBLE);
                        mSignInWebView.setVisibility(View.VISIBLE);
                    } else {
                        mSwipeRefresh.setVisibility(View.GONE);
                        mSignInWebView.setVisibility(View.GONE);
                    }
                    break;
                case CMD_INIT_START_LOGIN_FLOW:
                    // PrivacyPolicyPageSetting runs here and hides the consent page; until this
                    // message is handled the consent views and mPPLayout are unset.
                    AsusWebAPI.StartLoginFlow();
                    PrivacyPolicyPageSetting();
                    break;
            }

            return true;
        }
    });

    // Show Login Web
    public void ShowLoginWeb() {
        // Sent without delay, so it runs ahead of any delayed view messages still pending.
        mHandler.sendEmptyMessage(CMD_POST_LOGIN_WEB);
    }

    public void SwitchToLibMainActivity() {
        mHandler.sendEmptyMessage(CMD_SWITCH_TO_LIB_MAINACTIVITY);
    }

    /**
     * time is the delay in milliseconds; 0 queues the step behind messages already due. Example:
     * showProgressBar(false, 200) hides the bar 200 ms later.
     */
    public void showProgressBar(boolean isShow, int time) {
        Message message = mHandler.obtainMessage(CMD_SHOW_PROGRESS_BAR);
        if (isShow)
            message.arg1 = 1;
        else
            message.arg1 = 0;
        mHandler.sendMessageDelayed(message, time);
    }

    /**
     * Same delay rule as showProgressBar; hiding also hides the refresh container.
     */
    public void showWebView(boolean isShow, int time) {
        Message message = mHandler.obtainMessage(CMD_SHOW_WEBVIEW);
        if (isShow)
            message.arg1 = 1;
        else
            message.arg1 = 0;
        mHandler.sendMessageDelayed(message, time);
    }

    public void showPrivacyPolicyPage(int time) {
        mHandler.sendEmptyMessageDelayed(CMD_SHOW_PRIVACY_POLICY_PAGE, time);
    }

    public void InitStartLoginFlow() {
        mHandler.sendEmptyMessage(CMD_INIT_START_LOGIN_FLOW);
    }

    /**
     * Uses the flagged overload on API 24 and above and the one-argument form below it;
     * FROM_HTML_MODE_LEGACY keeps the older spacing between block elements.
     */
    @SuppressWarnings("deprecation")
    public final Spanned fromHtml(String html) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Finds the consent views, hides the page and disables accept until both boxes are checked;
     * the checkbox texts come from HTML string resources with links.
     */
    public void PrivacyPolicyPageSetting(){
        mPPLayout = findViewById(R.id.PrivacyPolicyPage);
        mPPLayout.setVisibility(View.GONE);
        mPPAcceptButton = findViewById(R.id.AcceptButton);
        BaseApplication.setTextTypeface(mPPAcceptButton, BaseApplication.TYPEFACE_ROBOTO_REGULAR);
        mPPAcceptButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.ButtonDefault));
        mPPAcceptButton.setEnabled(false);

        mPPCancelButton = findViewById(R.id.CancelButton);
        BaseApplication.setTextTypeface(mPPCancelButton, BaseApplication.TYPEFACE_ROBOTO_REGULAR);
        mPPCancelButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.ButtonDefault));

        mCheckBox_ASUS = findViewById(R.id.CheckBox_ASUS);
        mCheckBox_ASUSCloud = findViewById(R.id.CheckBox_ASUSCloud);

        // Each link gets an extra span over its range that turns underlining off, while
        // LinkMovementMethod below keeps the links tappable inside the checkbox text.
        Spannable pp = (Spannable) fromHtml(getString(R.string.asus_privacy_policy));
        for (URLSpan u : pp.getSpans(0, pp.length(), URLSpan.class)) {
            pp.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, pp.getSpanStart(u), pp.getSpanEnd(u), 0);
        }
        mCheckBox_ASUS.setText(pp);
        mCheckBox_ASUS.setMovementMethod(LinkMovementMethod.getInstance());
        BaseApplication.setTextTypeface(mCheckBox_ASUS, BaseApplication.TYPEFACE_ROBOTO_REGULAR);

        pp = (Spannable) fromHtml(getString(R.string.asus_cloud_privacy_policy));
        for (URLSpan u : pp.getSpans(0, pp.length(), URLSpan.class)) {
            pp.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {

                    tp.setUnderlineText(false);
                }
            }, pp.getSpanStart(u), pp.getSpanEnd(u), 0);
        }
        mCheckBox_ASUSCloud.setText(pp);
        mCheckBox_ASUSCloud.setMovementMethod(LinkMovementMethod.getInstance());
        BaseApplication.setTextTypeface(mCheckBox_ASUSCloud, BaseApplication.TYPEFACE_ROBOTO_REGULAR);
    }

    /**
     * Records the checkbox state in the matching flag; any other id is logged and leaves both
     * flags as they were, and accept is still recomputed.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        int viewId = view.getId();
        boolean checked = ((CheckBox) view).isChecked();

        if (viewId == R.id.CheckBox_ASUS) {
            mPPAsusCheck = checked;
        } else if (viewId == R.id.CheckBox_ASUSCloud) {
            mPPAsusCloudCheck = checked;
        } else {
            Log.d(CommonDef.TAG, "ROGIDLoginActivity onCheckboxClicked id not match. \r\n");
        }

        mPPAcceptButton.setEnabled(mPPAsusCheck && mPPAsusCloudCheck);
    }

    /**
     * Declining consent: a fast repeat tap only restores the button colour; otherwise both boxes
     * and flags are cleared, the stored ticket and global state removed, the Google account signed
     * out, and the login form shown again.
     */
    public void onCancelClick(View view) {
        Log.d(CommonDef.TAG, "onCancelClick \r\n");

        mPPCancelButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.ButtonSelect));

        if (CommonDef.isFastDoubleClick()) {
            mPPCancelButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.ButtonDefault));
        } else {
            mCheckBox_ASUS.setChecked(false);
            mCheckBox_ASUSCloud.setChecked(false);
            mPPAsusCheck = false;
            mPPAsusCloudCheck = false;

            SharedPreferenceRepository.SharedPreferenceRemoveKey(BaseApplication.ACCOUNT_TICKET);
            BaseApplication.ClearBaseApplicationGlobalVariable();
            signOut();

            mPPLayout.setVisibility(View.GONE);
            showProgressBar(true, 0);
            ShowLoginWeb();
        }
    }

    /**
     * Accepting consent hides the page, shows progress and asks AsusWebAPI to create the account;
     * a fast repeat tap only restores the button colour.
     */
    public void onAcceptClick(View view) {
        Log.d(CommonDef.TAG, "onAcceptClick \r\n");

        mPPAcceptButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.ButtonSelect));

        if (CommonDef.isFastDoubleClick()) {
            mPPAcceptButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.ButtonDefault));
        } else {
            mPPLayout.setVisibility(View.GONE);
            showProgressBar(true, 0);
            AsusWebAPI.CreateAsusAccount();
        }
    }

    /**
     * Saves Global as the region before posting the form; the post is sent without delay, so it is
     * queued ahead of the two 10 ms view messages.
     */
    public void onGlobalWebSiteClick(View view){

        SharedPreferenceRepository.SharedPreferenceWrite(BaseApplication.COUNTRY_CODE, "Global");

        mGlobalButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.ButtonSelect));
        mChinaButton.setBackgroundResource(R.drawable.asus_ac_switch_r_btn_normal);
        mGlobalButton.setBackgroundResource(R.drawable.asus_ac_switch_l_btn_select);

        showProgressBar(true, 10);
        showWebView(false, 10);
        ShowLoginWeb();
        Log.d(CommonDef.TAG, "onGlobalWebSiteClick -- : " + SharedPreferenceRepository.SharedPreferenceRead(BaseApplication.COUNTRY_CODE) + "\r\n");
    }

    /**
     * Same sequence as onGlobalWebSiteClick, storing CHN and selecting the China button.
     */
    public void onChinaWebSiteClick(View view){

        SharedPreferenceRepository.SharedPreferenceWrite(BaseApplication.COUNTRY_CODE, "CHN");

        mChinaButton.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.ButtonSelect));
        mChinaButton.setBackgroundResource(R.drawable.asus_ac_switch_r_btn_select);
        mGlobalButton.setBackgroundResource(R.drawable.asus_ac_switch_l_btn_normal);

        showProgressBar(true, 10);
        showWebView(false, 10);
        ShowLoginWeb();
        Log.d(CommonDef.TAG, "onChinaWebSiteClick --: " + SharedPreferenceRepository.SharedPreferenceRead(BaseApplication.COUNTRY_CODE) + "\r\n");
    }

    /**
     * Asks for the email permission because the Graph callback in onCreate reads email; the result
     * arrives through onActivityResult and mFbCallbackManager.
     */
    private void fbSignIn(){
        mFbLoginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }
}

/*
 * Holds the library's process-wide state in static fields. This covers connection details for the
 * LAN multicast and Bluetooth SDP paths, account and profile data, feature flags, and the fonts
 * that onCreate loads once. Other classes write through the static setters and read through the
 * getters, and ClearBaseApplicationGlobalVariable resets most session values in one call.
 * setTextTypeface and getFloatString do nothing useful until onCreate has run, because both return
 * early while mAppContext is null. The UI activity is kept on an instance rather than in a static
 * field, so it is reached through getSingletonObject.
 */
package com.teltario.rog.roggamingcenter3library;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

public class BaseApplication extends Application {

    public static final int GET_DATA_PROCESSING = 1;
    public static final int GET_DATA_FINISH = 2;
	public static final int GET_DATA_FAIL = 3;
	public static String GetDataFail = "GetDataFail";
	public static String GetDataSuccess = "GetDataSuccess";
	
	public static String OpenIDLoginSuccess = "OpenIDLoginSuccess";
    public static String ShowPrivacyPolicy = "ShowPrivacyPolicy";

    /**
     * Set only in onCreate. Null means the library's Application has not been created yet, and
     * setTextTypeface and getFloatString use that as their readiness check.
     */
    public static Context mAppContext = null;
    private static BaseApplication singletonObject;       ///單例模式產生的物件實體

    private static Bitmap gPicture = null;
    private static Bitmap gRankPicture = null;
    private static String gWebCUS_ID = null;
    /**
     * The multicast address and port and the Bluetooth address and name start as the empty string
     * rather than null, and ClearBaseApplicationGlobalVariable puts them back to empty. Their
     * getters therefore return null only if a caller stores null.
     */
    private static String gMulticast_IPAddress = "";
    private static String gMulticast_Port = "";
    private static String gMulticast_CusId = null;
    private static String gBTSdp_CusId = null;
    private static String gBTSdp_Address = "";
    private static String gBTSdp_Name = "";
    private static String gWeb_Pic = null;
    private static String gTicket = null;
    private static String gUserData = null;
    private static String gEliteProfile = null;
    private static String gEliteFlag = null;
    private static String gRankPicUrl = null;
    private static String gWebsiteCode = null;

    public static final String RedirectURLApiID = "sso0000006";
    public static final String GetUserDataApiID = "sso0000004";
    public static final String EraseTicketApiID = "sso0000005";
    public static final String COUNTRY_CODE = "CountryCode";
    public static final String ACCOUNT_TICKET = "ticket";
    public static final String APPLICATION_DATA = "Data";
    private static int gMulticast_Process;
    private static int gBTSDP_process;
    private static boolean gWithConnectPC = false;
    private static boolean gGoogleAccount = false;
    private static boolean gJoinElitePage = false;
    private static boolean gIsLANConnect = false;
    private static boolean gIsBTConnect = false;
    private static boolean gGameProfile = false;

    public static Typeface TYPEFACE_ROG = null;
    public static Typeface TYPEFACE_SEGOE = null;
    public static Typeface TYPEFACE_SFPRO_TEXT = null;
    public static Typeface TYPEFACE_SFPRO_DISPLAY_REGULAR = null;
    public static Typeface TYPEFACE_XOLONIUM_REGULAR = null;
    public static Typeface TYPEFACE_ROBOTO_REGULAR = null;

    public static final String ASUS_WW_ACCOUNT_ADDRESS = "https://account.vendor.example/signin.aspx";
    public static final String ASUS_WW_TEST_ACCOUNT_ADDRESS = "https://dev-account.vendor.example/signin.aspx";
    public static final String ASUS_CN_ACCOUNT_ADDRESS = "https://account-cn.vendor.example/signin.aspx";

    public static final String BROADCAST_ACTION = "com.teltario.rog.roggamingcenter.action.ROGACCOUNTLOGIN111";

    public static final int ENTRY_POINT_QRCODE_PAGE = 20;
    public static final int ENTRY_POINT_ROGID_PAGE = 30;
    /**
     * An instance field, unlike the static state around it. It is only visible through the object
     * returned by getSingletonObject, so setUIActivity and getUIActivity must be called on that
     * same object.
     */
    private LibMainActivity mUI = null;
    /**
     * Holds 0 until setEntryPoint is called, then usually one of the ENTRY_POINT_ values (20 or
     * 30). DeviceConfig.update(String) skips parsing when this equals ENTRY_POINT_ROGID_PAGE and
     * no PC is connected.
     */
    private static int ENTRY_POINY = 0;

    private static DeviceManager mDeviceManager = null;

    //單例模式產生實體
    public static synchronized BaseApplication getSingletonObject() {
        // Creates the object on the first call. The method is synchronized, so two threads racing
        // here receive the same instance.
        if (singletonObject == null) {
            singletonObject = new BaseApplication();
        }
        return singletonObject;
    }

    //呼叫靜態全域變數mAppContext
    public static Context getAppContext() {
        return mAppContext;
    }

    public static void setDeviceManager(DeviceManager deviceManager) {
        mDeviceManager = deviceManager;
    }

    public static DeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public static void setEntryPoint(int entryPoint) {
        ENTRY_POINY = entryPoint;
    }

    public static void setWebCUSID(String cus_id) {
        gWebCUS_ID = cus_id;
    }

    public static void setIPAddress(String ip_address) {
        gMulticast_IPAddress = ip_address;
    }

    public static void setIPPort(String port) {
        gMulticast_Port = port;
    }

    public static void setMulticastCusId(String cus_id) {
        gMulticast_CusId = cus_id;
    }

    public static void setBTSdpCusId(String cus_id) {
        gBTSdp_CusId = cus_id;
    }

    public static void setBTSdpAddress(String address) {
        gBTSdp_Address = address;
    }

    public static void setBTSdpName(String name) {
        gBTSdp_Name = name;
    }

    public static void setIsLANConnect(boolean isConnect) {
        gIsLANConnect = isConnect;
    }

    public static void setIsBTConnect(boolean isConnect) {
        gIsBTConnect = isConnect;
    }

    public static void setMulticastProcess(int info) {
        gMulticast_Process = info;
    }

    public static void setBTSDPProcess(int info) {
        gBTSDP_process = info;
    }

	public static void setWebPic(String info) {
        gWeb_Pic = info;
    }

    public static void setWithConnectPC(boolean info) {
        gWithConnectPC = info;
    }

    public static void setPicture(Bitmap picture) {
        gPicture = picture;
    }

    public static void setGoogleAcount(boolean isGoogle) {
        gGoogleAccount = isGoogle;
    }

    public static void setTicket(String ticket) {
        gTicket = ticket;
    }

    public static void setUserData(String userdata) {
        gUserData = userdata;
    }

    public static void setEliteProfile(String eliteProfile) {
        gEliteProfile = eliteProfile;
    }

    public static void setEliteFlag(String eliteFlag) {
        gEliteFlag = eliteFlag;
    }

    public static void setRankPicUrl(String rankPicUrl) {
        gRankPicUrl = rankPicUrl;
    }

    public static void setRankPicture(Bitmap rankPicture) {
        gRankPicture = rankPicture;
    }

    public static void setGameProfileFlag(boolean isActive) {
        gGameProfile = isActive;
    }

    public static void setWebsiteCode(String websiteCode) {
        gWebsiteCode = websiteCode;
    }

    public static void setJoinElitePageFlag(boolean isActive) {
        gJoinElitePage = isActive;
    }

    public static int getEntryPoint() {
        return ENTRY_POINY;
    }

    public static String getWebCUSID(){
        return gWebCUS_ID;
    }

    public static String getIPAddress() {
        return gMulticast_IPAddress;
    }

    public static String getIPPort() {
        return gMulticast_Port;
    }

    public static String getMulticastCusId() {
        return gMulticast_CusId;
    }

    public static String getBTSdpCusId() {
        return gBTSdp_CusId;
    }

    public static String getBTSdpAddress() {
        return gBTSdp_Address;
    }

    public static String getBTSdpName() {
        return gBTSdp_Name;
    }

    public static boolean getIsLANConnect() {
        return gIsLANConnect;
    }

    public static boolean getIsBTConnect() {
        return gIsBTConnect;
    }

    public static int getMulticastProcess() {
        return gMulticast_Process;
    }

    public static int getBTSDPProcess() {
        return gBTSDP_process;
    }

	public static String getWebPic() {
        return gWeb_Pic;
    }

    public static boolean  getWithConnectPC() {
        return gWithConnectPC;
    }

    public static Bitmap getPicture() {
        return gPicture;
    }

    public static boolean getGoogleAcount() {
        return gGoogleAccount;
    }

    public static String getTicket() {
        return gTicket;
    }

    public static String getCountryCode() {
        String country_code = null;
        country_code = SharedPreferenceRepository.SharedPreferenceRead(COUNTRY_CODE);
        Log.d(CommonDef.TAG, "BaseApplication COUNTRY_CODE: " + country_code + "\r\n");
        // A missing preference and the stored marker "NON" are handled alike: a lookup is started
        // through the web API class and "NON" is returned, so callers must treat "NON" as not yet
        // known. For example, an empty preference store gives null here, and the call returns
        // "NON".
        if ((country_code == null) || country_code.equals("NON")) {
            AsusWebAPI.GetUserCountryCode();
            country_code = "NON";
        }

        return country_code;
    }

    public static String getUserData() {
        return gUserData;
    }

    public static String getEliteProfile() {
        return gEliteProfile;
    }

    public static String getEliteFlag() {
        return gEliteFlag;
    }

    public static String getRankPicUrl() {
        return gRankPicUrl;
    }

    public static Bitmap getRankPicture() {
        return gRankPicture;
    }

    public static boolean getGameProfileFlag() {
        return gGameProfile;
    }

    public static String getWebsiteCode() {
        return gWebsiteCode;
    }

    public static boolean getJoinElitePageFlag() {
        return gJoinElitePage;
    }

    //Clear Global Variable
    public static void ClearBaseApplicationGlobalVariable() {
        // Resets the connection, account and profile values to their defaults. It leaves the
        // ticket, both bitmaps, the website code, the game profile flag, the entry point and the
        // device manager as they were.
        Log.d(CommonDef.TAG, "BaseApplication: ClearBaseApplicationGlobalVariable ++ \r\n");
        gWebCUS_ID = null;
        gMulticast_IPAddress = "";
        gMulticast_Port = "";
        gMulticast_CusId = null;
        gBTSdp_CusId = null;
        gBTSdp_Address = "";
        gBTSdp_Name = "";
        gIsLANConnect = false;
        gIsBTConnect = false;
        gWeb_Pic = null;
        gWithConnectPC = false;
        gMulticast_Process = 0;
        gBTSDP_process = 0;
        gGoogleAccount = false;
        gUserData = null;
        gEliteProfile = null;
        gEliteFlag = null;
        gRankPicUrl = null;
        gJoinElitePage = false;
    }

    public void setUIActivity(LibMainActivity mainActivity) {
        mUI = mainActivity;
    }

    public LibMainActivity getUIActivity() {
        return mUI;
    }

    /**
     * Applies the font only when the library is initialised, both arguments are non-null and the
     * default locale's language is English. In every other case the TextView keeps the typeface it
     * already has; for example, on a device set to German the call changes nothing.
     */
    public static void setTextTypeface(TextView setObject, Typeface setTypeface) {
        //If library no execute onCreate() or typeface is null , don't try set Typeface.
        if (mAppContext == null) {
            return;
        }

        if (setTypeface == null) {
            return;
        }

        if (setObject == null) {
            return;
        }

        if (!Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage())) {   //"en".
            return;
        }
        setObject.setTypeface(setTypeface);
    }

    /**
     * Swaps every '.' for ',' when the default language is one of the eight listed, all of which
     * write decimals with a comma. For example, "12.5" becomes "12,5" on a French device and stays
     * "12.5" on an English one. Every dot is replaced, not only the first.
     */
    public static String getFloatString(String value) {
        //If library no execute onCreate(), return the value unchanged.
        if (mAppContext == null) {
            return value;
        }

        if (Locale.getDefault().getLanguage().equals(new Locale("fr").getLanguage()) ||       //"fr".
                Locale.getDefault().getLanguage().equals(new Locale("es").getLanguage()) ||   //"es".
                Locale.getDefault().getLanguage().equals(new Locale("de").getLanguage()) ||   //"de".
                Locale.getDefault().getLanguage().equals(new Locale("pt").getLanguage()) ||   //"pt".
                Locale.getDefault().getLanguage().equals(new Locale("nl").getLanguage()) ||   //"nl".
                Locale.getDefault().getLanguage().equals(new Locale("ru").getLanguage()) ||   //"ru".
                Locale.getDefault().getLanguage().equals(new Locale("cs").getLanguage()) ||   //"cs".
                Locale.getDefault().getLanguage().equals(new Locale("it").getLanguage())) {   //"it".

            return value.replace('.', ',');
        }
        return value;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(CommonDef.TAG, "ARMOURY CRATE Library Version = 1.0.7");

        // mAppContext must be set before the font loads below, because each load reaches the
        // assets through getAppContext(). Setting it also moves setTextTypeface and getFloatString
        // off their early-return path.
        mAppContext = getApplicationContext();
        // createFromAsset throws if an asset file is missing, which would stop the application at
        // start-up.
        TYPEFACE_ROG = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/ROGFontsv1.6-Regular.otf");
        TYPEFACE_SEGOE = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/segoe_ui_1361529660.otf");
        TYPEFACE_SFPRO_TEXT = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/SFProText-Semibold.otf");
        TYPEFACE_SFPRO_DISPLAY_REGULAR = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/SF-Pro-Display-Regular.otf");
        TYPEFACE_XOLONIUM_REGULAR = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/Xolonium-Regular.otf");
        TYPEFACE_ROBOTO_REGULAR = Typeface.createFromAsset(getAppContext().getAssets(),"fonts/Roboto-Regular.ttf");
    }
}

/*
 * Builds its screen in code: a button, a hidden status line and a vertical container holding the
 * two fragments. In onCreate it registers itself with the BaseApplication singleton, and
 * background managers then call its public methods. Every method that touches a view posts to the
 * UI thread through runOnUiThread. The last connection type is kept as a decimal string in
 * SharedPreferenceRepository.
 */
package com.teltario.rog.roggamingcenter3library;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The old library's main screen, which its device manager and connection managers report to (the tree
 * had no copy of it; written from their calls). It shows the connection status and the result of the
 * PC searches, names the drawer's connect button, hands the PC's data to its system information and
 * Turbo Gear pages and keeps the last connection type. Nothing starts it (no manifest entry).
 */
public class LibMainActivity extends AppCompatActivity {
    private static final String KEY_LAST_CONNECTION_TYPE = "LastConnectionType";

    private TextView mConnectionStatus;
    private Button mDrawerButton;
    private final SystemInfoFragment mSystemInfoFragment = new SystemInfoFragment();
    private final TurboGearFragment mTurboGearFragment = new TurboGearFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getSingletonObject().setUIActivity(this);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        mDrawerButton = new Button(this);
        mConnectionStatus = new TextView(this);
        // Hidden until a status arrives: showConnectionStatus makes it visible and
        // hideConnectionStatus hides it again.
        mConnectionStatus.setVisibility(View.GONE);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        // These views come from no layout file, so a generated id gives the fragment transaction a
        // container to add to.
        pages.setId(View.generateViewId());
        content.addView(mDrawerButton);
        content.addView(mConnectionStatus);
        content.addView(pages);
        setContentView(content);

        // Both fragments go into the same vertical container, so the second is laid out below the
        // first.
        getSupportFragmentManager().beginTransaction()
                .add(pages.getId(), mSystemInfoFragment)
                .add(pages.getId(), mTurboGearFragment)
                .commit();
    }

    public void showConnectionStatus(String status) {
        // Posted to the UI thread because callers report from their own threads. The text and the
        // visibility change together.
        runOnUiThread(() -> {
            mConnectionStatus.setText(status);
            mConnectionStatus.setVisibility(View.VISIBLE);
        });
    }

    public void hideConnectionStatus() {
        runOnUiThread(() -> mConnectionStatus.setVisibility(View.GONE));
    }

    public void updateDrawerButtonText(String text) {
        runOnUiThread(() -> mDrawerButton.setText(text));
    }

    /** The BLE broadcast ended: 2 found the PC, 3 failed (BaseApplication's BT SDP process). */
    public void sendBLEDataStatus() {
        showSearchResult("BLE", BaseApplication.getBTSDPProcess());
    }

    public void sendBTSDPDataStatus() {
        showSearchResult("BT SDP", BaseApplication.getBTSDPProcess());
    }

    public void sendMulticastDataStatus() {
        showSearchResult("Multicast", BaseApplication.getMulticastProcess());
    }

    /**
     * Only the finish and fail values change the screen. Finish hides the status, and fail shows a
     * line such as "Multicast: PC not found". Any other value is only logged.
     */
    private void showSearchResult(String search, int process) {
        Log.d(CommonDef.TAG, search + " search finished: " + process);
        if (process == BaseApplication.GET_DATA_FINISH) {
            hideConnectionStatus();
        } else if (process == BaseApplication.GET_DATA_FAIL) {
            showConnectionStatus(search + ": PC not found");
        }
    }

    /** type is the connection type DeviceManager was started with; error, when set, says why it failed. */
    public void onDeviceConnected(int type, boolean connected, String error) {
        // type is only logged. When the device is not connected and error is null, the current
        // status text is kept, but both fragments are still cleared.
        Log.d(CommonDef.TAG, "onDeviceConnected type=" + type + ", connected=" + connected);
        if (connected) {
            hideConnectionStatus();
        } else {
            if (error != null) showConnectionStatus(error);
            runOnUiThread(() -> {
                mSystemInfoFragment.clearView();
                mTurboGearFragment.clearView();
            });
        }
    }

    public void showClearMemoryResult(String result) {
        runOnUiThread(() -> Toast.makeText(this, result, Toast.LENGTH_SHORT).show());
    }

    public void updatePCName(PCInfo pcInfo) {
        // The window title shows the PC's modeName.
        runOnUiThread(() -> setTitle(pcInfo.modeName));
    }

    public void updateSystemInfo(SystemInfo info) {
        runOnUiThread(() -> mSystemInfoFragment.update(info));
    }

    public void updateTurboGear(TurboGear gear) {
        runOnUiThread(() -> mTurboGearFragment.updateTurboGear(gear));
    }

    // The PC's device configuration and the utilities' selections (a String, "" clearing a pending
    // one, or the AppConfig the PC sent): this screen shows none of them.
    public void updateDeviceConfig(DeviceConfig config) { logUpdate("DeviceConfig", config); }

    public void updateGameFirst(Object selection) { logUpdate("GameFirst", selection); }

    public void updateGameVisual(Object selection) { logUpdate("GameVisual", selection); }

    public void updateSonicStudio(Object selection) { logUpdate("SonicStudio", selection); }

    public void updateSonicRadar(Object selection) { logUpdate("SonicRadar", selection); }

    private void logUpdate(String name, Object value) {
        // String concatenation prints a null value as "null".
        Log.d(CommonDef.TAG, "update" + name + " " + value);
    }

    /** ConnectionManager tries this type first (ConnectionManager.TYPE_LAN unless BLE worked last). */
    public int GetLastConnectionType() {
        String type = SharedPreferenceRepository.SharedPreferenceRead(KEY_LAST_CONNECTION_TYPE);
        // With no stored value this returns TYPE_NONE. Otherwise it parses the decimal string that
        // SetLastConnectionType wrote, so 2 round-trips through "2".
        return type == null ? ConnectionManager.TYPE_NONE : Integer.parseInt(type);
    }

    public void SetLastConnectionType(int type) {
        SharedPreferenceRepository.SharedPreferenceWrite(KEY_LAST_CONNECTION_TYPE, String.valueOf(type));
    }
}

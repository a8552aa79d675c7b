/*
 * Holds per-device SDK state and hands out controls for a connected device, building each one
 * lazily and choosing its class by mChipType. Every getter rebuilds its cached control when the
 * connector's current device has a different target address, destroying the old control's managers
 * first. init must run before the getters. They return null while the connector is missing and,
 * except the common control, while gIsChipInitialized is false. Requests arrive as FlowObj items
 * in a queue that runs one flow at a time: addFlow starts a flow when none is running, execFlow
 * routes it by FLOW_ENUM, and a false result moves on to the next.
 */
package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lifecycle and flow steps take gFairLocker with an immediate tryLock, then a timed tryLock of up
 * to 3000 ms. If both fail, the step's body is skipped without error, and the finally block
 * unlocks only when this thread holds the lock. Because the lock is reentrant, nested calls
 * (destroy into destroyMgr, or runNextFlow into execFlow into runNextFlow) succeed at once, and
 * each level's finally releases only its own hold.
 */
public class LorvevelSDK {
    String TAG = "LorvevelSDK";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Fair ordering applies only to the timed tryLock; the untimed tryLock tried first takes a
     * free lock even when other threads are waiting.
     */
    ReentrantLock gFairLocker = new ReentrantLock(true);

    /**
     * Built eagerly with the no-argument constructor, so its mLorvevelDevice stays null.
     */
    private static LorvevelSDK gSingletonInstance = new LorvevelSDK();

    private LorvevelDevice mLorvevelDevice = null;

    /**
     * Plain HashMap shared by every caller of getInst(device), so lookups go by LorvevelDevice
     * equals and hashCode. No method here removes entries, so each per-device instance stays
     * reachable through this static field.
     */
    static HashMap<LorvevelDevice, LorvevelSDK> mLorvevelDeviceSdkMap = new HashMap<>();

    //diff chip control
    private AB155xFotaControl mAB155xFotaControl;
    private AB1562FotaControl mAB1562FotaControl;
    private AB1568FotaControl mAB1568FotaControl;
    private AB1568RelayFotaControl mAB1568RelayFotaControl;

    /**
     * Device controls survive destroyMgr, which destroys their managers but leaves these fields
     * set; initControl is what clears them.
     */
    private AB155xDeviceControl mAB155xDeviceControl;
    private AB1562DeviceControl mAB1562DeviceControl;
    private AB1568DeviceControl mAB1568DeviceControl;
    private AB158xDeviceControl mAB158xDeviceControl;

    //general control
    private LorvevelCommonControl mLorvevelCommonControl;
    /**
     * mLorvevelConnector is replaced on every init. The other general controls start null and are
     * built on first request by their getters.
     */
    private LorvevelPEQControl mLorvevelEQControl;
    private LorvevelHaControl mLorvevelHaControl;
    private LorvevelConnector mLorvevelConnector;
    private LorvevelDumpMgr mLorvevelDumpMgr;


    //state
    public ChipType mChipType = ChipType.UNKNOWN;
    /**
     * mChipType drives every chip switch below; init sets it and initControl resets it to UNKNOWN.
     * UNKNOWN matches no case, so the FOTA and device control getters return null for it.
     */
    public DeviceType mDeviceType =  DeviceType.UNKNOWN;
    String mProductCategory = "";
    FotaStatus gFotaStatus = FotaStatus.STATUS_UNKNOWN;

    /**
     * Status flags read through the is... getters. Within this class only initControl writes
     * gIsChipInitialized, and only to false.
     */
    boolean gIsFotaRunning = false;
    boolean gIsRoleSwitching = false;
    boolean gIsPartnerExisting = false;
    boolean gIsChipInitialized = false;
    boolean gIsAgentRightSideDevice = false;
    /**
     * Built from an empty byte array so the field is never null; getLorvevelHaControl reads its
     * sidetone flag when building the HA control.
     */
    LorvevelFeatureCapabilities gFeatureCapabilities = new LorvevelFeatureCapabilities(new byte[0]);

    //ctx
    private Context mCtx;

    /**
     * Both constructors are private, so instances come only from the two getInst methods.
     */
    private LorvevelSDK(){

    }

    /**
     * Used only by getInst(device) and keeps the device this instance is mapped under.
     */
    private LorvevelSDK(final LorvevelDevice aLorvevelDevice){
        mLorvevelDevice = aLorvevelDevice;
    }

    /**
     * The shared instance, built when the class loads and holding no device. Separate from the
     * per-device instances in mLorvevelDeviceSdkMap.
     */
    public static LorvevelSDK getInst(){
        return gSingletonInstance;
    }

    /**
     * One instance per device, kept in a static map keyed by LorvevelDevice equality. Repeated calls
     * with an equal device return the same instance, created on the first call only.
     */
    public static LorvevelSDK getInst(final LorvevelDevice aLorvevelDevice){
        if(!mLorvevelDeviceSdkMap.containsKey(aLorvevelDevice)){
            LorvevelSDK sdkInstance = new LorvevelSDK(aLorvevelDevice);
            mLorvevelDeviceSdkMap.put(aLorvevelDevice, sdkInstance);
        }
        return mLorvevelDeviceSdkMap.get(aLorvevelDevice);
    }

    /**
     * Leaves mChipType as UNKNOWN, so the FOTA and device control switches match no case and
     * return null.
     */
    public final void init(final Context pCtx){
        gLogger.d(TAG, "function = init()");
        init(pCtx, ChipType.UNKNOWN);
    }

    /**
     * Init the LorvevelSDK
     *
     * @param pCtx SDK will use applicationContext, not Activity
     */
    public final void init(final Context pCtx,
                           final ChipType aChipType) {

        gLogger.d(TAG, "function = init(): " + aChipType);

        // If pCtx is null, getApplicationContext throws; the catch below logs it and the finally
        // releases the lock, leaving mChipType and the controls as they were.
        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // Only the application context is kept, so this instance, which static fields keep
                // reachable, holds no Activity.
                mCtx = pCtx.getApplicationContext();

                mChipType = aChipType;

                // A fresh connector bound to this instance and the stored application context;
                // every control getter builds from whichever connector is current.
                mLorvevelConnector = new LorvevelConnector(LorvevelSDK.this, mCtx);
                {
                    // Cached controls are dropped without calling their destroy methods; destroy
                    // and destroyMgr are the paths that tear managers down. Each control is
                    // rebuilt lazily against the new connector.
                    mLorvevelCommonControl = null;
                    mLorvevelEQControl = null;

                    mAB155xFotaControl = null;
                    mAB1562FotaControl = null;
                    mAB1568FotaControl = null;
                    mAB1568RelayFotaControl = null;

                    mAB155xDeviceControl = null;
                    mAB1562DeviceControl = null;
                    mAB1568DeviceControl = null;
                    mAB158xDeviceControl = null;

                    mLorvevelDumpMgr = null;
                    mLorvevelHaControl = null;
                }
            }

        } catch (Exception exception) {
            gLogger.e(exception);
        } finally {
            if (gFairLocker.isHeldByCurrentThread())
                gFairLocker.unlock();
        }
    }

    /**
     * Tears down in order: managers through destroyMgr, then the FOTA controls, the dump manager
     * and last the connector. The device, EQ, common and HA control fields are not cleared here,
     * so while the chip stays initialized a later getter returns the same objects unless the
     * device address changed.
     */
    public final void destroy() {
        gLogger.d(TAG, "function = destroy()");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {

                // The reentrant lock lets destroyMgr take its own hold while this one is kept; its
                // finally releases only that inner hold.
                destroyMgr();

                // Each FOTA control is destroyed and cleared; a null field means none was built
                // for the chip types seen.
                if(mAB155xFotaControl != null){
                    mAB155xFotaControl.destroy();
                    mAB155xFotaControl = null;
                }

                if(mAB1562FotaControl != null){
                    mAB1562FotaControl.destroy();
                    mAB1562FotaControl = null;
                }

                if(mAB1568FotaControl != null){
                    mAB1568FotaControl.destroy();
                    mAB1568FotaControl = null;
                }

                if(mAB1568RelayFotaControl != null){
                    mAB1568RelayFotaControl.destroy();
                    mAB1568RelayFotaControl = null;
                }

                if(mLorvevelDumpMgr != null){
                    mLorvevelDumpMgr.destroy();
                    mLorvevelDumpMgr = null;
                }
                // If init never ran, this field is null. The NullPointerException is caught and
                // logged below after the controls above have already been torn down.
                mLorvevelConnector.destroy();
            }

        } catch (Exception exception) {
            gLogger.e(exception);
        } finally {
            if (gFairLocker.isHeldByCurrentThread())
                gFairLocker.unlock();
        }
    }

    /**
     * Tears down the managers, drops the general and device controls, and returns to an
     * uninitialized chip state so the gated getters return null again. FOTA controls are left in
     * place, and once the chip is initialized again getLorvevelFotaControl reuses one unless the
     * device address changed.
     */
    final void initControl() {
        gLogger.d(TAG, "function = initMgr-begin");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                destroyMgr();

                {
                    mLorvevelCommonControl = null;
                    mLorvevelEQControl = null;

                    mAB155xDeviceControl = null;
                    mAB1562DeviceControl = null;
                    mAB1568DeviceControl = null;
                    mAB158xDeviceControl = null;
                    mLorvevelHaControl = null;

                    mLorvevelDumpMgr = null;
                }

                {
                    // With these two values reset, every control getter except
                    // getLorvevelCommonControl and getLorvevelLogDumpMgr returns null until
                    // gIsChipInitialized becomes true again.
                    mChipType = ChipType.UNKNOWN;
                    gIsChipInitialized = false;
                }
            }

        } catch (Exception exception) {
            gLogger.e(exception);
        } finally {
            if (gFairLocker.isHeldByCurrentThread())
                gFairLocker.unlock();
        }

        gLogger.d(TAG, "function = initMgr-end");
    }

    /**
     * Destroys the managers owned by each existing device, EQ, common and HA control and the dump
     * manager, but leaves every field set; callers clear or replace the fields. The 1568 and 158x
     * device controls own three managers each, the 1562 two and the 155x one, and all of them are
     * destroyed here.
     */
    final void destroyMgr() {
        gLogger.d(TAG, "function = destroyMgr-begin");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {

                if(mAB155xDeviceControl != null)
                    mAB155xDeviceControl.getLorvevelMmiMgr().destroy();

                if(mAB1562DeviceControl != null){
                    mAB1562DeviceControl.getLorvevelMmiMgr().destroy();
                    mAB1562DeviceControl.getLorvevelAncMgr().destroy();
                }

                if(mAB1568DeviceControl != null){
                    mAB1568DeviceControl.getLorvevelMmiMgr1568().destroy();
                    mAB1568DeviceControl.getLorvevelMmiMgr().destroy();
                    mAB1568DeviceControl.getLorvevelAncMgr().destroy();
                }

                if(mAB158xDeviceControl != null){
                    mAB158xDeviceControl.getLorvevelMmiMgr158x().destroy();
                    mAB158xDeviceControl.getLorvevelMmiMgr().destroy();
                    mAB158xDeviceControl.getLorvevelAncMgr().destroy();
                }

                if(mLorvevelEQControl != null)
                    mLorvevelEQControl.getLorvevelPeqMgr().destroy();

                if(mLorvevelCommonControl != null)
                    mLorvevelCommonControl.getLorvevelCommonMgr().destroy();

                if(mLorvevelHaControl != null){
                    mLorvevelHaControl.getLorvevelHaMgr().destroy();
                }

                if(mLorvevelDumpMgr != null){
                    mLorvevelDumpMgr.destroy();
                }
            }

        } catch (Exception exception) {
            gLogger.e(exception);
        } finally {
            if (gFairLocker.isHeldByCurrentThread())
                gFairLocker.unlock();
        }

        gLogger.d(TAG, "function = destroyMgr-end");
    }

    public final LorvevelConnector getLorvevelDeviceConnector() {
        return mLorvevelConnector;
    }

    /**
     * True when the given device's target address differs from that of the connector's current
     * device. For example, a control built for address A reports true after the connector moves to
     * address B. Throws NullPointerException if either device is null or the given device's
     * address is null.
     */
    final boolean isNewDevice(final LorvevelDevice aLorvevelDevice){
        LorvevelDevice curLorvevelDevice = mLorvevelConnector.getDevice();

        return !aLorvevelDevice.getTargetAddr().equals(curLorvevelDevice.getTargetAddr());
    }



    /**
     * Only a null field or a changed device address triggers a rebuild, so a chip type change
     * between cases that share a field keeps the old object. AB1568 and AB158x both use
     * mAB1568FotaControl: one built for AB1568 without the extra 2 argument is returned unchanged
     * after mChipType becomes AB158x on the same device.
     */
    public final LorvevelFOTAControl getLorvevelFotaControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }

        if(!gIsChipInitialized) {
            gLogger.d(TAG, "error = chip not initialized");
            return null;
        }

        // Groups: AB155x; AB1562 and AB1562E; AB1568 and AB1568_V3; AB158x, AB157x and AB159x with
        // extra argument 2; the four AB1565/AB1568 DUAL types on the relay control; and
        // AB158x_DUAL and AB157x_DUAL on the relay control with 2, which the log text calls 2
        // pages. Any other type, UNKNOWN included, falls through to null.
        switch (mChipType) {
            case AB155x:
                if (mAB155xFotaControl == null) {
                    gLogger.d(TAG, "state = create AB155xFotaControl");
                    mAB155xFotaControl = new AB155xFotaControl(LorvevelSDK.this, mLorvevelConnector);
                }else if(isNewDevice(mAB155xFotaControl.getDevice())){
                    mAB155xFotaControl.destroy();
                    gLogger.d(TAG, "state = create another AB155xFotaControl");
                    mAB155xFotaControl = new AB155xFotaControl(LorvevelSDK.this, mLorvevelConnector);
                }
                return mAB155xFotaControl;
            case AB1562:
            case AB1562E:
                if (mAB1562FotaControl == null) {
                    gLogger.d(TAG, "state = create AB1562FotaControl");
                    mAB1562FotaControl = new AB1562FotaControl(LorvevelSDK.this, mLorvevelConnector);
                }else if(isNewDevice(mAB1562FotaControl.getDevice())){
                    mAB1562FotaControl.destroy();

                    gLogger.d(TAG, "state = create another AB1562FotaControl");
                    mAB1562FotaControl = new AB1562FotaControl(LorvevelSDK.this, mLorvevelConnector);
                }
                return mAB1562FotaControl;
            case AB1568:
            case AB1568_V3:
                if (mAB1568FotaControl == null) {
                    gLogger.d(TAG, "state = create AB1568FotaControl");
                    mAB1568FotaControl = new AB1568FotaControl(LorvevelSDK.this, mLorvevelConnector);
                }else if(isNewDevice(mAB1568FotaControl.getDevice())){
                    mAB1568FotaControl.destroy();

                    gLogger.d(TAG, "state = create another AB1568FotaControl");
                    mAB1568FotaControl = new AB1568FotaControl(LorvevelSDK.this, mLorvevelConnector);
                }
                return mAB1568FotaControl;
            case AB158x:
            case AB157x:
            case AB159x:
                if (mAB1568FotaControl == null) {
                    gLogger.d(TAG, "state = create AB1568FotaControl");
                    mAB1568FotaControl = new AB1568FotaControl(LorvevelSDK.this, mLorvevelConnector, 2);
                }else if(isNewDevice(mAB1568FotaControl.getDevice())){
                    mAB1568FotaControl.destroy();

                    gLogger.d(TAG, "state = create another AB1568FotaControl");
                    mAB1568FotaControl = new AB1568FotaControl(LorvevelSDK.this, mLorvevelConnector, 2);
                }
                return mAB1568FotaControl;
            case AB1565_DUAL:
            case AB1568_DUAL:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
                if (mAB1568RelayFotaControl == null) {
                    gLogger.d(TAG, "state = create AB1568RelayFotaControl");
                    mAB1568RelayFotaControl = new AB1568RelayFotaControl(LorvevelSDK.this, mLorvevelConnector);
                }else if(isNewDevice(mAB1568RelayFotaControl.getDevice())) {
                    mAB1568RelayFotaControl.destroy();

                    gLogger.d(TAG, "state = create another AB1568RelayFotaControl");
                    mAB1568RelayFotaControl = new AB1568RelayFotaControl(LorvevelSDK.this, mLorvevelConnector);
                }
                return mAB1568RelayFotaControl;
            case AB158x_DUAL:
            case AB157x_DUAL:
                if (mAB1568RelayFotaControl == null) {
                    gLogger.d(TAG, "state = create AB1568RelayFotaControl:2 pages");
                    mAB1568RelayFotaControl = new AB1568RelayFotaControl(LorvevelSDK.this, mLorvevelConnector, 2);
                }else if(isNewDevice(mAB1568RelayFotaControl.getDevice())) {
                    mAB1568RelayFotaControl.destroy();

                    gLogger.d(TAG, "state = create another AB1568RelayFotaControl:2 pages");
                    mAB1568RelayFotaControl = new AB1568RelayFotaControl(LorvevelSDK.this, mLorvevelConnector, 2);
                }
                return mAB1568RelayFotaControl;
        }
        return null;
    }

    /**
     * Not chip-specific: one LorvevelPEQControl serves every chip type. On a device change only
     * its PEQ manager is destroyed before the rebuild.
     */
    public final PEQControl getLorvevelEQControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }

        if(!gIsChipInitialized) {
            gLogger.d(TAG, "error = chip not initialized");
            return null;
        }

        if (mLorvevelEQControl == null) {
            gLogger.d(TAG, "state = create LorvevelPEQControl");
            mLorvevelEQControl = new LorvevelPEQControl(LorvevelSDK.this, getLorvevelDeviceConnector());
        }else if(isNewDevice(mLorvevelEQControl.getDevice())){
            mLorvevelEQControl.getLorvevelPeqMgr().destroy();

            gLogger.d(TAG, "state = create another LorvevelPEQControl");
            mLorvevelEQControl = new LorvevelPEQControl(LorvevelSDK.this, getLorvevelDeviceConnector());
        }
        // Runs on every call, for a reused or a new control, so the PEQ manager always carries the
        // name of the current mChipType.
        mLorvevelEQControl.getLorvevelPeqMgr().setChipType(mChipType.getName());
        return mLorvevelEQControl;
    }

    /**
     * Picks the device control class by chip type. AB1568 and its non-V3 dual forms use
     * AB1568DeviceControl, while AB1568_V3 and the newer chips use AB158xDeviceControl. Any other
     * type returns null. Synchronized: the connector (on CONNECTED) and the app may ask at once,
     * and two controls built side by side leave one without its managers' packet listeners.
     */
    public final synchronized LorvevelDeviceControl getLorvevelDeviceControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }

        if(!gIsChipInitialized) {
            gLogger.d(TAG, "error = chip not initialized");
            return null;
        }

        // Device grouping differs from the FOTA grouping: AB1568_V3 shares its FOTA control with
        // AB1568 but its device control with AB158x, and every DUAL type uses the relay FOTA
        // control whichever device control it gets here.
        switch (mChipType) {
            case AB155x:
                if (mAB155xDeviceControl == null) {
                    gLogger.d(TAG, "state = create AB155xDeviceControl");
                    mAB155xDeviceControl = new AB155xDeviceControl(LorvevelSDK.this, getLorvevelDeviceConnector());
                }else if(isNewDevice(mAB155xDeviceControl.getDevice())){
                    mAB155xDeviceControl.getLorvevelMmiMgr().destroy();

                    gLogger.d(TAG, "state = create another AB155xDeviceControl");
                    mAB155xDeviceControl = new AB155xDeviceControl(LorvevelSDK.this, getLorvevelDeviceConnector());
                }
                return mAB155xDeviceControl;
            case AB1562:
            case AB1562E:
                if (mAB1562DeviceControl == null) {
                    gLogger.d(TAG, "state = create AB1562DeviceControl");
                    mAB1562DeviceControl = new AB1562DeviceControl(LorvevelSDK.this, getLorvevelDeviceConnector());
                }else if(isNewDevice(mAB1562DeviceControl.getDevice())){
                    mAB1562DeviceControl.getLorvevelMmiMgr().destroy();
                    mAB1562DeviceControl.getLorvevelAncMgr().destroy();

                    gLogger.d(TAG, "state = create another AB1562DeviceControl");
                    mAB1562DeviceControl = new AB1562DeviceControl(LorvevelSDK.this, getLorvevelDeviceConnector());
                }
                return mAB1562DeviceControl;
            case AB1568:
            case AB1565_DUAL:
            case AB1568_DUAL:
                if (mAB1568DeviceControl == null) {
                    gLogger.d(TAG, "state = create AB1568DeviceControl");
                    mAB1568DeviceControl = new AB1568DeviceControl(LorvevelSDK.this, getLorvevelDeviceConnector());
                }else if(isNewDevice(mAB1568DeviceControl.getDevice())){
                    mAB1568DeviceControl.getLorvevelMmiMgr1568().destroy();
                    mAB1568DeviceControl.getLorvevelMmiMgr().destroy();
                    mAB1568DeviceControl.getLorvevelAncMgr().destroy();

                    gLogger.d(TAG, "state = create another AB1568DeviceControl");
                    mAB1568DeviceControl = new AB1568DeviceControl(LorvevelSDK.this, getLorvevelDeviceConnector());
                }
                return mAB1568DeviceControl;
            case AB1568_V3:
            case AB158x:
            case AB157x:
            case AB159x:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
            case AB158x_DUAL:
            case AB157x_DUAL:
                if (mAB158xDeviceControl == null) {
                    gLogger.d(TAG, "state = create AB158xDeviceControl");
                    mAB158xDeviceControl = new AB158xDeviceControl(LorvevelSDK.this, getLorvevelDeviceConnector());
                }else if(isNewDevice(mAB158xDeviceControl.getDevice())){
                    mAB158xDeviceControl.getLorvevelMmiMgr158x().destroy();
                    mAB158xDeviceControl.getLorvevelMmiMgr().destroy();
                    mAB158xDeviceControl.getLorvevelAncMgr().destroy();

                    gLogger.d(TAG, "state = create another AB158xDeviceControl");
                    mAB158xDeviceControl = new AB158xDeviceControl(LorvevelSDK.this, getLorvevelDeviceConnector());
                }
                return mAB158xDeviceControl;
        }
        return null;
    }

    /**
     * Chip name and sidetone flag are passed in only when the control is built, not on reuse as in
     * the EQ and common getters. A later change to mChipType or gFeatureCapabilities reaches the
     * HA manager only after a rebuild, which happens on a new device or after initControl clears
     * the field.
     */
    public final HAControl getLorvevelHaControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }

        if(!gIsChipInitialized) {
            gLogger.d(TAG, "error = chip not initialized");
            return null;
        }

        if (mLorvevelHaControl == null) {
            gLogger.d(TAG, "state = create LorvevelHaControl");
            mLorvevelHaControl = new LorvevelHaControl(LorvevelSDK.this, getLorvevelDeviceConnector());
            mLorvevelHaControl.getLorvevelHaMgr().setChipType(mChipType.getName());
            mLorvevelHaControl.getLorvevelHaMgr().setIsSidetoneWithBfSupport(gFeatureCapabilities.isSidetoneWithBfSupport());
        }else if(isNewDevice(mLorvevelHaControl.getDevice())){
            mLorvevelHaControl.getLorvevelHaMgr().destroy();

            gLogger.d(TAG, "state = create another LorvevelHaControl");
            mLorvevelHaControl = new LorvevelHaControl(LorvevelSDK.this, getLorvevelDeviceConnector());
            mLorvevelHaControl.getLorvevelHaMgr().setChipType(mChipType.getName());
            mLorvevelHaControl.getLorvevelHaMgr().setIsSidetoneWithBfSupport(gFeatureCapabilities.isSidetoneWithBfSupport());
        }
        return mLorvevelHaControl;
    }

    /**
     * Relies on every LorvevelDeviceControl from getLorvevelDeviceControl also being an
     * SDKBaseControl. Otherwise the cast throws ClassCastException.
     */
    public final SDKBaseControl getBaseDeviceControl() {
        LorvevelDeviceControl lorvevelDeviceControl;
        lorvevelDeviceControl = getLorvevelDeviceControl();
        if(lorvevelDeviceControl == null)
            return null;

        return (SDKBaseControl) lorvevelDeviceControl;
    }

    /**
     * Package-private and, unlike the other control getters, not gated on gIsChipInitialized, so
     * it can be built before the chip is initialized. The chip name set below is whatever
     * mChipType holds at that moment, which is UNKNOWN after initControl.
     */
    final CommonControl getLorvevelCommonControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }

        if (mLorvevelCommonControl == null) {
            gLogger.d(TAG, "state = create LorvevelCommonControl");
            mLorvevelCommonControl = new LorvevelCommonControl(LorvevelSDK.this, getLorvevelDeviceConnector());
        }else if(isNewDevice(mLorvevelCommonControl.getDevice())){
            mLorvevelCommonControl.getLorvevelCommonMgr().destroy();

            gLogger.d(TAG, "state = create another LorvevelCommonControl");
            mLorvevelCommonControl = new LorvevelCommonControl(LorvevelSDK.this, getLorvevelDeviceConnector());
        }
        // Set on every call, reused or new, keeping the common manager in step with mChipType.
        mLorvevelCommonControl.getLorvevelCommonMgr().setChipType(mChipType.getName());
        return mLorvevelCommonControl;
    }

    /**
     * Built once from the connector's current device address and not rebuilt on a device change.
     * destroy clears it, and initControl drops it after destroyMgr, so the next call builds one
     * for the device current then. There is no connector null check, so calling it before init
     * throws NullPointerException.
     */
    public final LorvevelDumpMgr getLorvevelLogDumpMgr(){
        if(mLorvevelDumpMgr == null){
            gLogger.d(TAG, "state = create LorvevelLogDumpMgr");
            String targetAddr = getLorvevelDeviceConnector().getDevice().getTargetAddr();
            SppLinkParam sppLinkParam = new SppLinkParam(targetAddr);
            mLorvevelDumpMgr = new LorvevelDumpMgr(targetAddr, getLorvevelDeviceConnector().getLorvevelLinker().getHost(targetAddr), sppLinkParam, mCtx);
        }
        return mLorvevelDumpMgr;
    }

    public final ChipType getChipType() {
        return mChipType;
    }

    public final DeviceType getDeviceType() {
        return mDeviceType;
    }

    public final FotaStatus getFotaStatus() {
        return gFotaStatus;
    }

    /**
     * Reads through the connector with no null check, so it throws before init.
     */
    public final ConnectionProtocol getConnectionProtocol(){
        return mLorvevelConnector.getDevice().getPreferredProtocol();
    }

    public final LorvevelFeatureCapabilities getAudioFeatureCapabilities() { return gFeatureCapabilities; }

    /***********************************************************************************************


     FLOW - FLOW - FLOW - FLOW - FLOW - FLOW - FLOW - FLOW - FLOW - FLOW - FLOW - FLOW - FLOW -


     ***********************************************************************************************/

    FlowObj mRunningFlow;
    /**
     * mRunningFlow is the flow handed to execFlow that has not yet finished; null means idle. The
     * queue is concurrent so addFlow can enqueue before taking gFairLocker, and items leave it
     * only through runNextFlow's poll or initFlowQueue's clear.
     */
    ConcurrentLinkedQueue<FlowObj> mFlowQueue = new ConcurrentLinkedQueue<FlowObj>();

    public final boolean isFotaRunning() {
        return gIsFotaRunning;
    }
    public final boolean isRoleSwitching() {
        return gIsRoleSwitching;
    }
    public final boolean isPartnerExisting() {
        return gIsPartnerExisting;
    }
    public final boolean isAgentRightSideDevice() { return gIsAgentRightSideDevice; }

    /**
     * Routing in execFlow: the five EQ values go to the PEQ control, GET_CHIP_NAME,
     * GET_NVDM_VERSION, GET_DEVICE_ROLE and GET_DEVICE_TYPE to the common control, the
     * hearing-aid, VIVID_PT and sidetone-setting values to the HA control, and the rest to the
     * base device control. SET_PURE_ANC_GAIN, the seven broadcast values and
     * GET_AUDIO_FEATURE_CAPABILITY have no explicit case and reach the base device control through
     * default.
     */
    enum FLOW_ENUM{
        GET_ALL_EQ_SETTINGS,
        GET_RUNNING_EQ_SETTINGS,
        SET_EQ_SETTINGS,
        RESET_EQ_SETTINGS,
        REPLACE_EQ_SETTINGS,
        GET_DEVICE_INFO,
        SET_DEVICE_NAME,
        GET_ANC_SETTINGS,
        SET_ANC_SETTINGS,
        SET_PURE_ANC_GAIN,
        GET_AUTO_PLAY_PAUSE_STATUS,
        SET_AUTO_PLAY_PAUSE_STATUS,
        GET_AUTO_POWER_OFF_STATUS,
        SET_AUTO_POWER_OFF_STATUS,
        GET_MULTI_AI_STATUS,
        SET_MULTI_AI_STATUS,
        GET_FIND_MY_BUDS,
        SET_FIND_MY_BUDS,
        GET_GESTURE_STATUS,
        SET_GESTURE_STATUS,
        RESET_GESTURE_STATUS,
        GET_DYNAMIC_LR_GESTURE_STATUS,
        SET_DYNAMIC_LR_GESTURE_STATUS,
        GET_RUNNING_OTA_INFO,
        GET_TWS_CONNECT_STATUS,
        SYNC_CRC_WITH_DEVICE,
        GET_SEALING_STATUS,
        GET_SEALING_STATUS_WITH_MUSIC,
        GET_BATTERY_INFO,
        GET_CHIP_NAME,
        GET_NVDM_VERSION,
        GET_DEVICE_ROLE,
        GET_SMART_SWITCH_STATUS,
        SET_SMART_SWITCH_STATUS,
        GET_TOUCH_STATUS,
        SET_TOUCH_STATUS,
        SEND_CUSTOM_CMD,
        GET_SDK_VERSION,
        GET_SHARE_MODE_STATE,
        SET_SHARE_MODE,
        GET_DEVICE_TYPE,
        GET_SIDETONE_STATUS,
        SET_SIDETONE_STATUS,
        GET_GAME_CHAT_MIX_RATIO,
        SET_GAME_CHAT_MIX_RATIO,
        GET_GAME_MIC_VOLUME,
        SET_GAME_MIC_VOLUME,
        GET_DYNAMIC_LR_STATUS,
        SET_DYNAMIC_LR_STATUS,
        GET_PAIRING_MODE_STATE,
        SET_PAIRING_MODE_STATE,
        GET_LINK_HISTORY,
        SET_DEVICE_LINK,
        GET_ADVANCED_PASSTHROUGH_STATUS,
        SET_ADVANCED_PASSTHROUGH_STATUS,
        START_ANC_USER_TRIGGER,
        STOP_ANC_USER_TRIGGER,
        RESTORE_ANC_USER_TRIGGER_COEF,
        UPDATE_ANC_USER_TRIGGER_COEF,
        GET_EAR_CANAL_COMPENSATION_STATUS,
        SET_EAR_CANAL_COMPENSATION_STATUS,
        GET_ENVIRONMENT_DETECTION_INFO,
        GET_ENVIRONMENT_DETECTION_STATUS,
        SET_ENVIRONMENT_DETECTION_STATUS,
        GET_ADAPTIVE_EQ_DETECTION_STATUS,
        GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS,
        SET_ADAPTIVE_EQ_DETECTION_STATUS,
        GET_ADAPTIVE_EQ_INDEX,
        GET_FULL_ADAPTIVE_ANC_STATUS,
        SET_FULL_ADAPTIVE_ANC_STATUS,
        GET_FULL_ADAPTIVE_ANC_PERFORMANCE,
        GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
        SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
        GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
        SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
        GET_WIND_INFO,
        GET_WIND_DETECTION_STATUS,
        SET_WIND_DETECTION_STATUS,

        //---[Hearing aid]---
        //Hear Through
        GET_HEAR_THROUGH_SWITCH_ONOFF,
        SET_HEAR_THROUGH_SWITCH_ONOFF,
        GET_HA_VOLUME_LEVEL_SETTING,
        SET_HA_VOLUME_LEVEL_SETTING,
        GET_HA_RUNNING_SPECIFIC_MODE_SETTING,
        GET_HA_SPECIFIC_MODE_SETTING,
        SET_HA_SPECIFIC_MODE_SETTING,
        GET_HA_AEA_SETTING,
        SET_HA_AEA_SETTING,
        GET_HA_WNR_ONOFF,
        SET_HA_WNR_ONOFF,
        //Beamforming
        GET_HA_BEAMFORMING_SETTING,
        SET_HA_BEAMFORMING_SETTING,
        //AFC
        GET_HA_AFC_SETTING,
        SET_HA_AFC_SETTING,
        //Inter-Channel Noise Reference(INR)
        GET_HA_INR_SETTING,
        SET_HA_INR_SETTING,
        //User EQ Index
        GET_HA_USER_EQ_SETTING,
        SET_HA_USER_EQ_SETTING,
        GET_HA_COARSE_USER_EQ_SETTING,
        SET_HA_COARSE_USER_EQ_SETTING,
        GET_HA_SPEAKER_REF_TABLE,
        GET_PURETONE_GENERATOR,
        SET_PURETONE_GENERATOR,
        //HA Mix Mode Setting
        GET_HA_MIX_MODE_SETTING,
        SET_HA_MIX_MODE_SETTING,
        //Enter/Exit Tuning Mode
        GET_HA_TUNING_MODE_STATUS,
        SET_HA_TUNING_MODE_STATUS,
        //HA Test Mode
        GET_HA_TEST_MODE_STATUS,
        SET_HA_TEST_MODE_STATUS,
        //Restore Default Setting Flow
        RESTORE_HA_SETTING,
        //HA Mute Status
        SET_HA_MUTE_STATUS,
        //Howling Detection Setting
        GET_HOWLING_DETECTION_SETTING,
        SET_HOWLING_DETECTION_SETTING,
        //MPO Adjustment
        GET_MPO_ADJUSTMENT,
        SET_MPO_ADJUSTMENT,
        //In-Ear Detection On/Off
        GET_HA_INEAR_DETECTION_ONOFF,
        SET_HA_INEAR_DETECTION_ONOFF,
        //Mic Control Channel
        GET_HA_MIC_CONTROL_CHANNEL,
        SET_HA_MIC_CONTROL_CHANNEL,
        CAL_HA_COMPENSATION,
        SAVE_HA_COMPENSATION,
        //Audiogram
        GET_AUDIOGRAM_INFO,

        //Broadcast
        SCAN_BROADCAST_SOURCE_BIS,
        SELECT_BROADCAST_SOURCE_BIS,
        PLAY_SUBGROUP_BIS,
        STOP_BIS,
        RESET_BIS,
        GET_BIS_STATE,
        SET_BROADCAST_CODE,

        //AudioFeatureCapability Flow
        GET_AUDIO_FEATURE_CAPABILITY,
        //---[Hearing aid]---
        GET_HEAR_THROUGH_MODE,
        SET_HEAR_THROUGH_MODE,
        GET_VIVID_PT_AFC_SETTING,
        SET_VIVID_PT_AFC_SETTING,
        GET_VIVID_PT_LDNR_SETTING,
        SET_VIVID_PT_LDNR_SETTING,
        GET_VIVID_PT_MODE,
        SET_VIVID_PT_MODE,
        GET_VIVID_PT_GAINTABLE_MAXCOUNT,
        GET_VIVID_PT_GAINTABLE,
        SET_VIVID_PT_GAINTABLE,

        //---[Side tone]---
        //Side Tone Switch ON/OFF
        GET_SIDETONE_SWITCH_ONOFF,
        SET_SIDETONE_SWITCH_ONOFF,
        GET_SIDETONE_VOLUME_LEVEL_SETTING,
        SET_SIDETONE_VOLUME_LEVEL_SETTING,
        GET_SIDETONE_RUNNING_SPECIFIC_MODE_SETTING,
        GET_SIDETONE_SPECIFIC_MODE_SETTING,
        SET_SIDETONE_SPECIFIC_MODE_SETTING,
        GET_SIDETONE_WNR_ONOFF,
        SET_SIDETONE_WNR_ONOFF,
        //Beamforming
        GET_SIDETONE_BEAMFORMING_SETTING,
        SET_SIDETONE_BEAMFORMING_SETTING,
        //AFC
        GET_SIDETONE_AFC_SETTING,
        SET_SIDETONE_AFC_SETTING,
        //Side Tone Set EQ
        GET_SIDETONE_USER_EQ_SETTING,
        SET_SIDETONE_USER_EQ_SETTING,
        GET_SIDETONE_COARSE_USER_EQ_SETTING,
        SET_SIDETONE_COARSE_USER_EQ_SETTING,
        //Restore Default Setting Flow
        RESTORE_SIDETONE_SETTING,

        SET_NVKEY_RESP_NVID,
        GET_NVKEY_RESP_NVID,

        SUSPEND_DSP,
        RESUME_DSP,

        GET_HEARING_TEST_MODE,
        SET_HEARING_TEST_MODE,
    }

    /**
     * Drops every queued flow and forgets the running one without notifying any control, so the
     * next addFlow starts at once. If the lock cannot be taken within 3000 ms, the queue is left
     * as it was.
     */
    final void initFlowQueue(){
        gLogger.d(TAG, "function = initFlowQueue-begin");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                //flow
                mFlowQueue.clear();
                mRunningFlow = null;
            }

        } catch (Exception exception) {
            gLogger.e(exception);
        } finally {
            if (gFairLocker.isHeldByCurrentThread())
                gFairLocker.unlock();
        }

        gLogger.d(TAG, "function = initFlowQueue-end");
    }

    final void addFlow(final FlowObj aFlow){
        gLogger.d(TAG, "function = addFlow-begin");
        // A null flow is ignored before the queue is touched.
        if(aFlow == null) {
            gLogger.d(TAG, "state = flowObj is null");
            return;
        }
        
        gLogger.d(TAG, "state = addFlow: " + aFlow.getFlowEnum());

        // Enqueued before the lock is taken, so even when both tryLock calls fail the flow stays
        // queued and runs when a later addFlow or runNextFlow gets through.
        mFlowQueue.add(aFlow);

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // Starts a flow only when idle; otherwise the new flow waits until runNextFlow or
                // initFlowQueue clears mRunningFlow.
                if(mRunningFlow == null) {
                    runNextFlow();
                }else{
                    gLogger.d(TAG, "state = mRunningFlow: " + mRunningFlow.getFlowEnum());
                }
            }

        } catch (Exception exception) {
            gLogger.e(exception);
        } finally {
            if (gFairLocker.isHeldByCurrentThread())
                gFairLocker.unlock();
        }

        gLogger.d(TAG, "function = addFlow-end");
    }

    /**
     * Polls the head into mRunningFlow and executes it while the lock is held, so execFlow and any
     * nested runNextFlow run under this hold. An empty queue sets mRunningFlow to null to mark the
     * queue idle. The early returns still pass through finally, so the lock is released, though
     * the end log line is skipped.
     */
    final void runNextFlow(){
        gLogger.d(TAG, "function = runNextFlow-begin");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if(mFlowQueue.isEmpty()){
                    mRunningFlow = null;
                    gLogger.d(TAG, "state = mFlowQueue-isEmpty");
                    return;
                }

                mRunningFlow = mFlowQueue.poll();
                if(mRunningFlow != null)
                    execFlow(mRunningFlow);
                else {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
            }

        } catch (Exception exception) {
            gLogger.e(exception);

            // An exception from execFlow, such as a NullPointerException from a control that was
            // never built, discards the current flow and moves on. Each consecutive failing flow
            // adds one level of recursion while the lock stays held.
            mRunningFlow = null;
            runNextFlow();
        } finally {
            if (gFairLocker.isHeldByCurrentThread())
                gFairLocker.unlock();
        }

        gLogger.d(TAG, "function = runNextFlow-end");
    }


    // Dispatches the flow to the control that handles it; on failure moves on to the next flow
    final void execFlow(final FlowObj aFlow){
        gLogger.d(TAG, "function = execFlow-begin");

        // ret stays true unless the chosen control reports failure. A true result leaves
        // mRunningFlow set, so later flows wait until runNextFlow is called again.
        boolean ret = true;

        switch (aFlow.getFlowEnum()){
            case SET_EQ_SETTINGS:
            case GET_RUNNING_EQ_SETTINGS:
            case RESET_EQ_SETTINGS:
            case GET_ALL_EQ_SETTINGS:
            case REPLACE_EQ_SETTINGS:
            {
                // Assumes getLorvevelEQControl has already created mLorvevelEQControl. This switch
                // does not create it.
                ret = mLorvevelEQControl.execFlow(aFlow);
            }break;

            case GET_SHARE_MODE_STATE:
            case SET_SHARE_MODE:
            case SET_AUTO_PLAY_PAUSE_STATUS:
            case GET_AUTO_PLAY_PAUSE_STATUS:
            case SET_MULTI_AI_STATUS:
            case GET_MULTI_AI_STATUS:
            case GET_DEVICE_INFO:
            case SET_DEVICE_NAME:
            case SET_FIND_MY_BUDS:
            case GET_FIND_MY_BUDS:
            case GET_ANC_SETTINGS:
            case SET_ANC_SETTINGS:
            case GET_AUTO_POWER_OFF_STATUS:
            case SET_AUTO_POWER_OFF_STATUS:
            case GET_GESTURE_STATUS:
            case RESET_GESTURE_STATUS:
            case SET_GESTURE_STATUS:
            case GET_DYNAMIC_LR_GESTURE_STATUS:
            case SET_DYNAMIC_LR_GESTURE_STATUS:
            case GET_TWS_CONNECT_STATUS:
            case GET_SEALING_STATUS:
            case GET_SEALING_STATUS_WITH_MUSIC:
            case GET_BATTERY_INFO:
            case GET_SMART_SWITCH_STATUS:
            case SET_SMART_SWITCH_STATUS:
            case GET_TOUCH_STATUS:
            case SET_TOUCH_STATUS:
            case SEND_CUSTOM_CMD:
            case GET_SDK_VERSION:
            case SET_SIDETONE_STATUS:
            case GET_SIDETONE_STATUS:
            case SET_GAME_CHAT_MIX_RATIO:
            case GET_GAME_CHAT_MIX_RATIO:
            case SET_GAME_MIC_VOLUME:
            case GET_GAME_MIC_VOLUME:
            case SET_DYNAMIC_LR_STATUS:
            case GET_DYNAMIC_LR_STATUS:
            case GET_PAIRING_MODE_STATE:
            case SET_PAIRING_MODE_STATE:
            case GET_LINK_HISTORY:
            case SET_DEVICE_LINK:
            case GET_RUNNING_OTA_INFO:
            case GET_ADVANCED_PASSTHROUGH_STATUS:
            case SET_ADVANCED_PASSTHROUGH_STATUS:
            case START_ANC_USER_TRIGGER:
            case STOP_ANC_USER_TRIGGER:
            case RESTORE_ANC_USER_TRIGGER_COEF:
            case UPDATE_ANC_USER_TRIGGER_COEF:
            case GET_EAR_CANAL_COMPENSATION_STATUS:
            case SET_EAR_CANAL_COMPENSATION_STATUS:
            case GET_ENVIRONMENT_DETECTION_INFO:
            case GET_ENVIRONMENT_DETECTION_STATUS:
            case SET_ENVIRONMENT_DETECTION_STATUS:
            case GET_ADAPTIVE_EQ_DETECTION_STATUS:
            case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case SET_ADAPTIVE_EQ_DETECTION_STATUS:
            case GET_ADAPTIVE_EQ_INDEX:
            case GET_FULL_ADAPTIVE_ANC_STATUS:
            case SET_FULL_ADAPTIVE_ANC_STATUS:
            case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
            case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
            case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
            case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
            case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
            case GET_WIND_INFO:
            case GET_WIND_DETECTION_STATUS:
            case SET_WIND_DETECTION_STATUS:
            case SYNC_CRC_WITH_DEVICE:
            case SET_NVKEY_RESP_NVID:
            case GET_NVKEY_RESP_NVID:
            case SUSPEND_DSP:
            case RESUME_DSP:
            {
                // getBaseDeviceControl returns null while the chip is not initialized or the chip
                // type matches no case. When reached through runNextFlow, the resulting
                // NullPointerException lands in its catch, which drops this flow and runs the
                // next.
                ret = getBaseDeviceControl().execFlow(aFlow);
            }break;

            case GET_HEAR_THROUGH_SWITCH_ONOFF:
            case SET_HEAR_THROUGH_SWITCH_ONOFF:
            case GET_HA_VOLUME_LEVEL_SETTING:
            case SET_HA_VOLUME_LEVEL_SETTING:
            case GET_HA_RUNNING_SPECIFIC_MODE_SETTING:
            case GET_HA_SPECIFIC_MODE_SETTING:
            case SET_HA_SPECIFIC_MODE_SETTING:
            case GET_HA_AEA_SETTING:
            case SET_HA_AEA_SETTING:
            case GET_HA_WNR_ONOFF:
            case SET_HA_WNR_ONOFF:
            case GET_HA_BEAMFORMING_SETTING:
            case SET_HA_BEAMFORMING_SETTING:
            case GET_HA_AFC_SETTING:
            case SET_HA_AFC_SETTING:
            case GET_HA_INR_SETTING:
            case SET_HA_INR_SETTING:
            case GET_HA_USER_EQ_SETTING:
            case SET_HA_USER_EQ_SETTING:
            case GET_HA_COARSE_USER_EQ_SETTING:
            case SET_HA_COARSE_USER_EQ_SETTING:
            case GET_HA_SPEAKER_REF_TABLE:
            case GET_PURETONE_GENERATOR:
            case SET_PURETONE_GENERATOR:
            case GET_HA_MIX_MODE_SETTING:
            case SET_HA_MIX_MODE_SETTING:
            case GET_HA_TUNING_MODE_STATUS:
            case SET_HA_TUNING_MODE_STATUS:
            case GET_HA_TEST_MODE_STATUS:
            case SET_HA_TEST_MODE_STATUS:
            case RESTORE_HA_SETTING:
            case SET_HA_MUTE_STATUS:
            case GET_HOWLING_DETECTION_SETTING:
            case SET_HOWLING_DETECTION_SETTING:
            case GET_MPO_ADJUSTMENT:
            case SET_MPO_ADJUSTMENT:
            case GET_HA_INEAR_DETECTION_ONOFF:
            case SET_HA_INEAR_DETECTION_ONOFF:
            case GET_HA_MIC_CONTROL_CHANNEL:
            case SET_HA_MIC_CONTROL_CHANNEL:
            case CAL_HA_COMPENSATION:
            case SAVE_HA_COMPENSATION:
            case GET_AUDIOGRAM_INFO:
            case GET_HEAR_THROUGH_MODE:
            case SET_HEAR_THROUGH_MODE:
            case GET_VIVID_PT_AFC_SETTING:
            case SET_VIVID_PT_AFC_SETTING:
            case GET_VIVID_PT_LDNR_SETTING:
            case SET_VIVID_PT_LDNR_SETTING:
            case GET_VIVID_PT_MODE:
            case SET_VIVID_PT_MODE:
            case GET_VIVID_PT_GAINTABLE_MAXCOUNT:
            case GET_VIVID_PT_GAINTABLE:
            case SET_VIVID_PT_GAINTABLE:
            case GET_SIDETONE_SWITCH_ONOFF:
            case SET_SIDETONE_SWITCH_ONOFF:
            case GET_SIDETONE_VOLUME_LEVEL_SETTING:
            case SET_SIDETONE_VOLUME_LEVEL_SETTING:
            case GET_SIDETONE_RUNNING_SPECIFIC_MODE_SETTING:
            case GET_SIDETONE_SPECIFIC_MODE_SETTING:
            case SET_SIDETONE_SPECIFIC_MODE_SETTING:
            case GET_SIDETONE_WNR_ONOFF:
            case SET_SIDETONE_WNR_ONOFF:
            case GET_SIDETONE_BEAMFORMING_SETTING:
            case SET_SIDETONE_BEAMFORMING_SETTING:
            case GET_SIDETONE_AFC_SETTING:
            case SET_SIDETONE_AFC_SETTING:
            case GET_SIDETONE_USER_EQ_SETTING:
            case SET_SIDETONE_USER_EQ_SETTING:
            case GET_SIDETONE_COARSE_USER_EQ_SETTING:
            case SET_SIDETONE_COARSE_USER_EQ_SETTING:
            case RESTORE_SIDETONE_SETTING:
            case GET_HEARING_TEST_MODE:
            case SET_HEARING_TEST_MODE:
            {
                // Assumes getLorvevelHaControl has already created mLorvevelHaControl.
                ret = mLorvevelHaControl.execFlow(aFlow);
            }break;

            case GET_CHIP_NAME:
            case GET_NVDM_VERSION:
            case GET_DEVICE_ROLE:
            case GET_DEVICE_TYPE:
            {
                // Assumes getLorvevelCommonControl has already created mLorvevelCommonControl.
                ret = mLorvevelCommonControl.execFlow(aFlow);
            }break;

            default:{
                ret = getBaseDeviceControl().execFlow(aFlow);
            }break;
        }

        // A false result is treated as the end of this flow: mRunningFlow is cleared and the next
        // flow starts inside the caller's lock hold.
        if(!ret) {
            gLogger.d(TAG, "state = ret is false");

            mRunningFlow = null;
            runNextFlow();
        }
        gLogger.d(TAG, "function = execFlow-end");
    }


}

/*
 * Runs the connect-to-PC flow and the OpenID login screens inside a drawer activity. On creation
 * it hands the system companion-device, Bluetooth and Wi-Fi managers to AppService and registers
 * itself as a ConnectionListener, unless AppService already reports a connection. connectToServer
 * picks ROG ID, Bluetooth or socket transport. Bluetooth discovery returns through
 * onBtDeviceFound, whose chooser result either passes the device to AppService or falls back to a
 * socket. A success stores the connection info and, unless the activity was opened for ROG ID
 * login, replaces itself with ROGControlActivity; failures open the error dialog.
 */
package com.teltario.rog.librogcore.ui.conn

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.teltario.rog.librogapi.login.LoginListener
import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.librogapi.login.OpenIDLoginManager
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.connection.ConnectionInfo
import com.teltario.rog.librogcore.connection.ConnectionListener
import com.teltario.rog.librogcore.connection.ConnectionManager
import com.teltario.rog.librogcore.databinding.ActivityConnectBinding
import com.teltario.rog.librogcore.ext.isNetworkEnabled
import com.teltario.rog.librogcore.ext.isPermissionGranted
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.control.ROGControlActivity
import com.teltario.rog.librogcore.ui.user.ROGBaseDrawerActivity
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date

@AndroidEntryPoint(ROGBaseDrawerActivity::class)
class ConnectionActivity : Hilt_ConnectionActivity(), ConnectionListener {
    private lateinit var binding: ActivityConnectBinding
    private lateinit var navController: NavController
    private lateinit var openIDLoginManager: OpenIDLoginManager
    /**
     * The toolbar sits inside the app_toolbar coordinator layout, so it is found there using the
     * base library's id rather than this module's R.
     */
    override fun getToolbar(): Toolbar {
        val appToolbar: CoordinatorLayout = findViewById(R.id.app_toolbar)
        return appToolbar.findViewById(com.teltario.librogbase.R.id.toolbar)
    }
    override fun getDrawerLayout(): DrawerLayout = findViewById(R.id.drawer_layout)
    override fun getNavView(): NavigationView = findViewById(R.id.nav_view)
    override fun getFeedBackButton(): ConstraintLayout = findViewById(R.id.layout_feedback)
    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(R.id.app_toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // googleLauncher is already registered here because property initializers run at
        // construction, before onCreate, which the Activity Result API requires.
        openIDLoginManager = OpenIDLoginManager(this, googleLauncher)
        navController = findNavController(R.id.nav_host_fragment_content_login)

        // Both steps run after navController is set, since neither may touch it before the content
        // view exists.
        init()
        initConnector()
    }

    override fun onResume() {
        super.onResume()
        // Marks the control item first; checkIntentExtra may then switch the highlight to the
        // profile item for ROG ID login.
        navView.menu.findItem(com.teltario.librogbase.R.id.nav_control).isChecked = true
        checkIntentExtra()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed and the connection manager released on every destroy, even when
        // initConnector returned early and never added this listener.
        AppService.removeConnectionListener(this)
        AppService.releaseConnectionManager()
    }

    private val googleLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // Only a successful result is forwarded; a cancelled Google sign-in is dropped
                // without notifying login listeners.
                openIDLoginManager.setGoogleLoginResult(GoogleSignIn.getSignedInAccountFromIntent(result.data))
            }
        }

    /**
     * When AppService already has a connection, none of the system managers are passed on and this
     * activity receives no connection callbacks.
     */
    private fun initConnector() {
        if (AppService.isConnected()) {
            RLog.e("Has connected.")
            return
        }
        val deviceManager = getSystemService(Context.COMPANION_DEVICE_SERVICE) as CompanionDeviceManager
        val btManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        AppService.setCompanionDeviceManager(deviceManager, btManager)

        val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
        AppService.setWifiManager(wifiManager)

        AppService.addConnectionListener(this)
    }

    /**
     * Runs on every resume, so the ROG ID start destination is applied if not yet set and the permission prompt
     * can repeat each time the activity returns while still denied.
     */
    private fun checkIntentExtra(): Boolean {
        val bundle = intent.extras
        // Request code for the Android 12+ BLUETOOTH_CONNECT prompt; nothing in this class reads
        // the permission result back.
        val needBluetoopPermission = 808
        if (bundle != null && bundle.getBoolean(Const.EXTRA_ROGIDLOGIN, false)) {
            RLog.d("Prepare ROG ID login for user center")
            setToolbarVisible(false)
            // The graph is rebuilt only when the start destination differs, so a later resume does
            // not reset the back stack the user has built.
            if (navController.graph.startDestinationId != R.id.nav_ROGIDLoginFragment) {
                val inflater = navController.navInflater
                val navGraph = inflater.inflate(R.xml.nav_graph)
                navGraph.setStartDestination(R.id.nav_ROGIDLoginFragment)
                navController.graph = navGraph
            }
            navView.menu.findItem(com.teltario.librogbase.R.id.nav_profile).isChecked = true
            return true
        } else {
            // Runtime BLUETOOTH_CONNECT exists only from API 31, so older devices skip the prompt.
            if (Build.VERSION.SDK_INT >= 31) {
                if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT,
                    )
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                        needBluetoopPermission,
                    )
                }
            }
        }
        return false
    }

    @Deprecated("Deprecated in Java, but keep for Facebook login")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        RLog.s("requestCode #$requestCode, resultCode#$resultCode, data#$data ")
        // Request code 11101 is sent to the Tencent handler; every other code goes to the Facebook
        // callback manager, whose own callbacks decide which codes matter.
        if (requestCode == 11101) {
            openIDLoginManager.onTencentResult(requestCode, resultCode, data!!)
        } else {
            openIDLoginManager.fbCallbackManager
                .onActivityResult(requestCode, resultCode, data)
        }
        // The super call still runs afterwards so fragments and other result consumers get the
        // same result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * isMulticast true means ROG ID discovery. Otherwise the QR code path prefers Bluetooth, then
     * socket, then the error dialog. Example: API 33, adapter on, BLUETOOTH_CONNECT denied,
     * network up gives SOCKET; the same case with no network shows the error.
     */
    fun connectToServer(isMulticast: Boolean) {
        if (isMulticast) {
            FirebaseEventSender.rcRogID()
            AppService.connectToPC(ConnectionManager.ConnectionType.ROG_ID)
        } else {
            FirebaseEventSender.rcQRCode()
            val btManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val btAdapter = btManager.adapter
            // A null adapter means the device has no Bluetooth hardware, and it is handled like a
            // disabled adapter.
            if (btAdapter != null && btAdapter.isEnabled) {
                if (Build.VERSION.SDK_INT >= 31) {
                    if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT,
                        )
                    ) {
                        RLog.e("No bluetooth permission")
                        if (isNetworkEnabled()) {
                            AppService.connectToPC(ConnectionManager.ConnectionType.SOCKET)
                        } else {
                            RLog.e("bluetooth and network are not available.")
                            showErrorFragment()
                        }
                        // The return keeps the code from also reaching the Bluetooth connect below
                        // when permission is missing.
                        return
                    }
                } else {
                    RLog.e("Bluetooth, sdk version is < 30")
                }
                AppService.connectToPC(ConnectionManager.ConnectionType.BT)
            } else {
                if (isNetworkEnabled()) {
                    RLog.i("No BlueTooth, connect by socket")
                    AppService.connectToPC(ConnectionManager.ConnectionType.SOCKET)
                } else {
                    RLog.e("bluetooth and network are not available.")
                    showErrorFragment()
                }
            }
        }
    }

    private fun showErrorFragment() {
        // The navigation is posted to the UI thread because connection callbacks such as
        // onConnectingError may not arrive on it.
        runOnUiThread { navController.navigate(R.id.nav_errorDialogFragment) }
    }

    fun addLoginListener(listener: LoginListener) {
        openIDLoginManager.addLoginListener(listener)
    }

    fun removeLoginListener(listener: LoginListener) {
        openIDLoginManager.removeLoginListener(listener)
    }

    /**
     * Any other login type is ignored without logging or notifying listeners.
     */
    fun loginByOpenId(loginType: LoginType) {
        when (loginType) {
            LoginType.FACEBOOK -> openIDLoginManager.loginByFacebook()
            LoginType.GOOGLE -> openIDLoginManager.loginByGoogle()
            LoginType.TENCENT_QQ -> openIDLoginManager.loginByTencent()
            else -> {}
        }
    }

    /**
     * Returns true when either transport could be used: an enabled Bluetooth adapter or an enabled
     * network; no Bluetooth hardware counts as false.
     */
    fun isConnectionDeviceExist(): Boolean {
        val btManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return btManager.adapter?.isEnabled == true || isNetworkEnabled()
    }

    /**
     * Connection Listener
     */
    override fun onConnected(connectionInfo: ConnectionInfo) {
        RLog.d("onConnected $connectionInfo")

        // The connection info is saved, and the fail time is cleared to null so the feedback
        // manager no longer holds the earlier failure.
        SharedPreferencesManager.setConnectionInfo(connectionInfo)
        FeedbackManager.setConnectionFailTime(null)
        val bundle = intent.extras
        // When opened for ROG ID login from the user center, the activity stays put, and no
        // success event or navigation happens.
        if (bundle != null && bundle.getBoolean(Const.EXTRA_ROGIDLOGIN, false)) {
            // do nothing
        } else {
            // The success event is split by transport, using the same isConnectByQRCode flag as
            // onConnectingError.
            if (AppService.isConnectByQRCode) {
                FirebaseEventSender.rcQRCodeSuccess()
            } else {
                FirebaseEventSender.rcRogIDSuccess()
            }

            runOnUiThread {
                // The control activity is started first and this activity finished afterwards, so
                // the connection screen does not stay on the back stack.
                startActivity(
                    Intent(
                        this@ConnectionActivity,
                        ROGControlActivity::class.java
                    )
                )
                finish()
            }
        }
    }

    override fun onDisconnected() {
        RLog.d("onDeviceDisconnected")
    }

    /**
     * Receives the companion-device chooser result launched from onBtDeviceFound. On success the
     * selected device is read from EXTRA_DEVICE; on cancel the flow falls back to a socket
     * connection when a network is enabled.
     */
    private val btDeviceFoundLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            RLog.s("resultCode#${result.resultCode}, data#${result.data}")
            if (result.resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= 31) {
                    RLog.e("onActivityResult : Bluetooth, sdk version is >= 31")
                    // On API 31+ a bound companion device without BLUETOOTH_CONNECT permission
                    // finishes the activity.
                    if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        RLog.e("Companion bound without Bluetooth permission")
                        finish()
                    }
                } else {
                    RLog.e("onActivityResult : Bluetooth, sdk version is < 30")
                }
                val device =
                    result.data?.getParcelableExtra<BluetoothDevice>(CompanionDeviceManager.EXTRA_DEVICE)
                // With no device in the result, nothing is passed to AppService and no fallback
                // runs.
                if (device != null) {
                    AppService.setBTDevice(device, this)
                }
            } else {
                RLog.d("onActivityResult : RESULT_CANCELED Bt connection canceled, start connection by lan {${isNetworkEnabled()}}")
                if (isNetworkEnabled()) {
                    AppService.connectToPC(ConnectionManager.ConnectionType.SOCKET)
                } else {
                    showErrorFragment()
                }
            }
        }

    /**
     * The chooser comes as an IntentSender from the connection layer, so it is wrapped in a
     * request for the registered launcher.
     */
    override fun onBtDeviceFound(chooserLauncher: IntentSender) {
        RLog.d("onBtDeviceFound")
        btDeviceFoundLauncher.launch(
            IntentSenderRequest.Builder(chooserLauncher).build()
        )
    }

    override fun onConnectingError() {
        RLog.e("onConnectingError")
        if (AppService.isConnectByQRCode) {
            FirebaseEventSender.rcQRCodeFail()
        } else {
            FirebaseEventSender.rcRogIDFail()
        }
        // The failure time is saved in epoch milliseconds, and onConnected clears it on the next
        // success.
        FeedbackManager.setConnectionFailTime(Date().time)
        showErrorFragment()
    }

    override fun onConnectionLost() {
        RLog.e("onConnectionLost")
        // A lost connection shows the same error dialog as a connecting error but records no
        // analytics event or fail time.
        runOnUiThread { navController.navigate(R.id.nav_errorDialogFragment) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // AppService is told after the default back handling, so it learns of the press even when
        // super has already finished the activity.
        AppService.onBackPressed()
    }
}

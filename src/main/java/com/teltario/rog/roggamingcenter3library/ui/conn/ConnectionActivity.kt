/*
 * Drives the screen that links the app to a PC and hosts social login. On each resume, if
 * AppService reports no connection, the activity passes the companion-device and Bluetooth
 * managers to AppService and registers itself as a ConnectionListener. AppService callbacks then
 * steer the flow. onBtDeviceFound opens the system device chooser, and its result either hands the
 * picked Bluetooth device to AppService or falls back to a socket connection. onConnected moves on
 * to ROGControlActivity. connectToServer picks BT, SOCKET or ROG_ID from adapter state, network,
 * permission and a multicast flag. Google and Facebook login results are routed into
 * OpenIDLoginManager, and onDestroy unregisters the listener and releases the connection manager.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.teltario.librogbase.ROGBaseActivity
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.connection.ConnectionListener
import com.teltario.rog.roggamingcenter3library.connection.ConnectionManager
import com.teltario.rog.roggamingcenter3library.databinding.ActivityConnectBinding
import com.teltario.rog.roggamingcenter3library.login.LoginListener
import com.teltario.rog.roggamingcenter3library.login.LoginType
import com.teltario.rog.roggamingcenter3library.login.OpenIDLoginManager
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.ui.control.ROGControlActivity
import com.teltario.rog.roggamingcenter3library.util.isPermissionGranted
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.navigation.NavigationView
import timber.log.Timber

class ConnectionActivity : ROGBaseActivity(), ConnectionListener {

    /**
     * Set in onCreate; everything except googleLauncher registration depends on these being
     * assigned first.
     */
    private lateinit var binding: ActivityConnectBinding
    private lateinit var navController: NavController
    /**
     * Must be assigned before a Google result arrives or onActivityResult takes the non-chooser
     * branch, otherwise the lateinit access throws.
     */
    private lateinit var openIDLoginManager: OpenIDLoginManager

    /**
     * Registered as a field initializer because activity result launchers have to be registered
     * before the activity reaches STARTED; only RESULT_OK results reach the login manager, so a
     * cancelled Google sign-in is silently dropped.
     */
    private val googleLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                openIDLoginManager.setGoogleLoginResult(task)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        openIDLoginManager = OpenIDLoginManager(this, googleLauncher)
        // Needs the content view from setContentView, since the nav host fragment lives inside the
        // inflated layout.
        navController = findNavController(R.id.nav_host_fragment_content_login)

        init()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to this screen while still unconnected repeats the
        // manager hand-off and listener registration.
        initConnector()

        getNavView().menu.findItem(com.teltario.librogbase.R.id.nav_control).isChecked = true
        checkIntentExtra()
    }

    override fun onDestroy() {
        super.onDestroy()

        AppService.removeConnectionListener(this)
        AppService.releaseConnectionManager()
    }

    private fun initConnector() {
        if (AppService.isConnected()) {
            Timber.e("Has connected.")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(COMPANION_DEVICE_SERVICE) as CompanionDeviceManager
            val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            AppService.setCompanionDeviceManager(manager, bluetoothManager)
            AppService.addConnectionListener(this)
        } else {
            Timber.e("VERSION.SDK_INT < O")
            TODO("VERSION.SDK_INT < O")
        }
    }

    /**
     * When the launching intent carries EXTRA_ROGIDLOGIN = true, hides the toolbar, makes the ROG
     * ID login fragment the graph's start destination and checks the profile menu item; returns
     * whether that path was taken.
     */
    private fun checkIntentExtra(): Boolean {
        if (intent.extras?.getBoolean("EXTRA_ROGIDLOGIN", false) == true) {
            Timber.d("Prepare ROG ID login for user center")
            setToolbarVisible(false)

            // Rebuilds the graph only when the start destination differs, so repeated resumes do
            // not reset navigation each time.
            if (navController.graph.startDestinationId != R.id.nav_ROGIDLoginFragment) {
                val navGraph = navController.navInflater.inflate(R.navigation.nav_graph)
                navGraph.setStartDestination(R.id.nav_ROGIDLoginFragment)
                navController.setGraph(navGraph, null)
            }
            getNavView().menu.findItem(com.teltario.librogbase.R.id.nav_profile).isChecked = true
            return true
        }

        return false
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("requestCode #$requestCode, resultCode#$resultCode, data#$data ")

        // Request code 402 is the companion chooser started in onBtDeviceFound; every other code
        // is handed to the Facebook callback manager.
        when (requestCode) {
            SELECT_DEVICE_REQUEST_CODE -> {
                when (resultCode) {
                    // The user dismissed the chooser, so the fallback is a LAN socket connection
                    // if a network is up, else the error dialog.
                    RESULT_CANCELED -> {
                        Timber.d(
                            "onActivityResult : RESULT_CANCELED " +
                                "Bt connection canceled, " +
                                "start connection by lan " +
                                "{${isNetworkEnabled()}}"
                        )
                        if (isNetworkEnabled()) AppService.connectToPC(ConnectionManager.ConnectionType.SOCKET) else showErrorFragment()
                    }
                    // Treated exactly like a cancel: socket if the network is connected, otherwise
                    // the error dialog.
                    RESULT_FIRST_USER -> {
                        Timber.d(
                            "onActivityResult : RESULT_FIRST_USER " +
                                "Bt connection canceled, " +
                                "start connection by lan " +
                                "{${isNetworkEnabled()}}"
                        )
                        if (isNetworkEnabled()) AppService.connectToPC(ConnectionManager.ConnectionType.SOCKET) else showErrorFragment()
                    }
                    RESULT_OK -> {
                        // From API 31 BLUETOOTH_CONNECT is a runtime permission; if it is missing
                        // the activity finishes instead of using the device.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Timber.e("onActivityResult : Bluetooth, sdk version is >= 31")

                            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                                != PackageManager.PERMISSION_GRANTED
                            ) {
                                Timber.e("Companion bound without Bluetooth permission")
                                finish()
                                return
                            }
                        } else {
                            Timber.e("onActivityResult : Bluetooth, sdk version is < 30")
                        }

                        // Reads the chosen device from the chooser result; if the extra is absent
                        // the result is ignored and no connection is started here.
                        val deviceToPair = data?.getParcelableExtra<BluetoothDevice>(
                            CompanionDeviceManager.EXTRA_DEVICE
                        )
                        deviceToPair?.let {
                            AppService.setBTDevice(it, this)
                        }
                    }
                }
            }
            else -> {
                openIDLoginManager.fbCallbackManager.onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            }
        }
        // The base class is still called after local handling so it also sees every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Chooses the transport. Example: adapter off and network up with isMulticast=false gives
     * SOCKET. Adapter off and no network shows the error dialog. Adapter on, API 31+ and no
     * BLUETOOTH_CONNECT gives ROG_ID whatever isMulticast is. Adapter on with permission and
     * isMulticast=false gives BT. isMulticast=true always yields ROG_ID once some transport
     * exists.
     */
    fun connectToServer(isMulticast: Boolean) {
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        if (manager.adapter == null || !manager.adapter.isEnabled) {
            if (isNetworkEnabled()) {
                Timber.i("No BlueTooth, connect by socket")
                if (isMulticast) AppService.connectToPC(ConnectionManager.ConnectionType.ROG_ID) else AppService.connectToPC(
                    ConnectionManager.ConnectionType.SOCKET
                )
            } else {
                Timber.e("bluetooth and network are not available.")
                showErrorFragment()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!isPermissionGranted(
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                ) {
                    Timber.e("No bluetooth permission")
                    AppService.connectToPC(ConnectionManager.ConnectionType.ROG_ID)
                    return
                }
            } else {
                Timber.e("Bluetooth, sdk version is < 30")
            }

            if (isMulticast) AppService.connectToPC(ConnectionManager.ConnectionType.ROG_ID) else AppService.connectToPC(
                ConnectionManager.ConnectionType.BT
            )
        }
    }

    /**
     * Navigation must happen on the main thread; wrapping it lets connection callbacks from other
     * threads call this.
     */
    private fun showErrorFragment() {
        runOnUiThread { navController.navigate(R.id.nav_errorDialogFragment) }
    }

    fun addLoginListener(listener: LoginListener) {
        openIDLoginManager.addLoginListener(listener)
    }

    fun removeLoginListener(listener: LoginListener) {
        openIDLoginManager.removeLoginListener(listener)
    }

    fun loginByOpenId(loginType: LoginType) {

        when (loginType) {
            LoginType.FACEBOOK -> openIDLoginManager.loginByFacebook()
            LoginType.GOOGLE -> openIDLoginManager.loginByGoogle()
            else -> {
                TODO("Not implement")
            }
        }
    }

    /**
     * activeNetworkInfo is null when there is no default network, which yields false.
     */
    fun isNetworkEnabled(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected)
    }

    /**
     * True when at least one transport is usable: an enabled Bluetooth adapter or a connected
     * network; a device without an adapter relies on the network alone.
     */
    fun isConnectionDeviceExist(): Boolean {
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return manager.adapter?.isEnabled == true || isNetworkEnabled()
    }

    /**
     * The toolbar view sits inside the coordinator layout whose id is app_toolbar, so the lookup
     * goes through that container.
     */
    override fun getToolbar(): Toolbar = (findViewById<CoordinatorLayout>(R.id.app_toolbar)).findViewById(com.teltario.librogbase.R.id.toolbar)

    override fun getDrawerLayout(): DrawerLayout {
        return findViewById(R.id.drawer_layout)
    }

    override fun getNavView(): NavigationView {
        return findViewById(R.id.nav_view)
    }

    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(R.id.app_toolbar)

    /**
     * Finishing after starting the control screen keeps this activity out of the back stack once
     * connected.
     */
    override fun onConnected() {
        Timber.d("onConnected")
        runOnUiThread {
            startActivity(Intent(this, ROGControlActivity::class.java))
            finish()
        }
    }

    override fun onDisconnected() {
        Timber.d("onDeviceDisconnected")
    }

    /**
     * Launched with SELECT_DEVICE_REQUEST_CODE so the chooser's outcome arrives in
     * onActivityResult's first branch.
     */
    override fun onBtDeviceFound(chooserLauncher: IntentSender) {
        Timber.d("onBtDeviceFound")
        startIntentSenderForResult(
            chooserLauncher,
            SELECT_DEVICE_REQUEST_CODE,
            null,
            0,
            0,
            0
        )
    }

    override fun onConnectingError() {
        Timber.e("onConnectingError")
        showErrorFragment()
    }

    override fun onConnectionLost() {
        Timber.e("onConnectionLost")
        // Same navigation as showErrorFragment, done on the main thread.
        runOnUiThread { navController.navigate(R.id.nav_errorDialogFragment) }
    }

    override fun onBackPressed() {
        // The base activity handles the press first, then AppService is notified.
        super.onBackPressed()
        AppService.onBackPressed()
    }

    companion object {
        // Request code of the companion device chooser
        private const val SELECT_DEVICE_REQUEST_CODE = 402
    }
}

/*
 * Hosts the remote-control screen for a connected PC, swapping four feature fragments and an error
 * fragment in one container as the user taps the bottom navigation bar. It keeps its own record of
 * pushed fragment ids alongside the fragment manager's back stack, so Back can re-check the
 * matching tab. While the activity is resumed, it listens to AppService for connection changes.
 * Losing the connection shows the error fragment, and a disconnect returns to ConnectionActivity.
 * freeUpMemory sends a command and plays a short progress animation over the screen.
 */
package com.teltario.rog.librogcore.ui.control

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.connection.Commands
import com.teltario.rog.librogcore.connection.ConnectionInfo
import com.teltario.rog.librogcore.connection.ConnectionListener
import com.teltario.rog.librogcore.databinding.ActivityRogControlBinding
import com.teltario.rog.librogcore.old.TickerProgress
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.conn.ConnectionActivity
import com.teltario.rog.librogcore.ui.conn.error.ErrorDialogFragment
import com.teltario.rog.librogcore.ui.control.appconfig.AppConfigFragment
import com.teltario.rog.librogcore.ui.control.monitor.MonitorFragment
import com.teltario.rog.librogcore.ui.control.power.PowerModeFragment
import com.teltario.rog.librogcore.ui.control.systemconfig.SystemConfigFragment
import com.teltario.rog.librogcore.ui.user.ROGBaseDrawerActivity
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint(ROGBaseDrawerActivity::class)
class ROGControlActivity : Hilt_ROGControlActivity(), NavigationBarView.OnItemSelectedListener,
    ConnectionListener {

    internal lateinit var binding: ActivityRogControlBinding
    /**
     * Counts fragments pushed by transactionFragment and not yet popped by onBackPressed; it
     * decides whether Back pops a fragment or closes the activity.
     */
    private var fragmentStackCount = 0
    /**
     * Drives the booster overlay. It is created in onCreate and used by freeUpMemory.
     */
    internal var tickerProgress: TickerProgress? = null

    companion object {
        /**
         * Key for the error fragment in fragmentMap; it is never a menu item id.
         */
        private val TAG_ERROR_FRAGMENT = 400
    }

    /**
     * Ids of the pushed fragments in push order; the last entry is the fragment currently on top.
     */
    private val fragmentQueue = ArrayList<Int>()
    /**
     * Each key maps to a single fragment instance that is reused on every switch to that tab.
     * initView and onConnected may replace the map with one that has no system-config entry.
     */
    private var fragmentMap: Map<Int, Fragment> = mapOf(
        R.id.nav_powerMode to PowerModeFragment(),
        R.id.nav_monitor to MonitorFragment(),
        R.id.nav_sysConfig to SystemConfigFragment(),
        R.id.nav_appConfig to AppConfigFragment(),
        TAG_ERROR_FRAGMENT to ErrorDialogFragment(),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRogControlBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // init boost progress
        val fbWrapper = binding.progressBooster.frameBoosterWrapper
        tickerProgress = TickerProgress(fbWrapper)

        // Runs once after inflation because it reaches into the bottom bar's item views, which
        // exist only after setContentView.
        setBottomNavigationLabelAttr()
        init()
    }

    /**
     * Each base-class accessor looks its view up with findViewById on every call, rather than
     * caching it.
     */
    override fun getToolbar(): Toolbar = findViewById<CoordinatorLayout>(R.id.app_toolbar)
        .findViewById<Toolbar>(com.teltario.librogbase.R.id.toolbar)

    override fun getDrawerLayout() = findViewById<DrawerLayout>(R.id.drawer_layout)

    override fun getNavView() = findViewById<NavigationView>(R.id.nav_view)

    override fun getFeedBackButton(): ConstraintLayout =
        findViewById<ConstraintLayout>(R.id.layout_feedback)

    override fun getCoordinatorLayout(): CoordinatorLayout =
        findViewById<CoordinatorLayout>(R.id.app_toolbar)

    override fun onResume() {
        super.onResume()
        // When there is no connection, this starts the connection screen and finishes. The rest of
        // onResume still runs in this call.
        if (!AppService.isConnected()) {
            startActivity(Intent(this, ConnectionActivity::class.java))
            finish()
        }

        AppService.addConnectionListener(this)
        // Each resume pushes another power-mode entry onto the back stack, and increments
        // fragmentQueue and fragmentStackCount.
        transactionFragment(R.id.nav_powerMode, PowerModeFragment::class.java.simpleName)
        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.main_title_remote_control),
            getString(R.string.toolbar_subtitle_connect,
                AppService.getDeviceManager().getPCInfo()?.modelName))
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Recover the app bar to its original state before leaving the remote control
        setToolbarVisible(false)
        // Undoes the listener registration made in onResume.
        AppService.removeConnectionListener(this)
        AppService.cleanMonitorListener()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The disconnect item is matched by its title text, so the title and the string resource
        // must stay identical.
        if (item.title == getString(R.string.drawer_disconnect)) {
            RLog.d("onOptionsItemSelected action_disconnect")
            AppService.disconnect()
            FirebaseEventSender.rcLogout()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initView() {
        binding.navViewBot.setOnItemSelectedListener(this)
        // When the PC reports no system-config support, this hides that tab and drops its entry
        // from fragmentMap, so a request for it does nothing.
        AppService.getDeviceManager().getPCInfo()?.pcKey?.let { pcKey ->
            val systemConfigFeatureSupport = pcKey.isSystemConfigFeatureSupport
            RLog.d("isSystemConfigFeatureSupport = $systemConfigFeatureSupport")
            if (!systemConfigFeatureSupport) {
                binding.navViewBot.menu.findItem(R.id.nav_sysConfig).isVisible = false
                fragmentMap = mapOf(
                    R.id.nav_powerMode to PowerModeFragment(),
                    R.id.nav_monitor to MonitorFragment(),
                    R.id.nav_appConfig to AppConfigFragment(),
                    TAG_ERROR_FRAGMENT to ErrorDialogFragment(),
                )
            }
        }
        navView.menu.findItem(com.teltario.librogbase.R.id.nav_control).isChecked = true
    }

    /**
     * Replaces the container with the mapped fragment and adds the change to the back stack.
     * Unknown ids are ignored. The queue and counter are updated only after commit returns, so a
     * thrown exception leaves them unchanged.
     */
    private fun transactionFragment(id: Int, tag: String) {
        if (fragmentMap.containsKey(id)) {
            try {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(binding.fragmentContainer.id, fragmentMap[id]!!, tag)
                transaction.addToBackStack(null)
                transaction.commit()
                fragmentQueue.add(id)
                fragmentStackCount += 1
            } catch (e: Exception) {
                RLog.e("transactionFragment failed : $e")
            }
        }
    }


    /**
     * runOnUiThread only posts the work, so this returns before the animation ends. The launched
     * coroutine belongs to the activity's lifecycle.
     */
    suspend fun freeUpMemory() = runOnUiThread {
        lifecycleScope.launch {
            binding.progressBooster.frameBoosterWrapper.visibility = View.VISIBLE
            AppService.sendCommand(Commands().freeUpMemory())
            // step the booster progress every 20 ms, capped at 100
            var count = 0
            (count until 110).asSequence().asFlow().onEach {
                delay(20)
            }.collect {
                count++
                if (count <= 100) {
                    tickerProgress!!.setProgress(count)
                }
            }
            binding.progressBooster.frameBoosterWrapper.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // finish does not return, so the stack handling below still runs.
        if (!AppService.isConnected()) {
            finish()
        }
        // backPress if fragment stack size > 1
        if (fragmentStackCount > 1) {
            fragmentStackCount -= 1
            fragmentQueue.removeLast()
            if (fragmentQueue.size > 0) {
                // findItem returns null for the error fragment's key, so the safe call skips it
                // and leaves the tab selection unchanged.
                binding.navViewBot.menu.findItem(fragmentQueue[fragmentQueue.size - 1])?.isChecked =
                    true
            }
            super.onBackPressed()
        } else {
            fragmentStackCount = 0
            fragmentQueue.clear()
            finish()
        }
    }

    /**
     * Walks the bottom bar's child views to its BottomNavigationMenuView. For each item, labels
     * may wrap centred, to two lines when small and three when large.
     */
    private fun setBottomNavigationLabelAttr() {
        (0 until binding.navViewBot.childCount).mapNotNull { index ->
            binding.navViewBot.getChildAt(index)
        }.filterIsInstance<BottomNavigationMenuView>().forEach {
            (0 until it.childCount).mapNotNull { index ->
                it.getChildAt(index)
            }.forEach { item ->
                item.findViewById<TextView?>(com.google.android.material.R.id.navigation_bar_item_small_label_view)?.apply {
                    maxLines = 2
                    isSingleLine = false
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }
                item.findViewById<TextView?>(com.google.android.material.R.id.navigation_bar_item_large_label_view)?.apply {
                    maxLines = 3
                    isSingleLine = false
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning true below keeps the tapped item selected, even when the error fragment is
        // shown instead.
        super.onNavigationItemSelected(item)

        // With no connection, any tab tap shows the error fragment, pushed with an empty tag.
        if (!AppService.isConnected()) {
            RLog.e("transactionFragment failed, Connection is lost.")
            runOnUiThread {
                transactionFragment(TAG_ERROR_FRAGMENT, "")
            }
            return true
        }

        when (item.itemId) {
            R.id.nav_powerMode -> {
                transactionFragment(item.itemId, PowerModeFragment::class.java.simpleName)
            }
            R.id.nav_monitor -> {
                transactionFragment(item.itemId, MonitorFragment::class.java.simpleName)
            }
            // If system config was removed from fragmentMap, this call has no effect.
            R.id.nav_sysConfig -> {
                transactionFragment(item.itemId, SystemConfigFragment::class.java.simpleName)
            }
            R.id.nav_appConfig -> {
                transactionFragment(item.itemId, AppConfigFragment::class.java.simpleName)
            }
        }
        return true
    }

    override fun onConnected(connectionInfo: ConnectionInfo) {
        RLog.e("onConnected : $connectionInfo")

        // Stores the new connection details before the UI is rebuilt.
        SharedPreferencesManager.setConnectionInfo(connectionInfo)

        runOnUiThread {
            // Re-applies the same feature check as initView, because the reconnected PC may
            // differ. It then pushes the power-mode fragment again.
            AppService.getDeviceManager().getPCInfo()?.pcKey?.let { pcKey ->
                val systemConfigFeatureSupport = pcKey.isSystemConfigFeatureSupport
                RLog.d("isSystemConfigFeatureSupport = $systemConfigFeatureSupport")
                if (!systemConfigFeatureSupport) {
                    binding.navViewBot.menu.findItem(R.id.nav_sysConfig).isVisible = false
                    fragmentMap = mapOf(
                        R.id.nav_powerMode to PowerModeFragment(),
                        R.id.nav_monitor to MonitorFragment(),
                        R.id.nav_appConfig to AppConfigFragment(),
                        TAG_ERROR_FRAGMENT to ErrorDialogFragment(),
                    )
                }
            }
            transactionFragment(R.id.nav_powerMode, PowerModeFragment::class.java.simpleName)
        }
    }

    override fun onDisconnected() {
        RLog.e("onDisconnected")

        // Returns to the connection screen and closes this one, with no back stack handling.
        startActivity(Intent(this, ConnectionActivity::class.java))
        finish()
    }

    /**
     * This listener callback and onConnectingError only write to the log.
     */
    override fun onBtDeviceFound(chooserLauncher: IntentSender) {
        RLog.e("onBtDeviceFound")
    }

    override fun onConnectingError() {
        RLog.e("onConnectingError")
    }

    override fun onConnectionLost() {
        // Fragment transactions must run on the main thread, so the error fragment is pushed
        // through runOnUiThread.
        runOnUiThread {
            transactionFragment(TAG_ERROR_FRAGMENT, "")
        }
    }
}

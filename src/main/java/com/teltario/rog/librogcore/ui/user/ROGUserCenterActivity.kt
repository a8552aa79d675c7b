/*
 * Routes a signed-in user to the right user-center screen and handles logout. Each time the
 * activity resumes, it checks AppService's login state. Users who are not logged in go to
 * ConnectionActivity, users with elite data go to ROGEliteActivity, and everyone else gets the
 * normal-user navigation graph. Logout starts from the toolbar menu: logoutAsync clears stored
 * credentials and the Facebook session, then logout resets AppService state on the UI thread and
 * returns to ConnectionActivity.
 */
package com.teltario.rog.librogcore.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.ActivityRogUsercenterBinding
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.conn.ConnectionActivity
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.facebook.login.LoginManager
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(ROGBaseDrawerActivity::class)
class ROGUserCenterActivity : Hilt_ROGUserCenterActivity() {

    @Inject
    lateinit var rogApi: RogApi
    private lateinit var binding: ActivityRogUsercenterBinding
    /**
     * Set at the end of onCreate. onResume depends on it, which works because the lifecycle always
     * runs onCreate before onResume.
     */
    private lateinit var navController: NavController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRogUsercenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        // The host fragment is looked up only after setContentView, because findNavController
        // searches the view hierarchy that was just attached.
        navController = findNavController(R.id.nav_host_fragment_content_usercenter)
    }

    override fun onResume() {
        super.onResume()
        // The branches are checked in order, so a logged-out user is redirected before the elite
        // check runs.
        when {
            AppService.isLoggedIn().not() -> {
                startActivity(Intent(this, ConnectionActivity::class.java)
                    .putExtra(Const.EXTRA_ROGIDLOGIN, true))
                finish()
            }
            (AppService.getAsusReturnData() != null &&
                    AppService.eliteUserProfile != null) -> {
                RLog.d("Login user is elite member")
                startActivity(Intent(this, ROGEliteActivity::class.java))
                finish()
            }
            else -> {
                RLog.d("Login user not elite member")
                // The graph is inflated again on every resume with the start destination
                // overridden. setGraph replaces any existing graph and back stack.
                navController.navInflater.inflate(R.xml.nav_graph).run {
                    setStartDestination(R.id.nav_normalUserFragment)
                    navController.setGraph(this, null)
                }
            }
        }
        // This runs in every branch, including after finish(), so the drawer always marks the
        // profile entry.
        navView.menu.findItem(com.teltario.librogbase.R.id.nav_profile).isChecked = true
        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.main_title_ucer_center))
    }

    /**
     * The toolbar is searched inside the same CoordinatorLayout that getCoordinatorLayout returns.
     */
    override fun getToolbar(): Toolbar = findViewById<CoordinatorLayout>(R.id.app_toolbar)
        .findViewById(com.teltario.librogbase.R.id.toolbar)

    override fun getDrawerLayout(): DrawerLayout = findViewById(R.id.drawer_layout)

    override fun getNavView(): NavigationView = findViewById(R.id.nav_view)

    override fun getFeedBackButton(): ConstraintLayout = findViewById(R.id.layout_feedback)

    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(R.id.app_toolbar)

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Runs on the IO dispatcher so the network and storage cleanup stays off the main
            // thread.
            R.id.toolbar_logout -> lifecycleScope.launch(Dispatchers.IO) { logout() }
        }
        // Returns false even when the logout item is handled.
        return false
    }

    override fun onBackPressed() {
        // The super call is skipped, so the default back handling never runs and AppService
        // decides what Back does.
        AppService.onBackPressed()
    }

    private suspend fun logout() {
        // logoutAsync yields true whenever its block completes, so this branch runs unless the
        // cleanup throws.
        val logouted = logoutAsync().await()
        if (logouted) {
            FirebaseEventSender.ucLogout()
            rogApi.cleanAll()
            // This coroutine runs on IO, so state resets and starting the activity are posted to
            // the main thread.
            runOnUiThread {
                AppService.setLoginState(false)
                AppService.setAsusReturnData(null)
                AppService.eliteUserProfile = null
                AppService.setEliteUserProfileForAC(null)
                startActivity(Intent(this, ConnectionActivity::class.java)
                    .putExtra(Const.EXTRA_ROGIDLOGIN, true))
                finish()
            }
        }
    }

    /**
     * Runs in lifecycleScope, so the cleanup is cancelled if the activity is destroyed first.
     */
    private fun logoutAsync() = lifecycleScope.async {
        withContext(Dispatchers.Default) {
            rogApi.cleanAll()
            SharedPreferencesManager.remove(SharedPreferencesManager.KEY_TICKET)
            LoginManager.getInstance().logOut()
            true
        }
    }
}

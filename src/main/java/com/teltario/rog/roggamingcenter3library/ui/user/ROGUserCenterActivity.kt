/*
 * Routes a signed-in user to the right profile screen and handles logout from the toolbar.
 * onCreate inflates the layout and looks up the NavController, which onResume uses later. On each
 * resume, the code checks shared AppService state. Logged-out users go to ConnectionActivity and
 * elite members go to ROGEliteActivity. Everyone else gets a nav graph that starts at the
 * normal-user fragment. Logout clears API and Facebook sessions off the main thread, then resets
 * the AppService login fields on the UI thread before returning to ConnectionActivity.
 */
package com.teltario.rog.roggamingcenter3library.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.teltario.librogbase.ROGBaseActivity
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.api.ApiManager
import com.teltario.rog.roggamingcenter3library.databinding.ActivityRogUsercenterBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.ui.conn.ConnectionActivity
import com.facebook.login.LoginManager
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ROGUserCenterActivity: ROGBaseActivity() {

    private lateinit var binding: ActivityRogUsercenterBinding
    private lateinit var navController: NavController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRogUsercenterBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        init()

        // The lookup needs the content view set above, and it must run here because onResume reads
        // this lateinit field after onCreate.
        navController = findNavController(R.id.nav_host_fragment_content_usercenter)
    }

    override fun onResume() {
        super.onResume()

        // finish() does not end this method, so after either redirect branch the drawer and
        // toolbar lines at the bottom still run on the finishing activity.
        if (!AppService.isLoggedIn) {
            val intent = Intent(this, ConnectionActivity::class.java)
            intent.putExtra("EXTRA_ROGIDLOGIN", true)
            startActivity(intent)

            //kill UserCenter
            finish()

        }
        // Elite members get their own screen
        else if (AppService.asusReturnData != null && AppService.eliteUserProfile != null) {

            Timber.d("Login user is elite member")
            val elite = Intent(this, ROGEliteActivity::class.java)
            startActivity(elite)

            //kill UserCenter
            finish()

        }
        else {
            Timber.d("Login user not elite member")

            // The graph is rebuilt and set on every resume, so the start destination is always
            // forced to nav_normalUserFragment, whatever start the graph itself declares.
            val graph = navController.navInflater.inflate(R.navigation.nav_graph)
            graph.setStartDestination(R.id.nav_normalUserFragment)
            navController.setGraph(graph, null)
        }

        getNavView().menu.findItem(com.teltario.librogbase.R.id.nav_profile).isChecked = true
        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.main_title_ucer_center))
    }

    override fun getToolbar(): Toolbar {
        // The toolbar is looked up inside the app_toolbar CoordinatorLayout, the same view
        // getCoordinatorLayout returns.
        return (findViewById<View>(R.id.app_toolbar) as CoordinatorLayout)
            .findViewById<View>(com.teltario.librogbase.R.id.toolbar) as Toolbar
    }

    override fun getDrawerLayout(): DrawerLayout {
        return findViewById<View>(R.id.drawer_layout) as DrawerLayout
    }

    override fun getNavView(): NavigationView {
        return findViewById<View>(R.id.nav_view) as NavigationView
    }

    override fun getCoordinatorLayout(): CoordinatorLayout {
        return findViewById<View>(R.id.app_toolbar) as CoordinatorLayout
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_logout -> {
                // launch returns at once, so logout finishes asynchronously after this method has
                // already returned.
                lifecycleScope.launch(Dispatchers.IO) {
                    logout()
                }
            }
        }
        // The method returns false even after starting a logout, so the selection is never
        // reported as consumed.
        return false
    }

    override fun onBackPressed() {
        // Back handling goes entirely to AppService, and super is not called.
        AppService.onBackPressed()
    }

    private suspend fun logout() {

        val deferred = logoutAsync()
        // await suspends until the cleanup finishes, and its result is true whenever the cleanup
        // completes normally.
        val finish = deferred.await()

        if(finish){
            // The logout coroutine runs on IO, so the shared state and the activity switch are
            // done on the main thread.
            runOnUiThread {
                AppService.loginState = false
                AppService.asusReturnData = null
                AppService.eliteUserProfile = null
                AppService.eliteUserProfileForAC = null

                val intent = Intent(this, ConnectionActivity::class.java)
                intent.putExtra("EXTRA_ROGIDLOGIN", true)
                startActivity(intent)

                //kill UserCenter
                finish()

            }
        }
    }


    private fun logoutAsync(): Deferred<Boolean> {

        return lifecycleScope.async {
            // async inherits lifecycleScope's main dispatcher, and switching to Default keeps the
            // session cleanup off the UI thread.
            withContext(Dispatchers.Default) {
                ApiManager.cleanAll()
                LoginManager.getInstance().logOut()
                true
            }
        }
    }
}

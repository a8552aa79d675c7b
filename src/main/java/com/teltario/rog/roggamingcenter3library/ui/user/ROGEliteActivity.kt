/*
 * Shows the user center as three swipeable pages (profile, activities, reward) with matching tabs,
 * inside the base activity's drawer-and-toolbar frame, and offers a toolbar logout. onCreate
 * inflates the layout, runs the base init() and builds the ViewPager2 pages. onResume checks the
 * login state held in AppService each time the screen returns. It sends a logged-out user to
 * ConnectionActivity, and it closes the screen when the elite data is missing. Logout runs off the
 * main thread: logoutAsync clears the API state and the Facebook login, then logout resets the
 * AppService login fields on the UI thread and reopens ConnectionActivity.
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.teltario.librogbase.ROGBaseActivity
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.api.ApiManager
import com.teltario.rog.roggamingcenter3library.databinding.ActivityRogEliteBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.ui.conn.ConnectionActivity
import com.teltario.rog.roggamingcenter3library.ui.user.elite.EliteActivitiesFragment
import com.teltario.rog.roggamingcenter3library.ui.user.elite.EliteRewardFragment
import com.teltario.rog.roggamingcenter3library.ui.user.elite.EliteUserFragment
import com.facebook.login.LoginManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class ROGEliteActivity : ROGBaseActivity() {
    private lateinit var binding: ActivityRogEliteBinding

    /**
     * The adapter reads its page count and pages by position from this list, so its order must
     * match pageTitles.
     */
    var fragmentList: ArrayList<Fragment>
    /**
     * Tab labels indexed by page position, one for each entry in fragmentList. If there are more
     * pages than titles, pageTitles[position] throws out of bounds.
     */
    private val pageTitles = intArrayOf(
        R.string.user_center_title_profile,
        R.string.user_center_title_activity,
        R.string.user_center_title_reward
    )

    init {
        // Starts empty so the property is non-null before initViewPager fills it.
        this.fragmentList = arrayListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRogEliteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        initViewPager()
    }

    override fun onResume() {
        super.onResume()

        // This check runs on every resume, so a session that ended while the screen was in the
        // background redirects here.
        if (!AppService.isLoggedIn()) {
            val intent = Intent(this, ConnectionActivity::class.java)
            intent.putExtra("EXTRA_ROGIDLOGIN", true)
            startActivity(intent)
            finish()
        } else {
            // The user is logged in but one of the two elite fields is null, so the screen closes
            // without a redirect.
            if (AppService.asusReturnData == null || AppService.eliteUserProfile == null) {
                Timber.e("Login user not elite member")
                finish()
            }
        }
        // finish() does not return early, so these toolbar and drawer updates still run on a
        // screen that is closing.
        getNavView().menu.findItem(com.teltario.librogbase.R.id.nav_profile).isChecked = true
        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.main_title_ucer_center))
    }

    override fun getToolbar(): Toolbar {
        return findViewById<CoordinatorLayout>(R.id.app_toolbar)
            .findViewById<View>(com.teltario.librogbase.R.id.toolbar) as Toolbar
    }

    override fun getDrawerLayout(): DrawerLayout {
        return findViewById<DrawerLayout>(R.id.drawer_layout)
    }

    override fun getNavView(): NavigationView {
        return findViewById<NavigationView>(R.id.nav_view)
    }

    override fun getCoordinatorLayout(): CoordinatorLayout {
        return findViewById<CoordinatorLayout>(R.id.app_toolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        // Returning true makes the inflated toolbar_menu, including logout, visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_logout -> {
                // Launched on IO because logout suspends while it waits for logoutAsync. The menu
                // handler itself returns at once.
                lifecycleScope.launch(Dispatchers.IO) {
                    logout()
                }
            }
        }
        return false
    }

    private fun initViewPager() {
        binding.viewpagerEliteUser.let { viewPager ->
            fragmentList = arrayListOf(
                EliteUserFragment.newInstance(),
                EliteActivitiesFragment.newInstance(),
                EliteRewardFragment.newInstance()
            )

            // FragmentStateAdapter(this) ties the pages to this activity's fragment manager and
            // lifecycle.
            viewPager.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    return fragmentList.size
                }

                override fun createFragment(position: Int): Fragment {
                    Timber.d("createFragment = $position / ${fragmentList.size}")
                    // Positions 0, 1 and 2 return the user, activities and reward fragments, in
                    // list order.
                    return fragmentList[position]
                }
            }

            // Opens on the profile page.
            viewPager.currentItem = 0
        }

        // attach() links tabs to pages, so the tab count follows the adapter's getItemCount and
        // tapping a tab switches the page.
        binding.tapLayout.let { tapLayout ->
            TabLayoutMediator(tapLayout, binding.viewpagerEliteUser) { tab, position ->
                tab.setText(pageTitles[position])
            }.attach()
        }
    }

    private suspend fun logout() {
        // takeIf passes on only a true status. A false result skips the whole clean-up block and
        // leaves the user on this screen.
        logoutAsync().await().takeIf { status ->
            status
        }?.also {
            // The AppService updates and the activity start are moved to the UI thread because
            // logout runs on an IO coroutine.
            runOnUiThread {
                AppService.loginState = false
                // clean up the previous data
                AppService.asusReturnData = null
                AppService.eliteUserProfile = null
                AppService.eliteUserProfileForAC = null

                // Sets the same extra that onResume sets, so a manual logout and an expired
                // session open ConnectionActivity the same way.
                val intent = Intent(this, ConnectionActivity::class.java)
                intent.putExtra("EXTRA_ROGIDLOGIN", true)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun logoutAsync(): Deferred<Boolean> = lifecycleScope.async {
        // Both clear calls run on the Default dispatcher. The Deferred resolves to true once both
        // have returned.
        withContext(Dispatchers.Default) {
            ApiManager.cleanAll()
            LoginManager.getInstance().logOut()
            true
        }
    }
}

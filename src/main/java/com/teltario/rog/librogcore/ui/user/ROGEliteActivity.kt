/*
 * Shows a three-page elite member center inside a navigation-drawer activity, with each page a
 * fragment in a ViewPager2 whose tabs are labelled from pageTitles and send an analytics event
 * when selected. onCreate inflates the binding and builds the pager. onResume sends away a user
 * who is not logged in or has no elite data, then marks the profile menu item and sets the
 * toolbar. Picking the logout menu item clears stored credentials in a background coroutine,
 * resets the login state held in AppService, and returns to the connection screen.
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.ActivityRogEliteBinding
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.conn.ConnectionActivity
import com.teltario.rog.librogcore.ui.user.elite.EliteActivitiesFragment
import com.teltario.rog.librogcore.ui.user.elite.EliteRewardFragment
import com.teltario.rog.librogcore.ui.user.elite.EliteUserFragment
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.facebook.login.LoginManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt generates Hilt_ROGEliteActivity as a subclass of ROGBaseDrawerActivity, and this class
 * extends it so that rogApi is injected during super.onCreate.
 */
@AndroidEntryPoint(ROGBaseDrawerActivity::class)
class ROGEliteActivity : Hilt_ROGEliteActivity() {

    private lateinit var binding: ActivityRogEliteBinding

    @Inject
    lateinit var rogApi: RogApi

    /**
     * Replaced in initViewPager. The adapter reads this list on every call, so its size and order
     * decide the pages.
     */
    var fragmentList = ArrayList<Fragment>()

    /**
     * Must follow fragmentList order, because TabLayoutMediator indexes this array by page
     * position. A fourth fragment with no fourth title would throw IndexOutOfBoundsException.
     */
    private val pageTitles = intArrayOf(
        R.string.user_center_title_profile,
        R.string.user_center_title_activity,
        R.string.user_center_title_reward
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRogEliteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        init()
        initViewPager()

    }

    override fun onResume() {
        super.onResume()

        // This check runs on every return to the foreground, so a logout made elsewhere is caught
        // here. finish() does not stop the method, so the menu and toolbar lines below still run.
        if (!AppService.isLoggedIn()) {
            startActivity(Intent(this, ConnectionActivity::class.java).apply {
                putExtra(Const.EXTRA_ROGIDLOGIN, true)
            })

            finish()
        } else if (AppService.getAsusReturnData() == null || AppService.eliteUserProfile == null) {
            RLog.e("Login user not elite member")
            finish()
        }
        navView.menu.findItem(com.teltario.librogbase.R.id.nav_profile).isChecked = true
        setToolbarVisible(true)

        val title = getString(R.string.main_title_ucer_center)
        setToolbarTitle(title)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the tab listener added in initViewPager.
        binding.tapLayout.clearOnTabSelectedListeners()
    }

    override fun getToolbar(): Toolbar {
        // The toolbar sits inside the same coordinator view that getCoordinatorLayout returns.
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.app_toolbar)
        return coordinatorLayout.findViewById(com.teltario.librogbase.R.id.toolbar)
    }

    override fun getDrawerLayout(): DrawerLayout {
        return findViewById(R.id.drawer_layout)
    }

    override fun getNavView(): NavigationView {
        return findViewById(R.id.nav_view)
    }

    override fun getFeedBackButton(): ConstraintLayout {
        return findViewById(R.id.layout_feedback)
    }

    override fun getCoordinatorLayout(): CoordinatorLayout {
        return findViewById(R.id.app_toolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return true
    }

    /**
     * Always returns false, so the item is not reported as consumed. Logout finishes later in the
     * coroutine.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.toolbar_logout) {
            lifecycleScope.launch(Dispatchers.IO) {
                logout()
            }
        }


        return false
    }

    private fun initViewPager() {
        val viewPager2 = binding.viewpagerEliteUser
        fragmentList = arrayListOf(
            EliteUserFragment.newInstance(),
            EliteActivitiesFragment.newInstance(),
            EliteRewardFragment.newInstance()
        )
        // createFragment returns the instance already built for that position rather than making a
        // new one.
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragmentList.size

            override fun createFragment(position: Int): Fragment = fragmentList[position]
        }

        binding.tapLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions follow fragmentList order, for example 1 is the activities page. A
                // null tab sends no event.
                when (tab?.position){
                    0 -> FirebaseEventSender.ucProfile()
                    1 -> FirebaseEventSender.ucActivity()
                    2 -> FirebaseEventSender.ucReward()
                }
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        viewPager2.setCurrentItem(0)
        val tapLayout = binding.tapLayout
        // attach() makes one tab per adapter item, three here, each titled from pageTitles.
        TabLayoutMediator(tapLayout, viewPager2) { tab, position ->
            tab.setText(pageTitles[position])
        }.attach()
    }

    private suspend fun logout() {
        // logoutAsync yields true unless it throws, so this branch runs once cleanup has finished.
        // If lifecycleScope is cancelled, await throws and nothing below runs.
        val result = logoutAsync().await()
        if (result) {
            FirebaseEventSender.ucLogout()
            rogApi.cleanAll()
            // The coroutine runs on IO, so the state reset and navigation are posted to the main
            // thread.
            runOnUiThread {
                AppService.setLoginState(false)
                AppService.setAsusReturnData(null)
                AppService.eliteUserProfile = null
                AppService.setEliteUserProfileForAC(null)
                startActivity(Intent(this, ConnectionActivity::class.java).apply {
                    putExtra(Const.EXTRA_ROGIDLOGIN, true)
                })

                finish()
            }
        }
    }

    private fun logoutAsync(): Deferred<Boolean> {
        return lifecycleScope.async {
            // Clears the API state, the stored ticket and the Facebook login session on the
            // Default dispatcher.
            withContext(Dispatchers.Default) {
                rogApi.cleanAll()
                SharedPreferencesManager.remove(SharedPreferencesManager.KEY_TICKET)
                // log out of Facebook
                LoginManager.getInstance().logOut()
                true
            }
        }
    }
}

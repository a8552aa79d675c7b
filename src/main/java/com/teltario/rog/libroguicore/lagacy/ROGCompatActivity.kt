/*
 * Builds a base activity that renders a Compose top app bar and a navigation drawer into views
 * that subclasses supply. Subclasses provide sideBarView, drawerLayout and topBarView. init fills
 * the drawer, and setTopAppBar fills the top bar and registers a one-shot back callback. The bar's
 * openSideBar callback opens the drawer. Drawer entries close it, then start the class named by
 * activityFullName through reflection, passing a NAV_EXTRA page id. RogViewState is shared state:
 * back presses and drawer clicks write isBackpressInDevicepage, and the highlighted entry is read
 * from pagePrimary.
 */
package com.teltario.rog.libroguicore.lagacy

import android.content.Intent
import android.util.Log
import android.view.Gravity
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.drawerlayout.widget.DrawerLayout
import com.teltario.rog.librogfirebase.BuildConfig
import com.teltario.rog.librogfirebase.FirebaseManager
import com.teltario.rog.librogfirebase.event.GAEvents
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ROGBaseApplication
import com.teltario.rog.libroguicore.ext.RogViewState
import com.teltario.rog.libroguicore.ui.NavConfig
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarDropDown
import com.teltario.rog.libroguicore.ui.control.drawer.ROGDrawerButton
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

/**
 * Subclasses must have their views ready before calling init or setTopAppBar, because both methods
 * only set Compose content on the views returned here.
 */
abstract class ROGCompatActivity : AppCompatActivity() {
    /**
     * Non-null and required: init writes the drawer content into it unconditionally.
     */
    abstract val sideBarView: ComposeView

    /**
     * May be null; openSideBar and hideSideBar then do nothing to any drawer, although openSideBar
     * still sends its click event.
     */
    abstract val drawerLayout: DrawerLayout?

    abstract val topBarView: ComposeView?

    private var activityFullName: String = "com.teltario.rog.roggamingcenter3.MainActivity"

    /**
     * Kept for setMainActivityName: the side bar entries carry no device action, so they and the
     * settings button all use activityFullName.
     */
    private var deviceActivityFullName: String = "com.teltario.armourycrate.headsetlib.PeripheralActivity"

    /**
     * Each argument defaults to null, and which of them are non-null picks the bar layout in the
     * when below. The back callback is registered even when topBarView is null.
     */
    fun setTopAppBar(
      title: String? = null,
      subTitle: String? = null,
      actionIconId: Int? = null,
      actionDescription: String? = null,
      onActionClicked: OnActionButtonClickedListener? = null,
      menuItemList: List<String>? = null,
      onMenuItemSelected: OnMenuItemSelectedListener? = null
    ) {
        // A new callback is added on every call to setTopAppBar, so calling it twice leaves two
        // callbacks. On one back press, each runs in turn, newest first, because each
        // re-dispatches to the next.
        onBackPressedDispatcher.addCallback {
            Log.d(this::class.java.simpleName, "onBackPressed")
            // Marks the back press for other code that reads RogViewState; drawer navigation
            // resets this flag to false.
            RogViewState.isBackpressInDevicepage = true
            // The callback must remove itself before re-dispatching; otherwise onBackPressed would
            // call this same callback again and recurse.
            remove()
            // With this callback gone, the press goes to the next registered callback or to the
            // default behaviour.
            onBackPressedDispatcher.onBackPressed()
        }

        topBarView?.let { ctb ->
            ctb.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // DisposeOnViewTreeLifecycleDestroyed keeps the bar's composition alive across detach
            // and reattach, and disposes it only when the view tree's lifecycle owner is
            // destroyed.
            ctb.setContent {
                ArmouryCrateAndroidTheme {
                    Column(
                      modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .background(ROGColorScheme.BG70),
                      verticalArrangement = Arrangement.Top,
                      horizontalAlignment = Alignment.Start
                    ) {
                        // Branches are tried in order. For example, an icon with a description and
                        // a list gives the dropdown; an icon with a description but no list gives
                        // a plain icon; a description alone gives text; an icon without a
                        // description falls through to the bare bar, and the icon is not shown.
                        when {
                            // actionDescription must be non-null to reach this branch, but the
                            // dropdown icon's contentDescription is still null.
                            actionIconId != null && actionDescription != null && menuItemList != null -> {
                                ROGTopAppBar(
                                  title,
                                  subTitle,
                                  openSideBar = {
                                      openSideBar()
                                  },
                                  content = {
                                      ROGTopBarDropDown(
                                        menuIcon = {
                                            Icon(
                                              painter = painterResource(id = actionIconId),
                                              contentDescription = null,
                                              tint = ROGColorScheme.controlPrimary
                                            )
                                        },
                                        menuItems = {
                                            for (i in menuItemList) {
                                                // Each string is both the label and the value passed
                                                // to onMenuItemSelected; a null listener makes the
                                                // click do nothing.
                                                DropdownMenuItem(
                                                  text = { Text(i) },
                                                  onClick = { onMenuItemSelected?.onSelected(i) },
                                                  leadingIcon = {}
                                                )
                                            }
                                        }
                                      )
                                  },
                                  onBackButtonClick = {
                                      onActionClicked?.onClicked()
                                  },
                                )
                            }

                            // The icon is shown with actionDescription as its accessibility
                            // description, and its click goes through onBackButtonClick to
                            // onActionClicked.
                            actionIconId != null && actionDescription != null -> {
                                ROGTopAppBar(
                                  title,
                                  subTitle,
                                  openSideBar = {
                                      openSideBar()
                                  },
                                  content = {
                                      Icon(
                                        painter = painterResource(id = actionIconId),
                                        contentDescription = actionDescription,
                                        tint = ROGColorScheme.controlPrimary
                                      )
                                  },
                                  onBackButtonClick = {
                                      onActionClicked?.onClicked()
                                  },
                                )
                            }

                            // Shows actionDescription as text; actionIconId is null in this
                            // branch, since any non-null icon would have matched an earlier
                            // branch.
                            actionDescription != null -> {
                                ROGTopAppBar(
                                  title,
                                  subTitle,
                                  openSideBar = {
                                      openSideBar()
                                  },
                                  content = {
                                      Text(text = actionDescription)
                                  },
                                  onBackButtonClick = {
                                      onActionClicked?.onClicked()
                                  },
                                )
                            }

                            else -> {
                                // Without an action, no onBackButtonClick is passed, so
                                // onActionClicked is never invoked in this layout.
                                ROGTopAppBar(
                                  title,
                                  subTitle,
                                  openSideBar = {
                                      openSideBar()
                                  },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Must be called after sideBarView is available; the drawer items read
     * RogViewState.pagePrimary only while they compose.
     */
    fun init() {
        sideBarView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        sideBarView.setContent {
            // LocalContext is captured here so the click handlers below can build Intents from it.
            ArmouryCrateAndroidTheme {
                val context = LocalContext.current
                // requiredWidth fixes the drawer at 304dp even if the parent offers a narrower or
                // wider width.
                Column(
                  modifier = Modifier
                    .requiredWidth(304.dp)
                    .fillMaxHeight()
                    .background(ROGColorScheme.BG70),
                  verticalArrangement = Arrangement.Top,
                  horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(30.dp))
                    Spacer(modifier = Modifier.height(30.dp))
                    // The header drawable is chosen from ROGColorScheme.isDark() when this
                    // composes, giving a dark or a light variant.
                    Image(
                      painter = painterResource(if (ROGColorScheme.isDark()) R.drawable.ac_mobile_sidebar_header_d else R.drawable.ac_mobile_sidebar_header_l),
                      contentDescription = "",
                      modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(25.dp))
                    Row(
                      modifier = Modifier
                        .padding(5.dp)
                        .fillMaxWidth(),
                      horizontalArrangement = Arrangement.Center,
                      verticalAlignment = Alignment.Top
                    ) {
                        // focusable(false) keeps the decorative divider out of the focus order.
                        Icon(
                          painter = painterResource(R.drawable.ac_sidebar_divider),
                          contentDescription = "",
                          modifier = Modifier.focusable(false),
                          tint = ROGColorScheme.controlPrimary
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    LazyColumn {
                        // Each NavConfig entry is destructured into a page id and its nav data;
                        // the item whose page equals RogViewState.pagePrimary is drawn as
                        // selected.
                        items(NavConfig.get().toList()) { (page, nav) ->
                            if (nav.stringId != -1) {
                                // Entries without a name are skipped. Item click order: close the
                                // drawer, then stop for the NULL page. Otherwise open
                                // activityFullName with the page as NAV_EXTRA, then finish this
                                // activity. Class.forName throws
                                // if the name does not resolve to a class.
                                ROGDrawerButton(
                                  title = stringResource(id = nav.stringId),
                                  isSelected = RogViewState.pagePrimary == page,
                                  iconId = nav.iconId,
                                  modifier = Modifier.height(64.dp).fillMaxWidth(),
                                  onClick = {
                                      hideSideBar()
                                      if (page == NavConfig.Pages.NULL.`val`) {
                                          // The NULL page only closes the drawer. No activity is
                                          // started and this one stays open.
                                          return@ROGDrawerButton
                                      }

                                      RogViewState.isBackpressInDevicepage = false
                                      val intent = Intent(context, Class.forName(activityFullName))
                                      intent.putExtra("NAV_EXTRA", page)
                                      context.startActivity(intent)
                                      finish()
                                  },
                                )
                            }
                        }
                    }

                    // weight(1f) gives this spacer the height left in the Column, which pushes the
                    // settings and feedback buttons toward the bottom of the drawer.
                    Spacer(modifier = Modifier.weight(1f))

                    // Unlike the list entries, this button does not finish the current activity.
                    // It adds FLAG_ACTIVITY_NEW_TASK and calls the activity's own startActivity
                    // with the SETTINGS page id. Class.forName throws here too if activityFullName
                    // does not resolve.
                    ROGDrawerButton(
                      modifier = Modifier
                        .height(64.dp)
                        .fillMaxWidth(),
                      title = stringResource(id = R.string.settings),
                      isSelected = false,
                      iconId = R.drawable.ac_common_settings,
                      onClick = {
                          Log.d(this@Column::class.java.simpleName, "About clicked")
                          val intent = Intent(context, Class.forName(activityFullName))
                          intent.putExtra("NAV_EXTRA", NavConfig.Pages.SETTINGS.`val`)
                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                          hideSideBar()
                          startActivity(intent)
                      }
                    )

                    // Closes the drawer, then hands control to the application. The cast throws
                    // ClassCastException if the application is not a ROGBaseApplication.
                    ROGDrawerButton(
                      modifier = Modifier
                        .height(64.dp)
                        .fillMaxWidth(),
                      title = stringResource(id = R.string.feedback_hub),
                      isSelected = false,
                      iconId = R.drawable.ac_function_feedback_n,
                      onClick = {
                          Log.d(this@Column::class.java.simpleName, "Feedback hub clicked")
                          hideSideBar()
                          (application as ROGBaseApplication).onShowFeedBackHubBottomNavigation()
                      }
                    )
                    Spacer(modifier = Modifier.height(40.dp))
                }
            }
        }
    }

    // Only debug builds may redirect the navigation targets.
    fun setMainActivityName(activityFullName: String, deviceActivityFullName: String){
        // DEBUG is read from the BuildConfig imported from the librogfirebase package. When it is
        // false, the call leaves both default names in place.
        if(BuildConfig.DEBUG){
            this.activityFullName = activityFullName
            this.deviceActivityFullName = deviceActivityFullName
        }
    }

    /**
     * Runs on every resume, so the application always holds the fragment manager of the activity
     * resumed most recently.
     */
    override fun onResume() {
        super.onResume()
        (application as ROGBaseApplication).apply {
            // The fragment manager is handed over before refreshUIMode runs, so refreshUIMode runs
            // after this activity's manager is set.
            setFragmentManager(this@ROGCompatActivity.supportFragmentManager)
            refreshUIMode()
        }
    }

    /**
     * Sends the analytics click event before opening the drawer. The safe call skips the event
     * when FirebaseManager.eventManager is null.
     */
    private fun openSideBar() {
        FirebaseManager.eventManager?.sendClickEvent(
          GAEvents.ItemCategory.SideBar,
          GAEvents.ItemName.ToolbarButton
        )
        // Gravity.START opens the drawer on the leading edge, which is the right side in
        // right-to-left layouts.
        drawerLayout?.openDrawer(Gravity.START)
    }

    private fun hideSideBar() {
        // Called before navigation in each drawer click handler, so the drawer is closed before
        // the next screen starts or the feedback view appears.
        drawerLayout?.closeDrawer(Gravity.START)
    }
}

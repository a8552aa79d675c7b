/*
 * Drawer wiring shared by the older screens. Subclasses supply their views through the abstract
 * getters and call init to link the toolbar and the drawer; every item choice then closes the
 * drawer.
 */
package com.teltario.rog.librogcore.ui.user;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.teltario.librogbase.ROGBaseActivity;

/**
 * Base of the older drawer screens (remote control, connection, user center, elite, news): each
 * hands over its drawer, its navigation view, its feedback button and its toolbar holder; a drawer
 * item that is chosen comes to onNavigationItemSelected, which closes the drawer.
 */
public abstract class ROGBaseDrawerActivity extends ROGBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public abstract DrawerLayout getDrawerLayout();

    public abstract NavigationView getNavView();

    public abstract ConstraintLayout getFeedBackButton();

    public abstract CoordinatorLayout getCoordinatorLayout();

    /**
     * Called by each screen once its layout is set: the toolbar's navigation button opens the
     * drawer, and the drawer's items come to onNavigationItemSelected.
     */
    protected void init() {
        // The drawer is looked up on each click, not when init runs.
        getToolbar().setNavigationOnClickListener(v -> getDrawerLayout().openDrawer(GravityCompat.START));
        getNavView().setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closes whichever drawer is open.
        getDrawerLayout().closeDrawers();
        // Returning true marks the chosen item as selected. A subclass that overrides this without
        // calling super leaves the drawer open.
        return true;
    }
}

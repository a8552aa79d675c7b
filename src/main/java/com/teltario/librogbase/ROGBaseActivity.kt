/*
 * Every call asks the subclass for its toolbar again, so getToolbar must return the same view each
 * time. GONE also removes the toolbar's space from the layout.
 */
package com.teltario.librogbase

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Base of the screens with the app toolbar: each screen hands over its toolbar, and its fragments
 * show, hide and title it through the screen (see librogcore ext/FragmentExt).
 */
abstract class ROGBaseActivity : AppCompatActivity() {

    abstract fun getToolbar(): Toolbar

    fun setToolbarVisible(isVisible: Boolean) {
        getToolbar().visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Clears the subtitle so one left by the two-argument form does not stay.
     */
    fun setToolbarTitle(title: String) {
        getToolbar().title = title
        getToolbar().subtitle = null
    }

    fun setToolbarTitle(title: String, subTitle: String) {
        getToolbar().title = title
        getToolbar().subtitle = subTitle
    }
}

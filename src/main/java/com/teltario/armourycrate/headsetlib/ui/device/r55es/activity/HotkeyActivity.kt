/*
 * Shows the R55ES hotkey screen: onCreate sets the layout, then creates and shows the loading
 * modal, starts the timer inherited from BaseActivity and sets the title from the hotkey string
 * resource.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.activity

import android.os.Bundle
import android.widget.TextView
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.utils.Logger

class HotkeyActivity : BaseActivity() {
    companion object {
        const val LOG_METHODS = true
        const val TAG = "HotkeyActivity_R55ES"
    }

    /**
     * Overrides the lateinit property BaseActivity declares; it is assigned in onCreate before
     * show, so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    override lateinit var loadingModalView: LoadingModalView

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(
            LOG_METHODS, TAG,
            "onCreate"
        )
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.r55es_activity_hotkey)
        loadingModalView = LoadingModalView(this)
        loadingModalView.show()
        timer.start()

        findViewById<TextView>(R.id.title).text = getString(R.string.hotkey)
    }

    override fun onDestroy() {
        Logger.log(
            LOG_METHODS, TAG,
            "onDestroy"
        )
        super.onDestroy()
    }
}

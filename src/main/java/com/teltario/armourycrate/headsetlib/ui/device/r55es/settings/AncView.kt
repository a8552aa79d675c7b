/*
 * Shows and edits a headset's noise-cancelling settings through a mode dialog, an adaptive on/off
 * switch and four level radio buttons. On attach it registers its three status handlers in
 * GtbGaiaInterface maps keyed by its hashCode and asks the device for the current mode, adaptive
 * state and level. On detach it removes those entries, so device replies reach it only while it is
 * attached. User input goes out as requests, and replies come back through setAncMode,
 * setAdaptiveAnc and setAncLevel, which update the controls. The switch's tag tells user toggles
 * apart from status-driven ones.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.BaseActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidR55ESAncLevel
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidR55ESAncMode
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus

class AncView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Spinner position of the mode last confirmed or reported; tempIndex holds the dialog's
     * pending choice until OK or Cancel.
     */
    private var ancIndex = 0
    private var tempIndex = 0
    private val ancSpinner: TextView
    private val ancDetail: LinearLayout
    private val adaptiveAncState: GtbSwitch
    private val ancRadio: List<RadioButton>
    /**
     * One builder serves every dialog: each spinner click sets its items and buttons again before
     * showing it.
     */
    private var dialog: AlertDialog.Builder =
        AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)

    init{
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.r55es_view_anc, this, true)
        ancSpinner = view.findViewById(R.id.anc_spinner)
        ancDetail = view.findViewById(R.id.anc_detail)
        adaptiveAncState = view.findViewById(R.id.adaptive_anc_state)
        // The order matters, because a radio's index in this list is used as the level's spinner
        // ID, both when it is clicked and in setAncLevel.
        ancRadio = mutableListOf(view.findViewById(R.id.anc_radio_auto),
                          view.findViewById(R.id.anc_radio_low),
                          view.findViewById(R.id.anc_radio_medium),
                          view.findViewById(R.id.anc_radio_high))
        setAncInit()

        (context as BaseActivity).addView(javaClass.name)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
            // Keys are this view's hashCode, so each instance has its own entries, and
            // onDetachedFromWindow removes exactly these keys.
            GtbGaiaInterface.setANCModeStatus[hashCode()] = this::setAncMode
            GtbGaiaInterface.setAdaptiveANCStatus[hashCode()] = this::setAdaptiveAnc
            GtbGaiaInterface.setANCLevelStatus[hashCode()] = this::setAncLevel

            // These requests are sent only after the handlers are registered, so a reply delivered
            // through the maps finds this view.
            GtbGaiaInterface.getAncModeRequest(context)
            GtbGaiaInterface.getAdaptiveAncRequest(context)
            GtbGaiaInterface.getAncLevelRequest(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
            GtbGaiaInterface.setANCModeStatus.remove(hashCode())
            GtbGaiaInterface.setAdaptiveANCStatus.remove(hashCode())
            GtbGaiaInterface.setANCLevelStatus.remove(hashCode())
    }

    private fun setAncInit(){
        // ancIndex starts at 0 and is read as a unique ID, then replaced by that mode's spinner
        // position.
        ancIndex=AsusAudio.ValidR55ESAncMode.fromUniqueID(ancIndex).spinnerID
        ancSpinner.text = context.getString(AsusAudio.ValidR55ESAncMode.fromUniqueID(ancIndex).stringId)
        // Details stay hidden until setAncMode reports the ON mode.
        ancDetail.visibility = GONE

        // Auto is checked by default until the device reports a level.
        ancRadio[0].isChecked = true

        // tag == false marks a change made by the device status, which must not be sent back
        adaptiveAncState.tag = true
        adaptiveAncState.setOnCheckedChangeListener { button, isChecked ->
            adaptiveAncState.setUnclickableFor(1)
            if(adaptiveAncState.tag == true){
                if(isChecked) {
                    GtbGaiaInterface.setAdaptiveAncRequest(context, AdaptiveANCStatus.ON)
                }else{
                    GtbGaiaInterface.setAdaptiveAncRequest(context, AdaptiveANCStatus.OFF)
                }
            }else{
                // Clears the one-time mark set by setAdaptiveAnc, so the next user toggle is sent.
                adaptiveAncState.tag = true
            }
        }

        ancRadio.forEachIndexed { index, radio ->
            radio.setOnClickListener {
                // The radio index is looked up as a spinner ID, and the level's unique ID is
                // converted to a protocol status; if valueOf gives null, nothing is sent.
                val ancLevelStatus = ANCLevelStatus.valueOf(AsusAudio.ValidR55ESAncLevel.fromSpinnerID(index).uniqueID)
                if (ancLevelStatus != null) {
                    GtbGaiaInterface.setAncLevelRequest(context, ancLevelStatus)
                }
            }
        }

        ancSpinner.setOnClickListener {
            // Rows follow the enum's declaration order, and the chosen row index is later looked
            // up with fromSpinnerID.
            val listAnc = (AsusAudio.ValidR55ESAncMode.values().toList()).map{element -> context.getString(element.stringId) }
            val arrayAdapter = ArrayAdapter(context, R.layout.control_spinner_item, listAnc )
            // Starting from the current mode means that pressing OK without touching a row resends
            // the current mode.
            tempIndex = ancIndex
            dialog.setSingleChoiceItems(arrayAdapter, ancIndex) { _, which ->
                tempIndex = which
            }.setPositiveButton(R.string.ok) { dialog, _ ->
                ancIndex = tempIndex

                // If valueOf gives null, no request is sent and the label is not updated, although
                // ancIndex already holds the new choice.
                ValidR55ESAncMode.fromSpinnerID(ancIndex).run{ANCModeStatus.valueOf(uniqueID)}?.let{
                    GtbGaiaInterface.setAncModeRequest(context, it)
                    // Updates the label and detail visibility at once, without waiting for the
                    // device's reply.
                    setAncMode(it)
                }

                // Blocks the UI thread for 100 ms between the mode request and the follow-up
                // adaptive and level queries.
                Thread.sleep(100)
                GtbGaiaInterface.getAdaptiveAncRequest(context)
                GtbGaiaInterface.getAncLevelRequest(context)
                dialog.dismiss()
            }.setNegativeButton(R.string.cancel) { dialog, _ ->
                tempIndex = ancIndex
                dialog.dismiss()
            }.create()

            dialog.show().apply {
                this.setTitle(R.string.anc)
                // Looks up the platform's title divider by name and colors it; if no view is
                // found, the ?. skips the coloring.
                val dividerId = this.context.resources.getIdentifier("android:id/titleDivider", null, null)
                findViewById<View>(dividerId)?.setBackgroundColor(ContextCompat.getColor(this@AncView.context, R.color.separator))
            }
        }
    }

    fun setAncMode(ancStatus: ANCModeStatus){
        // Stores the mode's spinner position, so the next dialog preselects the mode the device
        // reported.
        var anc = ValidR55ESAncMode.fromUniqueID(ancStatus.value)
        ancIndex = anc.spinnerID
        ancSpinner.text = context.getString(anc.stringId)
        // The level and adaptive controls are shown only for ON; every other mode hides them.
        when(anc){
            ValidR55ESAncMode.ON -> ancDetail.visibility = VISIBLE
            else -> ancDetail.visibility = GONE
        }
    }

    fun setAdaptiveAnc(ancStatus: AdaptiveANCStatus){
        // The tag becomes false only together with an actual change of state, which the listener
        // in setAncInit then resets to true.
        if(adaptiveAncState.isChecked != (ancStatus == AdaptiveANCStatus.ON)) {
            adaptiveAncState.tag = false
            adaptiveAncState.isChecked = (ancStatus == AdaptiveANCStatus.ON)
        }
    }

    fun setAncLevel(ancStatus: ANCLevelStatus){
        // The reported level's spinner ID indexes ancRadio directly, so it must fall within 0..3.
        ancRadio[ValidR55ESAncLevel.fromUniqueID(ancStatus.value).spinnerID].isChecked = true
        (context as BaseActivity).initView(javaClass.name)
    }
}

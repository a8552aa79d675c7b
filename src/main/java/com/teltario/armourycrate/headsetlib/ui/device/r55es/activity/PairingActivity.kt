/*
 * Lets the user manage the headset's multipoint links: it lists the devices from the link history
 * and connects, disconnects, forgets or pairs them. On create, the activity registers its
 * callbacks in GtbGaiaInterface maps keyed by its hashCode() and then requests the link history.
 * Each history reply rebuilds mpDevice and asks for the host name of every new key, and both
 * replies redraw six fixed slots in changeDeviceButtonUI. Tapping a slot sets currentKey, which
 * the link and delete buttons read when they send their requests. The Gaia result callbacks then
 * dismiss the loading modal or show a dialog.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.activity

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint

class PairingActivity : BaseActivity() {
    companion object {
        const val TAG = "PairingActivity_R55ES"
        const val LOG_METHODS = true
    }

    override lateinit var loadingModalView: LoadingModalView
    /**
     * The last link history exactly as received; the link and delete handlers read a record's
     * address and live status from it.
     */
    private var mpRecord: ArrayList<MultiPoint>? = null
    /**
     * Devices keyed by the multipoint record key; flag only marks which entries the latest history
     * still contains while setMPLinkHistory reconciles it.
     */
    private var mpDevice: MutableMap<String, Device> = hashMapOf()
    /**
     * The six slots in layout order; a slot's key is null when it is the add slot or is hidden.
     */
    private var mpDeviceButton: ArrayList<DeviceButton> = arrayListOf()
    /**
     * Runs the 65 s auto-dismiss timeouts on the main thread; removeCallbacksAndMessages(null)
     * cancels every pending one at once.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * One builder is kept and reused, so each failed connect overwrites its message and buttons
     * before showing a new dialog.
     */
    private lateinit var dialog: AlertDialog.Builder

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(LOG_METHODS, TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Each entry is keyed by this instance's hashCode(), so onDestroy must remove the same
        // keys; registration has to come before the history request below so the reply has a
        // receiver.
        GtbGaiaInterface.setMPLinkHistory.put(hashCode(), ::setMPLinkHistory)
        GtbGaiaInterface.setMPHostName.put(hashCode(), ::setMPHostName)
        GtbGaiaInterface.setMPPairing.put(hashCode(), ::setMPPairing)
        GtbGaiaInterface.setMPPairStatus.put(hashCode(), ::setMPPairStatus)
        GtbGaiaInterface.setMPConnect.put(hashCode(), ::setMPConnect)
        GtbGaiaInterface.setMPDisconnect.put(hashCode(), ::setMPDisconnect)
        GtbGaiaInterface.setMPDeleteHistory.put(hashCode(), ::setMPDeleteHistory)
        GtbGaiaInterface.setMPCancelPairing.put(hashCode(), ::setMPCancelPairing)

        setContentView(R.layout.r55es_activity_pairing)

        loadingModalView = LoadingModalView(this)
        dialog = AlertDialog.Builder(this, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)

        val titleView = findViewById<TextView>(R.id.title)
        titleView.text = getString(R.string.gtb_hybrid_multipoint)

        // Slots are appended in the order 1 to 6, and changeDeviceButtonUI fills them by index in
        // that order.
        mpDeviceButton.add(
            DeviceButton(
                findViewById(R.id.pairing_btn_1),
                findViewById(R.id.pairing_icon_1),
                findViewById(R.id.pairing_text_1)
            )
        )
        mpDeviceButton.add(
            DeviceButton(
                findViewById(R.id.pairing_btn_2),
                findViewById(R.id.pairing_icon_2),
                findViewById(R.id.pairing_text_2)
            )
        )
        mpDeviceButton.add(
            DeviceButton(
                findViewById(R.id.pairing_btn_3),
                findViewById(R.id.pairing_icon_3),
                findViewById(R.id.pairing_text_3)
            )
        )
        mpDeviceButton.add(
            DeviceButton(
                findViewById(R.id.pairing_btn_4),
                findViewById(R.id.pairing_icon_4),
                findViewById(R.id.pairing_text_4)
            )
        )
        mpDeviceButton.add(
            DeviceButton(
                findViewById(R.id.pairing_btn_5),
                findViewById(R.id.pairing_icon_5),
                findViewById(R.id.pairing_text_5)
            )
        )
        mpDeviceButton.add(
            DeviceButton(
                findViewById(R.id.pairing_btn_6),
                findViewById(R.id.pairing_icon_6),
                findViewById(R.id.pairing_text_6)
            )
        )

        // Every slot starts hidden and unselected until the first history reply draws it.
        for (btn in mpDeviceButton) {
            btn.key = null
            btn.button.visibility = INVISIBLE
            btn.icon.visibility = INVISIBLE
            btn.text.visibility = INVISIBLE
        }

        setDeviceButtonEvent()

        // Sent last, after the slots and listeners exist, because its reply draws into them.
        GtbGaiaInterface.mpGetLinkHistoryRequest(this)
    }

    override fun onDestroy() {
        Logger.log(LOG_METHODS, TAG, "onDestroy")
        // Removes exactly the keys added in onCreate, so the interface stops calling into this
        // finished activity.
        GtbGaiaInterface.setMPLinkHistory.remove(hashCode())
        GtbGaiaInterface.setMPHostName.remove(hashCode())
        GtbGaiaInterface.setMPPairing.remove(hashCode())
        GtbGaiaInterface.setMPPairStatus.remove(hashCode())
        GtbGaiaInterface.setMPConnect.remove(hashCode())
        GtbGaiaInterface.setMPDisconnect.remove(hashCode())
        GtbGaiaInterface.setMPDeleteHistory.remove(hashCode())
        GtbGaiaInterface.setMPCancelPairing.remove(hashCode())

        super.onDestroy()
    }

    fun setMPLinkHistory(multiPoint: ArrayList<MultiPoint>) {
        // Cancels any pending 65 s dismiss from a connect, disconnect or delete, since a fresh
        // history supersedes it.
        handler.removeCallbacksAndMessages(null)
        loadingModalView.show()
        mpRecord = multiPoint
        // Marks every known device as stale; the loop below marks again only those still in the
        // history, and the rest are dropped afterwards.
        for ((_, device) in mpDevice) {
            device.flag = false
        }
        // Example: known {A, B} and history [B, C] means B gets the new status and type, C is
        // added with an empty name and a host-name request, and A stays unflagged and is removed.
        for (record in multiPoint) {
            Logger.log(LOG_METHODS, TAG, "setMPLinkHistory", "${record.key}, ${record.status}")
            val device = mpDevice[record.key]
            if (device == null) {
                // New entries start with an empty name; setMPHostName fills it in later and
                // redraws.
                mpDevice[record.key] = Device(record.status, record.type, "", true)
                GtbGaiaInterface.mpGetHostNameRequest(this, record.address)
                addView(record.key)
            } else {
                device.status = record.status
                device.type = record.type
                device.flag = true
            }
        }
        timer.start()

        // Drop devices that are no longer in the link history
        val invalidDevice: MutableMap<String, Device> = hashMapOf()
        for ((key, value) in mpDevice) {
            if (!value.flag) {
                invalidDevice[key] = value
            }
        }
        for ((key) in invalidDevice) {
            mpDevice.remove(key)
        }

        // The redraw also clears the selection and hides the note, link and delete controls.
        changeDeviceButtonUI(mpDevice)
    }

    fun setMPHostName(key: String, name: String) {
        Logger.log(LOG_METHODS, TAG, "setMPHostName", "$key, $name")
        // Names for keys that are no longer in mpDevice are ignored, but the view is still
        // redrawn.
        mpDevice[key]?.name = name

        changeDeviceButtonUI(mpDevice)
        initView(key)
    }

    /**
     * When true, shows the pairing note with a cancel button wired to cancelPairing; when false,
     * only dismisses the modal.
     */
    fun setMPPairing(status: Boolean) {
        Logger.log(LOG_METHODS, TAG, "setMPPairing", "$status")
        if (status) {
            val message = getString(R.string.gtb_hybrid_multipoint_pairing_note)
            val buttonText = getString(R.string.cancel)
            loadingModalView.setMessage(message, buttonText, ::cancelPairing)
            loadingModalView.show()
        } else {
            loadingModalView.dismiss()
        }
    }

    /**
     * Same behaviour as setMPPairing, for the pair-status reply.
     */
    fun setMPPairStatus(status: Boolean) {
        Logger.log(LOG_METHODS, TAG, "setMPPairStatus", "$status")
        if (status) {
            val message = getString(R.string.gtb_hybrid_multipoint_pairing_note)
            val buttonText = getString(R.string.cancel)
            loadingModalView.setMessage(message, buttonText, ::cancelPairing)
            loadingModalView.show()
        } else {
            loadingModalView.dismiss()
        }
    }

    fun setMPConnect(status: Boolean) {
        Logger.log(LOG_METHODS, TAG, "setMPConnect", "$status")
        // Only a failed connect does something; a successful one leaves the modal to later
        // callbacks.
        if (!status) {
            loadingModalView.dismiss()

            // Both buttons have empty handlers, so either one only closes the dialog.
            dialog
                .setMessage(getString(R.string.gtb_hybrid_multipoint_incomplete_connection_note))
                .setNegativeButton(getString(R.string.cancel)) { dialoginterface, i -> }
                .setPositiveButton(getString(R.string.ok)) { dialoginterface, i -> }
                .create()

            val dialog: Dialog = dialog.show()
            // Looks up the framework title divider by name; it may not exist, hence the nullable
            // view and the safe call below.
            val divider: View? = dialog.findViewById(dialog.context.resources.getIdentifier("android:id/titleDivider", null, null))
            // The title is set on the shown dialog, not on the builder.
            dialog.setTitle(getString(R.string.gtb_hybrid_multipoint_incomplete_connection))
            divider?.setBackgroundColor(ContextCompat.getColor(this@PairingActivity, R.color.separator))
        }
    }

    fun setMPDisconnect(status: Boolean) {
        Logger.log(LOG_METHODS, TAG, "setMPDisconnect", "$status")
        // On failure, clears the modal and its pending timeout; on success, both stay until the
        // next history reply or the 65 s timeout.
        if (!status) {
            loadingModalView.dismiss()
            handler.removeCallbacksAndMessages(null)
        }
    }

    fun setMPDeleteHistory(status: Boolean) {
        Logger.log(LOG_METHODS, TAG, "setMPDeleteHistory", "$status")
        if (!status) {
            loadingModalView.dismiss()
            handler.removeCallbacksAndMessages(null)
        }
    }

    fun setMPCancelPairing(status: Boolean) {
        Logger.log(LOG_METHODS, TAG, "setMPCancelPairing", "$status")
        // Dismisses whatever the status is.
        loadingModalView.dismiss()
    }

    // Local device first, then one dongle, then the rest, followed by the add button
    private fun changeDeviceButtonUI(mpDevice: Map<String, Device>) {
        // Keys already placed by the first two passes, so the third pass skips them.
        val location: ArrayList<String> = arrayListOf()
        var i = 0
        // Takes only the first LOCAL entry in map iteration order; any further LOCAL entries fall
        // through to the third pass and get the others icon.
        for ((key, device) in mpDevice) {
            if (device.type == MultiPoint.DeviceType.LOCAL) {
                mpDeviceButton[i].key = key
                mpDeviceButton[i].button.visibility = VISIBLE
                mpDeviceButton[i].button.setBackgroundResource(R.drawable.pairing_btn)
                mpDeviceButton[i].icon.visibility = VISIBLE
                mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_phone_link)
                mpDeviceButton[i].text.visibility = VISIBLE
                mpDeviceButton[i].text.text = device.name
                location.add(key)
                i++
                break
            }
        }
        // Likewise takes only the first DONGLE, drawn with the plug icon in its linked or normal
        // form.
        for ((key, device) in mpDevice) {
            if (device.type == MultiPoint.DeviceType.DONGLE) {
                mpDeviceButton[i].key = key
                mpDeviceButton[i].button.visibility = VISIBLE
                mpDeviceButton[i].button.setBackgroundResource(R.drawable.pairing_btn)
                mpDeviceButton[i].icon.visibility = VISIBLE
                if (device.status) {
                    mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_plug_link)
                } else {
                    mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_plug_normal)
                }
                mpDeviceButton[i].text.visibility = VISIBLE
                mpDeviceButton[i].text.text = device.name
                location.add(key)
                i++
                break
            }
        }
        // The remaining devices follow in HashMap iteration order, with the icon chosen by type
        // and link status. Example: LOCAL a, PC b and DONGLE c give slot 0 = a, slot 1 = c, slot 2
        // = b, slot 3 = add, and slots 4 and 5 hidden.
        for ((key, device) in mpDevice) {
            if (!location.contains(key)) {
                mpDeviceButton[i].key = key
                mpDeviceButton[i].button.visibility = VISIBLE
                mpDeviceButton[i].button.setBackgroundResource(R.drawable.pairing_btn)
                mpDeviceButton[i].icon.visibility = VISIBLE
                if (device.status) {
                    when (device.type) {
                        MultiPoint.DeviceType.PC -> mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_pc_link)
                        MultiPoint.DeviceType.PHONE -> mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_phone_link)
                        else -> mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_others_link)
                    }
                } else {
                    when (device.type) {
                        MultiPoint.DeviceType.PC -> mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_pc_normal)
                        MultiPoint.DeviceType.PHONE -> mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_phone_normal)
                        else -> mpDeviceButton[i].icon.setImageResource(R.drawable.pairing_others_normal)
                    }
                }
                mpDeviceButton[i].text.visibility = VISIBLE
                mpDeviceButton[i].text.text = device.name
                i++
            }
        }
        // The add slot appears only if a slot is left; with six devices there is none.
        if (i < mpDeviceButton.size) {
            mpDeviceButton[i].key = null
            mpDeviceButton[i].button.visibility = VISIBLE
            mpDeviceButton[i].button.setBackgroundResource(R.drawable.pairing_add_btn)
            mpDeviceButton[i].icon.visibility = INVISIBLE
            mpDeviceButton[i].text.visibility = INVISIBLE
        }
        // Starts after the add slot; with i = 6 the range is empty.
        for (j in (i + 1) until mpDeviceButton.size) {
            mpDeviceButton[j].key = null
            mpDeviceButton[j].button.visibility = INVISIBLE
            mpDeviceButton[j].icon.visibility = INVISIBLE
            mpDeviceButton[j].text.visibility = INVISIBLE
        }
        // Every device slot has just had its normal background set, so the selection is reset
        // along with its highlight.
        currentKey = null
        findViewById<TextView>(R.id.pairing_note).visibility = INVISIBLE
        findViewById<Button>(R.id.link_btn).visibility = INVISIBLE
        findViewById<Button>(R.id.delete_btn).visibility = INVISIBLE
    }

    /**
     * Key of the highlighted slot; null means nothing is selected or the add slot was tapped.
     */
    private var currentKey: String? = null
    private fun setDeviceButtonEvent() {
        var note = ""
        val textNote = findViewById<TextView>(R.id.pairing_note)
        val linkBtn = findViewById<Button>(R.id.link_btn)
        val deleteBtn = findViewById<Button>(R.id.delete_btn)

        linkBtn.visibility = INVISIBLE
        deleteBtn.visibility = INVISIBLE

        val noteBtn = findViewById<Button>(R.id.note_btn)
        // Shows the instructions text, hides the link and delete actions, and removes the
        // highlight from the selected slot.
        noteBtn.setOnClickListener {
            note = getString(R.string.gtb_hybrid_multipoint_instructions) + "\n" + getString(R.string.gtb_hybrid_multipoint_instructions_note)
            textNote.text = note
            textNote.visibility = VISIBLE

            linkBtn.visibility = INVISIBLE
            deleteBtn.visibility = INVISIBLE

            // Finds the slot that is highlighted now; the null check stops it from matching hidden
            // or add slots, whose key is null.
            val lastButtonList = mpDeviceButton.filter {
                it.key == currentKey && currentKey != null
            }

            if(lastButtonList.isNotEmpty()) {
                lastButtonList[0].button.setBackgroundResource(R.drawable.pairing_btn)
            }

            currentKey = null
        }


        // Acts on the selected device: a linked one is disconnected under a loading modal that
        // closes by itself after 65 s, and an unlinked one is connected under a cancellable
        // pairing note.
        linkBtn.setOnClickListener {
            val key = currentKey
            if (key != null) {
                var device: MultiPoint? = null
                // The device is found in mpRecord rather than mpDevice, because only the raw
                // record carries the address these requests need.
                val records = mpRecord?.filter {
                    it.key == key
                }

                if (records != null) {
                    device = records[0]
                }

                if (device != null) {
                    if (device.status) {
                        val message = getString(R.string.load)
                        loadingModalView.setMessage(message)
                        loadingModalView.show()
                        // A fallback dismiss; setMPDisconnect cancels it on failure and the next
                        // history reply cancels it in any case.
                        handler.postDelayed({
                            loadingModalView.dismiss()
                        }, 65000)
                        GtbGaiaInterface.mpDisconnectRequest(this, device.address)
                    } else {
                        val message = getString(R.string.gtb_hybrid_multipoint_pairing_note)
                        val buttonText = getString(R.string.cancel)
                        loadingModalView.setMessage(message, buttonText, ::cancelPairing)
                        loadingModalView.show()
                        GtbGaiaInterface.mpConnectRequest(this, device.address)
                    }
                }
            }
        }

        // Forgets the selected device: disconnects it first if it is linked, then sends the
        // delete-history request, under the same 65 s loading timeout.
        deleteBtn.setOnClickListener {
            val key = currentKey
            if (key != null) {
                var device: MultiPoint? = null
                val records = mpRecord?.filter {
                    it.key == key
                }

                if (records != null) {
                    device = records[0]
                }
                if (device != null) {
                    val message = getString(R.string.load)
                    loadingModalView.setMessage(message)
                    loadingModalView.show()
                    handler.postDelayed({
                        loadingModalView.dismiss()
                    }, 65000)
                    if (device.status) {
                        GtbGaiaInterface.mpDisconnectRequest(this, device.address)
                    }
                    GtbGaiaInterface.mpDeleteHistoryRequest(this, device.address)
                }
            }
        }

        // One listener per slot: it moves the highlight to the tapped slot, then chooses the note
        // and actions from the type of the tapped device.
        for (btn in mpDeviceButton) {
            btn.button.setOnClickListener {
                val lastButtonList = mpDeviceButton.filter {
                    it.key == currentKey && currentKey != null
                }

                if(lastButtonList.isNotEmpty()) {
                    lastButtonList[0].button.setBackgroundResource(R.drawable.pairing_btn)
                }

                // Assigned before the type lookup below; the add slot stores null here.
                currentKey = btn.key
                btn.button.setBackgroundResource(R.drawable.pairing_btn_pressed)

                textNote.visibility = VISIBLE
                linkBtn.visibility = INVISIBLE
                deleteBtn.visibility = INVISIBLE
                // A null key, or a key no longer in mpDevice, gives a null type, and that slot is
                // treated as the add slot.
                when (mpDevice[btn.key]?.type) {
                    // Restores the add appearance over the pressed background and starts pairing;
                    // the note is blanked.
                    null -> {
                        btn.button.setBackgroundResource(R.drawable.pairing_add_btn)
                        note = ""
                        GtbGaiaInterface.mpPairingRequest(this)
                    }
                    MultiPoint.DeviceType.LOCAL -> {
                        note = ("${btn.text.text}  ${btn.key}" + "\n" +
                                getString(R.string.connecting) + "\n" +
                                getString(R.string.gtb_hybrid_multipoint_use_note))
                    }
                    // Dongles show only a note about their link state, with no link or delete
                    // action.
                    MultiPoint.DeviceType.DONGLE -> {
                        note = if (mpDevice[btn.key]!!.status) {
                            getString(R.string.connecting) + "\n" +
                                    getString(R.string.gtb_hybrid_multipoint_dongle_disconnect_note)
                        } else {
                            getString(R.string.disconnected) + "\n" +
                                    getString(R.string.gtb_hybrid_multipoint_dongle_connect_note)
                        }
                    }
                    else -> {
                        // Other types show the link button labelled disconnect or connect
                        // according to status, and the delete button.
                        if (mpDevice[btn.key]!!.status) {
                            note = "${btn.text.text}  ${btn.key}\n${getString(R.string.connecting)}"
                            linkBtn.text = getString(R.string.gtb_hybrid_multipoint_disconnect)
                        } else {
                            note = getString(R.string.disconnected) + "\n" +
                                    getString(R.string.gtb_hybrid_multipoint_connect_note)
                            linkBtn.text = getString(R.string.gtb_hybrid_multipoint_connect)
                        }
                        linkBtn.visibility = VISIBLE
                        deleteBtn.visibility = VISIBLE
                    }
                }
                textNote.text = note
            }
        }
    }

    /**
     * Passed to the loading modal as the cancel action; setMPCancelPairing later closes the modal.
     */
    fun cancelPairing() {
        GtbGaiaInterface.mpCancelPairingRequest(this)
    }

    /**
     * The state of one device from the history; name is empty until its host name arrives.
     */
    data class Device(
        var status: Boolean,
        var type: MultiPoint.DeviceType,
        var name: String,
        var flag: Boolean
    )

    /**
     * A slot's views, plus the key of the device it shows at the moment.
     */
    data class DeviceButton(
        val button: LinearLayout,
        val icon: ImageView,
        val text: TextView,
        var key: String? = null
    )
}

/*
 * Plays a test sweep of looping clips across seven speaker positions and toggles the headset's
 * surround setting. Each VssInfo pairs a position image with a raw sound resource, and
 * active_vsses holds them in playback order. The button releases any running player, clears
 * highlights, builds a new MediaPlayer whose completion listener drives the sweep, and starts the
 * first clip. The player is freed at the sweep's end or on detach. The switch writes is_surround,
 * and load() mirrors it back and saves.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.ImageView
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch

class VirtualSurroundSoundView : SettingsViewBase {

    private val surroundState: GtbSwitch = findViewById(R.id.surround_state)
    private val virtualSurroundButton: ImageButton = findViewById(R.id.virtual_surround_button)
    /**
     * Playback follows this order, starting at center.
     */
    private var vssInfo: Array<VssInfo> = arrayOf(
        VssInfo(findViewById(R.id.virtual_surround_c), R.raw.loop_front_center),
        VssInfo(findViewById(R.id.virtual_surround_fr), R.raw.loop_front_right),
        VssInfo(findViewById(R.id.virtual_surround_sr), R.raw.loop_side_right),
        VssInfo(findViewById(R.id.virtual_surround_rr), R.raw.loop_rear_right),
        VssInfo(findViewById(R.id.virtual_surround_rl), R.raw.loop_rear_left),
        VssInfo(findViewById(R.id.virtual_surround_sl), R.raw.loop_side_left),
        VssInfo(findViewById(R.id.virtual_surround_fl), R.raw.loop_front_left)
    )

    var active_vsses: ArrayList<VssInfo> = arrayListOf()
    var player: MediaPlayer? = null
    /**
     * self_idx counts replays of the current clip; cur_vss_idx is the position being played.
     */
    var self_idx = 0
    var cur_vss_idx = 0

    override fun getResourceId(): Int {
        return R.layout.view_virtual_surround_sound
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        vssInfo.forEach { active_vsses.add(it) }

        load()

        virtualSurroundButton.setOnClickListener {

            releasePlayer()
            // Clears any highlight left on by a sweep that this click interrupted.
            resetPlayer()
            initPlayer()
            startPlayer()
        }


        surroundState.setOnCheckedChangeListener { _, isChecked ->
            surroundState.setUnclickableFor(1L)
            headset.settings.audioProfile.is_surround = isChecked
            load()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops playback when the view leaves the window.
        releasePlayer()
    }

    private fun getMusicResUri(i: Int): String {
        // Builds an android.resource URI from the package name and the clip's raw resource ID.
        return "android.resource://" + activity.packageName + "/" + active_vsses[i].res_id
    }

    private fun resetPlayer() {
        for(i in 0 until active_vsses.size){
            active_vsses[i].image.setImageResource(R.drawable.sound_location_n)
        }
    }

    private fun initPlayer() {
        cur_vss_idx = 0
        self_idx = 0

        player = MediaPlayer()
        player?.setOnCompletionListener(OnCompletionListener {
            // Each channel is replayed until self_idx reaches 10, then the next channel starts
            if (self_idx == 10) {
                // Each position plays 11 times: once with self_idx 0, from startPlayer or the
                // previous switch, then ten replays as self_idx climbs to 10.
                self_idx = 0
                active_vsses[cur_vss_idx].image.setImageResource(R.drawable.sound_location_n)
                cur_vss_idx++
                if (cur_vss_idx >= active_vsses.size) {
                    // After the seventh position cur_vss_idx is 7, equal to the size, so the sweep
                    // ends and the player is freed.
                    releasePlayer()
                    return@OnCompletionListener
                }
                active_vsses[cur_vss_idx].image.setImageResource(R.drawable.sound_location_p)
                player?.let {
                    // reset() returns the player to idle so that setDataSource can be called again
                    // for the next clip.
                    it.reset()
                    it.setDataSource(activity, Uri.parse(getMusicResUri(cur_vss_idx)))
                    it.prepare()
                    it.start()
                }
            } else {
                self_idx++
                player?.let {
                    it.reset()
                    it.setDataSource(activity, Uri.parse(getMusicResUri(cur_vss_idx)))
                    it.prepare()
                    it.start()
                }
            }
        })
    }

    private fun releasePlayer() {
        // Setting player to null makes later player?. calls no-ops, so releasing twice, or before
        // any click, does nothing.
        player?.reset()
        player?.release()
        player = null
    }

    private fun startPlayer() {
        // Works on the fresh idle player from initPlayer, so no reset is needed before
        // setDataSource.
        active_vsses[0].image.setImageResource(R.drawable.sound_location_p)
        player?.let {
            it.setDataSource(activity, Uri.parse(getMusicResUri(0)))
            it.prepare()
            it.start()
        }
    }

    fun load(){
        surroundState.setChecked(headset.settings.audioProfile.is_surround)
        // Saves settings every time, including during construction and after each switch change.
        headset.settings.save()
    }

    data class VssInfo(var image: ImageView, var res_id: Int)
}

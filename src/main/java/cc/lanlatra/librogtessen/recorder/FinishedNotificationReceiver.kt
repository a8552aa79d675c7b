/*
 * Declares a broadcast receiver whose onReceive leaves the delivered context and intent untouched.
 */
package cc.lanlatra.librogtessen.recorder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class FinishedNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}

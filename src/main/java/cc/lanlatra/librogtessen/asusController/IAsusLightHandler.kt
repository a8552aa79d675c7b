/*
 * Callbacks reporting finished lighting operations; mode, speed, brightness and random results
 * deliver their values as work Data.
 */
package cc.lanlatra.librogtessen.asusController

import androidx.work.Data

interface IAsusLightHandler {

    fun onAuraColorComplete()
    fun onAuraModeComplete(data: Data)
    fun onAuraSpeedComplete(data: Data)
    fun onAuraBrightnessComplete(data: Data)
    fun onAuraReset()
    fun onAuraRandom(data: Data)
    fun onAuraChangedComplete()
}

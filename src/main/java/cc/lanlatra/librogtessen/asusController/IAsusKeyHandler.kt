/*
 * Callbacks fired when key changes and key-mapping reads complete.
 */
package cc.lanlatra.librogtessen.asusController

import androidx.work.Data

interface IAsusKeyHandler {
    fun onChangeKeyComplete(data: Data)
    fun onRogKeyChangeFeature()
    fun onKeyMappingTableComplete()
}

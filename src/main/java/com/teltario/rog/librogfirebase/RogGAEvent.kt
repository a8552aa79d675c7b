/*
 * Contract for logging login, click and app-configuration analytics events from GAEvents enum
 * values.
 */
package com.teltario.rog.librogfirebase

import com.teltario.rog.librogfirebase.event.GAEvents

interface RogGAEvent {
    fun sendLoginEvent(category: GAEvents.ItemCategory, name: GAEvents.ItemName)
    fun sendClickEvent(category: GAEvents.ItemCategory, name: GAEvents.ItemName)
    fun sendAppConfig(name: GAEvents.ItemName, index: GAEvents.Index)
}

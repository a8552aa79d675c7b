/*
 * Implements RogGAEvent by filling a ParametersBuilder and logging its bundle through
 * FirebaseAnalytics. Each event carries the AC_MOBILE_SYS team tag plus an item category and an
 * item name, both taken from the enums' val strings.
 */
package com.teltario.rog.librogfirebase.event

import com.teltario.rog.librogfirebase.RogGAEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder

class EventManager(private val firebaseAnalytics: FirebaseAnalytics): RogGAEvent {

    companion object {
        const val ID_AC_SYS = "AC_MOBILE_SYS"
        const val EVENT_TEAM_NAME = "team_name"
    }

    /**
     * Logged under Firebase's standard login event name rather than the custom Click name.
     */
    override fun sendLoginEvent(category: GAEvents.ItemCategory, name: GAEvents.ItemName) {
        val parametersBuilder = ParametersBuilder()
        parametersBuilder.param(EVENT_TEAM_NAME, ID_AC_SYS)
        parametersBuilder.param(FirebaseAnalytics.Param.ITEM_CATEGORY, category.`val`)
        parametersBuilder.param(FirebaseAnalytics.Param.ITEM_NAME, name.`val`)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, parametersBuilder.bundle)
    }

    /**
     * Logged under the custom event name Click, with the category and name passed in by the
     * caller.
     */
    override fun sendClickEvent(category: GAEvents.ItemCategory, name: GAEvents.ItemName) {
        val parametersBuilder = ParametersBuilder()
        parametersBuilder.param(EVENT_TEAM_NAME, ID_AC_SYS)
        parametersBuilder.param(FirebaseAnalytics.Param.ITEM_CATEGORY, category.`val`)
        parametersBuilder.param(FirebaseAnalytics.Param.ITEM_NAME, name.`val`)
        firebaseAnalytics.logEvent(GAEvents.Event.Click.`val`, parametersBuilder.bundle)
    }

    /**
     * Also logged as Click, but the category is fixed to appConfig and an extra index param is
     * added. For example, SonicRadar with SonicRadarOn logs item_name sonicRadar and index 1.
     */
    override fun sendAppConfig(name: GAEvents.ItemName, index: GAEvents.Index) {
        val parametersBuilder = ParametersBuilder()
        parametersBuilder.param(EVENT_TEAM_NAME, ID_AC_SYS)
        parametersBuilder.param(FirebaseAnalytics.Param.ITEM_CATEGORY, GAEvents.ItemCategory.AppConfig.`val`)
        parametersBuilder.param(FirebaseAnalytics.Param.ITEM_NAME, name.`val`)
        parametersBuilder.param("index", index.`val`)
        firebaseAnalytics.logEvent(GAEvents.Event.Click.`val`, parametersBuilder.bundle)
    }

}

/*
 * Callback interface that is given an AppConfig whose data has changed.
 */
package com.teltario.rog.librogcore.service.listener

import com.teltario.rog.librogcore.service.pojo.AppConfig

interface AppConfigDataListener {
    fun onAppConfigDataChanged(appConfig: AppConfig)
}

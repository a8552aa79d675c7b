/*
 * Callback that receives an AppConfig whose data has changed.
 */
package com.teltario.rog.roggamingcenter3library.service.listener

import com.teltario.rog.roggamingcenter3library.service.pojo.AppConfig

interface AppConfigDataListener {
    fun onAppConfigDataChanged(appConfig: AppConfig)
}

/*
 * Suspending store for persisted user state: the login token, a launched flag, the last
 * ConnectionInfo, the UI theme, EULA and PP claim data, and the feedback hub condition. Every
 * accessor is suspend, so callers must run in a coroutine. The getters for the token, connection
 * info and claims are nullable. getTheme and getFeedbackHubCondition return non-null types, so
 * implementations must supply a value even when nothing has been stored.
 */
package com.teltario.rog.librogaccore.datastore

import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.datastore.pojo.FeedbackHubCondition
import com.teltario.rog.librogaccore.datastore.pojo.LoginToken
import com.teltario.rog.librogaccore.datastore.pojo.PPClaimData
import com.teltario.rog.libroguicore.ui.theme.ROGThemeType

interface UserPreferences {

    suspend fun getLoginToken(): LoginToken?
    suspend fun setLoginToken(loginToken: LoginToken?)

    suspend fun setLaunchedApp(isLaunched: Boolean)
    suspend fun getLaunchedApps(): Boolean


    suspend fun setConnectionInfo(connectionInfo: ConnectionInfo?)
    suspend fun getConnectionInfo(): ConnectionInfo?

    suspend fun setTheme(theme: ROGThemeType)
    suspend fun getTheme(): ROGThemeType

    suspend fun setEULAClaim(claimData: PPClaimData)
    suspend fun getEULAClaim(): PPClaimData?

    suspend fun setPPClaimInSettings(claimData: PPClaimData)
    suspend fun getPPClaimInSettings(): PPClaimData?

    suspend fun setPPClaimInFeedbackHub(claimData: PPClaimData)
    suspend fun getPPClaimInFeedbackHub(): PPClaimData?


    suspend fun setFeedbackHubCondition(condition: FeedbackHubCondition)
    suspend fun getFeedbackHubCondition(): FeedbackHubCondition
}

/*
 * Keeps user settings in a Preferences DataStore, with every value stored as a string under a
 * fixed key. Setters turn their argument into text and pass it to writeString or removeString: the
 * theme becomes a digit, booleans use toString and objects use toJsonString. Getters read through
 * readString and convert the text back, falling back to null or a default when nothing usable is
 * found. The three private helpers wrap each DataStore call in runCatching, so exceptions do not
 * reach callers.
 */
package com.teltario.rog.librogaccore.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey

import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.datastore.pojo.FeedbackHubCondition
import com.teltario.rog.librogaccore.datastore.pojo.LoginToken
import com.teltario.rog.librogaccore.datastore.pojo.PPClaimData
import com.teltario.rog.librogaccore.util.Converter
import com.teltario.rog.libroguicore.ui.theme.ROGThemeType

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class UserPreferencesRepo @Inject constructor(
    private val userDataStorePreferences: DataStore<Preferences>
) : UserPreferences {
    /**
     * Stores System as 0, Dark as 1 and Light as 2. getTheme decodes the same numbers, so the two
     * mappings must change together.
     */
    override suspend fun setTheme(theme: ROGThemeType) {
        val themeId =
            when (theme) {
                ROGThemeType.System -> 0
                ROGThemeType.Dark -> 1
                ROGThemeType.Light -> 2
            }
        writeString(KEY_THEME, themeId.toString())
    }

    /**
     * Any text other than "1" or "2" maps to System, including "0", a missing key and a failed
     * read. For example, a stored "2" returns Light.
     */
    override suspend fun getTheme(): ROGThemeType {
        val theme = readString(KEY_THEME).getOrNull() ?: ""
        return if (theme == 1.toString()) {
            ROGThemeType.Dark
        } else if (theme == 2.toString()) {
            ROGThemeType.Light
        } else {
            ROGThemeType.System
        }
    }

    /**
     * A null argument deletes the key, so a later getConnectionInfo returns null rather than an
     * older value.
     */
    override suspend fun setConnectionInfo(connectionInfo: ConnectionInfo?) {
        if (connectionInfo == null) {
            removeString(KEY_CONNECTION_INFO)
        } else {
            writeString(KEY_CONNECTION_INFO, connectionInfo.toJsonString())
        }
    }

    /**
     * Returns null when the key is absent or the read failed. Otherwise it returns whatever
     * Converter.parseJson gives for the stored JSON.
     */
    override suspend fun getConnectionInfo(): ConnectionInfo? {
        val result = readString(KEY_CONNECTION_INFO).getOrNull()
        return if (result != null) {
            Converter.parseJson(result, ConnectionInfo::class.java)
        } else {
            null
        }
    }

    /**
     * Works like setConnectionInfo: null removes the stored token, and anything else replaces it
     * with its JSON.
     */
    override suspend fun setLoginToken(loginToken: LoginToken?) {
        if (loginToken == null) {
            removeString(KEY_LOGIN_TOKEN)
        } else {
            writeString(KEY_LOGIN_TOKEN, loginToken.toJsonString())
        }
    }

    override suspend fun getLoginToken(): LoginToken? {
        val loginToken = readString(KEY_LOGIN_TOKEN).getOrNull()
        return if (loginToken != null) {
            Converter.parseJson(loginToken, LoginToken::class.java)
        } else {
            null
        }
    }

    /**
     * Each call overwrites the previous settings claim. This setter has no null case that removes
     * it.
     */
    override suspend fun setPPClaimInSettings(claimData: PPClaimData) {
        writeString(KEY_PP_CLAIM_PP, claimData.toJsonString())
    }

    override suspend fun getPPClaimInSettings(): PPClaimData? {
        val ppClaim = readString(KEY_PP_CLAIM_PP).getOrNull()
        return if (ppClaim != null) {
            Converter.parseJson(ppClaim, PPClaimData::class.java)
        } else {
            null
        }
    }

    override suspend fun setLaunchedApp(isLaunched: Boolean) {
        writeString(KEY_APP_LAUNCHED, isLaunched.toString())
    }

    /**
     * The value is stored as "true" or "false". toBoolean returns true only for "true" in any
     * letter case, so any other text, or no value, gives false.
     */
    override suspend fun getLaunchedApps(): Boolean {
        val launched = readString(KEY_APP_LAUNCHED).getOrNull()
        return launched?.toBoolean() ?: false
    }

    /**
     * Uses the same PPClaimData type as the privacy claims but its own key, so the EULA claim and
     * those claims never overwrite each other.
     */
    override suspend fun setEULAClaim(claimData: PPClaimData) {
        writeString(KEY_EULA_CLAIM_PP, claimData.toJsonString())
    }

    override suspend fun getEULAClaim(): PPClaimData? {
        val eulaClaim = readString(KEY_EULA_CLAIM_PP).getOrNull()
        return if (eulaClaim != null) {
            Converter.parseJson(eulaClaim, PPClaimData::class.java)
        } else {
            null
        }
    }

    override suspend fun setPPClaimInFeedbackHub(claimData: PPClaimData) {
        writeString(KEY_PP_CLAIM_FEEDBACKHUB, claimData.toJsonString())
    }

    override suspend fun getPPClaimInFeedbackHub(): PPClaimData? {
        val ppClaim = readString(KEY_PP_CLAIM_FEEDBACKHUB).getOrNull()
        return if (ppClaim != null) {
            Converter.parseJson(ppClaim, PPClaimData::class.java)
        } else {
            null
        }
    }

    override suspend fun setFeedbackHubCondition(condition: FeedbackHubCondition) {
        writeString(KEY_FEEDBACK_CONDITION, condition.toJsonString())
    }

    /**
     * Never returns null. A missing value, or a parse that returns null, yields a default
     * FeedbackHubCondition().
     */
    override suspend fun getFeedbackHubCondition(): FeedbackHubCondition {
        val strCondition = readString(KEY_FEEDBACK_CONDITION).getOrNull()
        return if (strCondition != null) {
            Converter.parseJson(strCondition, FeedbackHubCondition::class.java)
            val result = Converter.parseJson(
                strCondition,
                FeedbackHubCondition::class.java
            )
            if (result != null) {
                result
            } else {
                FeedbackHubCondition()
            }
        } else {
            FeedbackHubCondition()
        }
    }

    /**
     * edit applies the change as one read-modify-write transaction. runCatching discards any
     * exception, so the caller gets no signal that a write failed.
     */
    private suspend fun writeString(
        key: Preferences.Key<String>, value: String
    ) {
        kotlin.runCatching {
            userDataStorePreferences.edit { preferences -> preferences[key] = value }
        }
    }

    /**
     * Callers use getOrNull on the result, so a failed read looks the same as a missing key.
     */
    private suspend fun readString(key: Preferences.Key<String>): Result<String?> {
        return kotlin.runCatching {
            userDataStorePreferences.data
                // IO errors are read as empty preferences
                .catch { exception ->
                    if (exception is IOException) {
                        emit(emptyPreferences())
                    } else {
                        // Exceptions other than IOException are rethrown here and end up as a
                        // failed Result through runCatching.
                        throw exception
                    }
                }
                .map { data ->
                    data[key]
                }
                .firstOrNull()
        }
    }

    /**
     * Removing a key that is not present leaves the preferences unchanged, and errors are
     * discarded in the same way as in writeString.
     */
    private suspend fun removeString(
        key: Preferences.Key<String>
    ) {
        kotlin.runCatching {
            userDataStorePreferences.edit { preferences ->
                preferences.remove(key)
            }
        }
    }

    /**
     * The name strings are the keys actually stored in the DataStore. Renaming one leaves values
     * saved under the old name unreadable by this class.
     */
    private companion object {
        private val KEY_APP_LAUNCHED = stringPreferencesKey(name = "app_launched")
        private val KEY_THEME: Preferences.Key<String> = stringPreferencesKey(name = "Theme")
        private val KEY_CONNECTION_INFO: Preferences.Key<String> =
            stringPreferencesKey(name = "ConnectionInfo")
        private val KEY_LOGIN_TOKEN: Preferences.Key<String> = stringPreferencesKey(name = "login_token")

        private val KEY_PP_CLAIM_PP: Preferences.Key<String> = stringPreferencesKey(name = "settings_pp_agreed")
        private val KEY_EULA_CLAIM_PP: Preferences.Key<String> =
            stringPreferencesKey(name = "settings_eula_agreed")

        private val KEY_PP_CLAIM_FEEDBACKHUB: Preferences.Key<String> =
            stringPreferencesKey(name = "fh_pp_agreed")
        private val KEY_FEEDBACK_CONDITION: Preferences.Key<String> =
            stringPreferencesKey(name = "fh_feedback_condition")
        private val KEY_COMMENT_VERSION_FEEDBACK: Preferences.Key<String> =
            stringPreferencesKey(name = "fh_commented_version")
    }
}

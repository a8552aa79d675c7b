/*
 * Holds the state behind the About page: an age restriction and a China flag, both fetched from
 * the API in a coroutine started when the view model is created, plus the app version. The two
 * confirm actions each build a claim record from the current time, the API's country and the age
 * value held at that moment, then save it through user preferences. Both actions do nothing when
 * no preferences object is injected.
 */
package com.teltario.rog.librogaccore.ui.settings.about

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.datastore.pojo.PPClaimData
import com.teltario.rog.librogaccore.util.Util
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.service.AppService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class AboutViewModel @Inject constructor(
    private val rogApi: RogApi?,
    private val userPref: UserPreferences?,
) : ViewModel() {
    /**
     * Int.MIN_VALUE marks that no age has been fetched yet, and a claim saved before the fetch
     * finishes records this value.
     */
    val ageRestrict = MutableStateFlow(Int.MIN_VALUE)
    val isChina = MutableStateFlow(true)

    /** The app version shown on the About page. */
    val version: String = AppService.appVersion

    /** The China filing (case) number; none is known for this build, so the row stays empty. */
    val caseNumber: String = ""

    init {
        viewModelScope.launch {
            rogApi?.let { api ->
                val restrictAge = api.getRestrictAge()
                RLog.d("ageRestrict = $ageRestrict")
                ageRestrict.value = restrictAge
            }
            // This runs even without an API: a null country compares unequal to "CN", so the flag
            // drops from its true default to false.
            isChina.value = rogApi?.country == "CN"
        }
    }

    fun onConfirmPPClicked() {
        viewModelScope.launch {
            userPref?.run {
                val claimData = PPClaimData(
                    Util.getDateTime(),
                    rogApi?.country ?: "",
                    ageRestrict.value,
                )
                setPPClaimInSettings(claimData)
            }
        }
    }

    fun onEULAClaim() {
        viewModelScope.launch {
            userPref?.run {
                val claimData = PPClaimData(
                    Util.getDateTime(),
                    rogApi?.country ?: "",
                    ageRestrict.value,
                )
                setEULAClaim(claimData)
            }
        }
    }

    private suspend fun getAgeAsync(): Deferred<Int> = viewModelScope.async {
        withContext(Dispatchers.Default) {
            rogApi!!.getRestrictAge()
        }
    }
}

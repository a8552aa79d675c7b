/*
 * Drives an account registration screen: it tracks a picked birth date, checks it against an age
 * limit fetched from RogApi, and on request creates an account from LoginService.openUserInfo and
 * then logs in with it. uiState moves from Register to Loading, then to RegisterSuccess, back to
 * Register, or to RegisterFailed. ageRestrict starts at Int.MIN_VALUE and is replaced only when
 * the init fetch returns a non-negative value, so checkUserAge uses whatever limit is held at the
 * moment a date is picked. Both network calls run through async on Dispatchers.Default and are
 * awaited in order.
 */
package com.teltario.rog.librogaccore.ui.login.intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.util.Converter
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo
import com.teltario.rog.librogapi.pojo.asus.ReturnData
import com.teltario.rog.libroglogger.RLog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class GDPRViewModel @Inject constructor(
    private val rogApi: RogApi?
) : ViewModel() {

    private val _uiState = MutableStateFlow<GDPRState>(GDPRState.Register)
    val uiState: StateFlow<GDPRState> = _uiState.asStateFlow()

    /**
     * Stays -1 until a date is picked; afterwards holds 1 for a passing age and 0 for a failing
     * one.
     */
    val isAgeValid = MutableStateFlow(-1)
    /**
     * Int.MIN_VALUE marks that no limit has been loaded yet.
     */
    val ageRestrict = MutableStateFlow(Int.MIN_VALUE)
    val birth = MutableStateFlow("")

    init {
        // Starts as today's date in the same yyyy-MM-dd pattern that checkUserAge parses.
        birth.update {
            return@update getDate()
        }

        viewModelScope.launch {
            rogApi?.let { api ->
                val restrictAge = api.getRestrictAge()
                // Negative results are ignored and the previous limit is kept.
                if (restrictAge >= 0) {
                    ageRestrict.update { restrictAge }
                }
            }
        }
    }

    fun registerAccount() {
        _uiState.update {
            return@update GDPRState.Loading
        }
        viewModelScope.launch {
            // Without open user info the state returns to Register, so the user can retry.
            val openUserInfo = LoginService.openUserInfo ?: run {
                _uiState.update { GDPRState.Register }
                return@launch
            }
            // Suspends this coroutine until the account call on Dispatchers.Default finishes, so
            // login never starts before creation succeeds.
            val accountCreated = createAsusAccountAsync(openUserInfo).await()
            // A failed account creation also returns to Register.
            if (accountCreated) {
                RLog.d("Create account finished.")
                loginViaOpenId(openUserInfo)
            } else {
                _uiState.update { GDPRState.Register }
            }
        }
    }

    fun onDatePicked(dateString: String) {
        birth.update {
            return@update dateString
        }
        isAgeValid.update {
            // Boolean.compareTo(false) yields 1 for true and 0 for false, which gives the 1/0
            // encoding of isAgeValid.
            return@update checkUserAge(dateString).compareTo(false)
        }
    }

    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            rogApi!!.cleanAll()
        }
    }

    private fun loginViaOpenId(openUserInfo: OpenUserInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null pair sends the screen back to Register; otherwise first is a status code and
            // second carries the payload.
            val pair = getAsusReturnDataAsync(openUserInfo).await()
            if (pair != null) {
                when (pair.first) {
                    // Status 1 means second holds ReturnData JSON.
                    1 -> {
                        val returnData = Converter.parseJson(pair.second.toString(), ReturnData::class.java)
                        if (returnData != null) {
                            RLog.s("returnData = $returnData")
                            // Token, cus_id and return data are stored before the state changes to
                            // RegisterSuccess, so observers reacting to success already see them
                            // set.
                            rogApi?.setLoginToken(returnData.ticket)
                            LoginService.cus_id = returnData.cus_id

                            LoginService.asusReturnData = returnData
                            _uiState.update {
                                return@update GDPRState.RegisterSuccess
                            }
                        }
                    }
                    2 -> {
                        RLog.i("Current login user is not ASUS member.")
                        _uiState.update {
                            return@update GDPRState.Register
                        }
                    }
                    else -> {
                        RLog.e("Login error when requesting for account information")
                        _uiState.update {
                            return@update GDPRState.RegisterFailed
                        }
                    }
                }
            } else {
                _uiState.update {
                    return@update GDPRState.Register
                }
            }
        }
    }

    private fun createAsusAccountAsync(openUserInfo: OpenUserInfo): Deferred<Boolean> {
        return viewModelScope.async {
            withContext(Dispatchers.Default) {
                // Passes loginType.`val` and openId, whereas getAsusReturnDataAsync passes
                // loginType itself and userId.
                rogApi!!.createAsusAccountByOpenId(openUserInfo.loginType.`val`,
                    openUserInfo.openId,
                    openUserInfo.email,
                    openUserInfo.birthday)
            }
        }
    }

    private fun getAsusReturnDataAsync(openUserInfo: OpenUserInfo): Deferred<Pair<Int, String?>?> {
        return viewModelScope.async {
            withContext(Dispatchers.Default) {
                rogApi!!.getAsusUserData(openUserInfo.loginType,
                    openUserInfo.userId,
                    openUserInfo.email,
                    openUserInfo.birthday)
            }
        }
    }

    private fun checkUserAge(birthdate: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        try {
            val birth = sdf.parse(birthdate)
            if (birth != null) {
                val birthday = Calendar.getInstance()
                birthday.time = birth
                // Example: birthdate 2005-06-10 with a limit of 18 gives 2023-06-10 at midnight;
                // the check passes once the current time reaches that moment, so the birthday
                // itself counts.
                birthday.add(Calendar.YEAR, ageRestrict.value)

                val currCalendar = Calendar.getInstance()
                // Calendar equality compares the exact milliseconds as well as the settings, so in
                // practice the before() test decides the result.
                return if (birthday.before(currCalendar) || birthday == currCalendar) {
                    true
                } else {
                    false
                }
            }
        } catch (e: ParseException) {
            RLog.e("ParseException = $e")
        }
        // Unparseable text, or a parse that yields null, counts as a failed age check.
        return false
    }

    private fun getDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

}

/*
 * Records pairing results: it saves the chosen connection info to user preferences and marks or
 * clears the connection-failure date in FeedbackManager.
 */
package com.teltario.rog.librogaccore.ui.remote.intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager
import com.teltario.rog.libroglogger.RLog

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class ParingViewModel @Inject constructor(
    private val userPref: UserPreferences,
    private val feedbackManager: FeedbackManager,
) : ViewModel() {

  fun setConnectionInfo(info: ConnectionInfo) {
    // Runs in viewModelScope, so the write is cancelled if the ViewModel is cleared before it
    // finishes.
    viewModelScope.launch { userPref.setConnectionInfo(info) }
  }

  fun onConnectionFailed() {
    RLog.d("onConnectionFailed write failed timestamp")
    // Stores a failure date, which onConnectionSuccess later resets.
    feedbackManager.setConnectionFailDate()
  }

  fun onConnectionSuccess() {
    RLog.d("onConnectionSuccess reset failed timestamp")
    feedbackManager.resetConnectionFailedDate()
  }
}

/*
 * Holds the elite profile screen's state as pairs of private mutable LiveData, each exposed
 * read-only. Every setter uses postValue, so callers such as the fragment's IO coroutine can
 * update it from any thread. updateScoreProgress turns a score and a target into a sweep angle and
 * a rotation for a 270-degree arc.
 */
package com.teltario.rog.librogcore.ui.user.elite

import android.graphics.drawable.BitmapDrawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile
import com.teltario.rog.librogapi.pojo.asus.ReturnData
import java.math.BigDecimal
import java.math.RoundingMode

class EliteUserViewModel : ViewModel() {

    private val _asusMemberReturnData = MutableLiveData<ReturnData>()
    val asusMemberReturnData: LiveData<ReturnData>
        get() = _asusMemberReturnData

    private val _eliteUserProfile = MutableLiveData<EliteUserProfile>()
    val eliteUserProfile: LiveData<EliteUserProfile>
        get() = _eliteUserProfile

    private val _userHeadShot = MutableLiveData<BitmapDrawable>()
    val userHeadShot: LiveData<BitmapDrawable>
        get() = _userHeadShot

    private val _tierImg = MutableLiveData<BitmapDrawable>()
    val tierImg: LiveData<BitmapDrawable>
        get() = _tierImg

    private val _scoreSweepAngle = MutableLiveData<Int>()
    val scoreSweepAngle: LiveData<Int>
        get() = _scoreSweepAngle

    private val _scoreRotation = MutableLiveData<Int>()
    val scoreRotation: LiveData<Int>
        get() = _scoreRotation


    fun updateUserProfile(eliteUserProfile: EliteUserProfile) {
        _eliteUserProfile.postValue(eliteUserProfile)
    }

    fun updateAsusMemberReturnData(asusMemberReturnData: ReturnData) {
        _asusMemberReturnData.postValue(asusMemberReturnData)
    }

    fun setHeadShotImg(img: BitmapDrawable) {
        _userHeadShot.postValue(img)
    }

    fun setTierImg(img: BitmapDrawable) {
        _tierImg.postValue(img)
    }

    // Maps the score onto a 270-degree arc.
    fun updateScoreProgress(point: Int, pointTarget: Int) {
        // Degrees-per-point divisor, for example a pointTarget of 999 gives 1000/270 ≈ 3.704, and
        // the +1 keeps it non-zero when the target is 0.
        val hundredFactor = ((pointTarget.toDouble() + 1) / 270)
        // HALF_UP rounds to whole degrees, so 500 of 999 gives 500*270/1000 = 135, and 999 of 999
        // gives 269.73, which rounds to 270. Nothing caps the result, so a score above the target
        // gives more than 270.
        val drawPointDouble = BigDecimal(point / hundredFactor).setScale(0, RoundingMode.HALF_UP).toDouble()
        val drawPoint = drawPointDouble.toInt()
        _scoreSweepAngle.postValue(drawPoint)
        // The rotation equals the sweep minus 270, so a sweep of 135 gives -135 and a full sweep
        // of 270 gives 0.
        _scoreRotation.postValue(-(270 - drawPoint))
    }
}

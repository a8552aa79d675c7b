/*
 * A consent dialog that asks the user to tick two privacy checkboxes and, when an age limit is
 * set, pick a birth date that passes it. The embedded DatePicker reports each picked date through
 * onDataUpdate, which recomputes the age and calls validate. Clicks on the checkboxes also call
 * validate, and validate is the only place that enables the accept button. The accept and cancel
 * buttons report the choice to the parent fragment's Callback and close the dialog. A value of
 * Int.MIN_VALUE from ApiManager.getAgeRestrict() means no age check applies.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.rogid.gdpr

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.api.ApiManager
import com.teltario.rog.roggamingcenter3library.databinding.FragmentDialogGdprBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import timber.log.Timber

class GDPRDialogFragment : DialogFragment(), OnDateUpdatedCallback, View.OnClickListener {
    /**
     * Implemented by the parent fragment to learn whether the user accepted or cancelled.
     */
    interface Callback {
        fun onDismiss(isAccept: Boolean)
    }

    private lateinit var binding: FragmentDialogGdprBinding
    // The fragment that shows this dialog in its child fragment manager, where a dialog the system
    // recreates (the phone turned) finds it again.
    private val callback: Callback? get() = parentFragment as? Callback
    /**
     * Stays false until a picked date passes the check, so while an age limit is active, accept
     * stays disabled until a date is picked.
     */
    private var ageIsValid = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentDialogGdprBinding.inflate(inflater)
        initView()
        return binding.root
    }

    private fun initView() {
        binding.cbResult.text = getAsusResultText(getString(R.string.asus_privacy_policy))
        binding.cbCloud.text = getAsusResultText(getString(R.string.asus_cloud_privacy_policy))
        binding.datePicker.subscribeBirthDateChange(this)
        // The "required" marker appears only when an age limit is active.
        binding.datePicker.showRequiredTextView(ApiManager.getAgeRestrict() != Int.MIN_VALUE)
        binding.cbCloud.setOnClickListener(this)
        binding.cbResult.setOnClickListener(this)
        binding.btnAccept.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)
    }

    private fun getAsusResultText(str: String): Spannable {
        val spanned = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
        val spannable = spanned as Spannable
        for (urlSpan in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            // drops the underline over each link
            val u = object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false
                }
            }

            // Each underline-suppressing span covers the same range as its link and is added
            // alongside the URLSpan, which is left in place.
            spannable.setSpan(
                u,
                spannable.getSpanStart(urlSpan),
                spannable.getSpanEnd(urlSpan),
                0
            )
        }
        return spannable
    }

    private fun validate() {
        // Both checkboxes must be ticked; one alone never enables accept.
        val isMarkCheck = binding.cbResult.isChecked && binding.cbCloud.isChecked
        if (ApiManager.getAgeRestrict() == Int.MIN_VALUE) binding.btnAccept.isEnabled =
            isMarkCheck
        else {
            if (!ageIsValid) {
                binding.tvAgeRestrict.text =
                    this.resources.getString(
                        R.string.ageRestrict,
                        ApiManager.getAgeRestrict()
                    )
                binding.tvAgeRestrict.visibility = View.VISIBLE
            } else binding.tvAgeRestrict.visibility = View.GONE
            // For example, with both boxes ticked but ageIsValid still false, accept stays
            // disabled and the age message stays visible.
            binding.btnAccept.isEnabled = isMarkCheck and ageIsValid
        }
    }

    private fun getUserAge(birthDate: String): Int {
        // If the string cannot be parsed, the age stays at Int.MAX_VALUE, and that value passes
        // the comparison in onDataUpdate.
        var age = Int.MAX_VALUE
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        try {
            val newDate = sdf.parse(birthDate)
            if (newDate != null) {
                val time = Calendar.getInstance()
                time.time = newDate
                // Only the years are subtracted, so someone born in December of year Y counts as
                // 14 as early as January of year Y+14.
                age = Calendar.getInstance()[Calendar.YEAR] - time[Calendar.YEAR]
                // As a side effect, the parsed date is written back to the open user info in
                // unpadded year/month/day form.
                AppService.getOpenUserInfo()?.birthday = time[Calendar.YEAR].toString() +
                        "/" + (time[Calendar.MONTH] + 1) +
                        "/" + time[Calendar.DAY_OF_MONTH]
            }
        } catch (e: ParseException) {
            Timber.e("ParseException = $e")
        }
        Timber.d("User age = $age")
        return age
    }

    override fun onDataUpdate(birthdate: String) {
        Timber.d("onDataUpdate birthDate = $birthdate, ageIsValid = $ageIsValid")
        // The comparison is strict: with a limit of 16, a computed age of 16 fails and 17 passes.
        ageIsValid = ApiManager.getAgeRestrict() < getUserAge(birthdate)
        validate()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_accept -> {
                // When the parent is not a Callback, callback is null and the dialog still
                // dismisses.
                callback?.onDismiss(true)
                dismiss()
            }
            R.id.btn_cancel -> {
                callback?.onDismiss(false)
                dismiss()
            }
            else -> validate()
        }
    }
}

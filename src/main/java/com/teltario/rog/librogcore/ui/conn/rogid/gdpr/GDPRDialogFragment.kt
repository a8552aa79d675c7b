/*
 * Asks the user to tick two policy checkboxes and, when an age limit is set, to pick a birth date
 * old enough before Accept is enabled. The embedded DatePicker reports each picked date through
 * onDataUpdate. That method derives an age, records whether it clears rogApi.getRestrictAge() and
 * reruns validate, and checkbox clicks rerun validate too. Accept and Cancel report true or false
 * to the parent fragment's Callback, if it has one, and then close the dialog. A restrict age of
 * Integer.MIN_VALUE means no age check: the required mark stays hidden and only the checkboxes
 * count.
 */
package com.teltario.rog.librogcore.ui.conn.rogid.gdpr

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
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentDialogGdprBinding
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.libroglogger.RLog
import dagger.hilt.android.AndroidEntryPoint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint(DialogFragment::class)
class GDPRDialogFragment : Hilt_GDPRDialogFragment(),
    OnDateUpdatedCallback,
    View.OnClickListener {
    private lateinit var binding: FragmentDialogGdprBinding
    // The fragment that shows this dialog in its child fragment manager, where a dialog the system
    // recreates (the phone turned) finds it again.
    private val callback: Callback? get() = parentFragment as? Callback
    /**
     * Starts false and changes only in onDataUpdate, so under an age limit Accept stays disabled
     * until a date is picked.
     */
    private var ageIsValid = false

    @Inject
    lateinit var rogApi: RogApi

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without a parent; the dialog attaches the returned root itself.
        binding = FragmentDialogGdprBinding.inflate(inflater)
        initView()
        return binding.root
    }

    private fun initView() {
        var textAsusResult = getString(R.string.asus_privacy_policy)
        binding.cbResult.text = getAsusResultText(textAsusResult)
        textAsusResult = getString(R.string.asus_cloud_privacy_policy)
        binding.cbCloud.text = getAsusResultText(textAsusResult)
        binding.datePicker.subscribeBirthDateChange(this)
        binding.datePicker.showRequiredTextView(rogApi.getRestrictAge() != Integer.MIN_VALUE)
        binding.cbCloud.setOnClickListener(this)
        binding.cbResult.setOnClickListener(this)
        binding.btnAccept.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)
    }

    /**
     * Parses the HTML, then lays a span over each link's range that clears the paint's underline
     * flag, so links keep their link styling but are drawn without underline.
     */
    private fun getAsusResultText(str: String): Spannable {
        val spanned = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
        val spannable = spanned as Spannable
        val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        for (urlSpan in spans) {
            spannable.setSpan(object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false
                }
            }, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), 0)
        }
        return spannable
    }

    private fun validate() {
        val isDataValid: Boolean = binding.cbResult.isChecked && binding.cbCloud.isChecked
        if (rogApi.getRestrictAge() == Integer.MIN_VALUE) {
            binding.btnAccept.isEnabled = isDataValid
        } else {
            // The warning names the limit, is shown while the picked age fails and is hidden once
            // it passes.
            if (!ageIsValid) {
                binding.tvAgeRestrict.text =
                    resources.getString(R.string.ageRestrict, rogApi.getRestrictAge())
                binding.tvAgeRestrict.visibility = View.VISIBLE
            } else {
                binding.tvAgeRestrict.visibility = View.GONE
            }
            binding.btnAccept.isEnabled = isDataValid && ageIsValid
        }
    }

    private fun getUserAge(birthdate: String): Int {
        val sdFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        // If parsing fails the age stays Integer.MAX_VALUE, so the check in onDataUpdate passes
        // for any smaller limit.
        var age: Int = Integer.MAX_VALUE
        try {
            val date: Date? = sdFormat.parse(birthdate)
            if (date != null) {
                val cal = Calendar.getInstance()
                cal.time = date
                // Only calendar years are subtracted: a birth year two below the current one gives
                // 2, whatever the month and day.
                age = Calendar.getInstance().get(Calendar.YEAR) - cal.get(Calendar.YEAR)
                // Also writes the parsed date, with month and day unpadded, into the shared user
                // info when one is open.
                AppService.openUserInfo?.birthday =
                    cal.get(Calendar.YEAR).toString()
                        .toString() + "/" + (cal.get(Calendar.MONTH) + 1)
                        .toString() + "/" + cal.get(Calendar.DAY_OF_MONTH).toString()
            }
        } catch (e: ParseException) {
            RLog.e("ParseException = $e")
        }
        RLog.d("User age = $age")
        return age
    }

    override fun onDataUpdate(birthdate: String) {
        RLog.i("onDataUpdate birthDate = $birthdate, ageIsValid = $ageIsValid")
        // The age must be strictly greater: with a limit of 16, an age of 16 fails and 17 passes.
        ageIsValid = rogApi.getRestrictAge() < getUserAge(birthdate)
        validate()
    }

    override fun onClick(v: View?) {
        // Only Accept and Cancel close the dialog; the other registered views are the checkboxes,
        // whose clicks recheck the state.
        when (v?.id) {
            R.id.btn_accept -> {
                // The callback is notified before dismiss; with no parent Callback the result is
                // dropped.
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

    interface Callback {
        fun onDismiss(isAccept: Boolean)
    }
}

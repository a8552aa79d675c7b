/*
 * A compound view that shows a birth date as separate year, month and day fields and lets the user
 * pick it from a dark-themed system date dialog. Tapping any of the three fields opens the dialog,
 * seeded from the stored value when there is one; confirming formats the pick as a
 * "year/month/day" string, colors the fields and forwards the string to the subscribed callback. A
 * value from the DateString layout attribute only seeds the dialog, and the fields stay unchanged
 * until the first pick.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.rogid.gdpr

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.teltario.rog.roggamingcenter3library.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import timber.log.Timber

class DatePicker(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    /**
     * One listener is shared by the year, month and day layouts, so a tap on any of them opens the
     * same dialog.
     */
    private val onClickListener = View.OnClickListener { showDatePickerDialog() }
    private var onDateUpdatedCallback: OnDateUpdatedCallback? = null
    private var tvYear: TextView? = null
    private var tvMonth: TextView? = null
    private var tvDate: TextView? = null
    private var tvRequired: TextView? = null
    /**
     * Assigned in init after initViews and read only in setBirthDate, which runs only after a
     * dialog pick.
     */
    private val selectedColor: Int

    /**
     * Holds the last confirmed date string; when it is null or empty, the dialog opens at its own
     * default date.
     */
    private var birthDateValue: String? = null

    init {
        val array =
            context.obtainStyledAttributes(
                attrs, R.styleable.ItemDatePicker, 0, 0
            )
        // getValues recycles the TypedArray, so the array must not be read after this call.
        getValues(array)
        initViews(context)
        selectedColor = ContextCompat.getColor(context, R.color.menuSelected)
    }

    private fun initViews(context: Context) {
        // attachToRoot is true, so rootView is this layout with the inflated children added to it.
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.date_picker_item, this, true)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        tvYear = rootView.findViewById(R.id.YearTextView)
        tvMonth = rootView.findViewById(R.id.MonthTextView)
        tvDate = rootView.findViewById(R.id.DayTextView)
        tvRequired = rootView.findViewById(R.id.RequiredTextView)
        rootView.findViewById<View>(R.id.layout_year).setOnClickListener(onClickListener)
        rootView.findViewById<View>(R.id.layout_month).setOnClickListener(onClickListener)
        rootView.findViewById<View>(R.id.layout_day).setOnClickListener(onClickListener)
    }

    fun showRequiredTextView(isShow: Boolean) {
        if (isShow) tvRequired?.visibility = VISIBLE
        else tvRequired?.visibility = GONE
    }

    fun subscribeBirthDateChange(callback: OnDateUpdatedCallback) {
        onDateUpdatedCallback = callback
    }

    private fun setBirthDate(dateString: String) {
        // An empty string returns at once, leaving the fields, the stored value and the callback
        // untouched.
        if (dateString.isEmpty()) return
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        // The pattern still reads unpadded parts, so "2001/3/5" from the dialog parses as 5 March
        // 2001.
        val date = sdf.parse(dateString)
        val cal: Calendar = GregorianCalendar()
        if (date != null) {
            cal.time = date
            tvYear!!.text = cal[Calendar.YEAR].toString()
            tvYear!!.setTextColor(selectedColor)
            // Calendar.MONTH counts from zero, so March is 2 and is shown as 3.
            tvMonth!!.text = (cal[Calendar.MONTH] + 1).toString()
            tvMonth!!.setTextColor(selectedColor)
            tvDate!!.text = cal[Calendar.DATE].toString()
            tvDate!!.setTextColor(selectedColor)

            // Stored in the unpadded form it arrived in and reused to seed the next dialog.
            birthDateValue = dateString
            onDateUpdatedCallback?.onDataUpdate(dateString)
        } else {
            Timber.d("DatePickerItem setDate ParseException")
        }
    }

    private fun getValues(typedArray: TypedArray) {
        birthDateValue = typedArray.getString(R.styleable.ItemDatePicker_DateString)
        typedArray.recycle()
    }


    private fun showDatePickerDialog() {
        val datePickerDialog = DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        // The upper bound is the current moment, so no future date can be chosen.
        datePickerDialog.datePicker.maxDate = Date().time
        if (birthDateValue != null && birthDateValue!!.isNotEmpty()) {
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
            try {
                val newDate = sdf.parse(birthDateValue!!)!!
                val calendar = Calendar.getInstance()
                calendar.time = newDate
                val year = calendar[Calendar.YEAR]
                // The month stays zero-based because updateDate takes a zero-based month.
                val month = calendar[Calendar.MONTH]
                val day = calendar[Calendar.DATE]
                datePickerDialog.datePicker.updateDate(year, month, day)
            } catch (e: ParseException) {
                Timber.d("DatePickerItem validateAge ParseException" + e.message)
            }
        }
        // monthOfYear is zero-based; with year 2001, monthOfYear 2 and dayOfMonth 5, the string is
        // "2001/3/5".
        datePickerDialog.setOnDateSetListener { _: android.widget.DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            val birthDate = "$year/${monthOfYear + 1}/$dayOfMonth"
            setBirthDate(birthDate)
        }
        datePickerDialog.show()
    }


}

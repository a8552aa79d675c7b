/*
 * Shows a birth date as year, month and day fields, and tapping any of them opens a dark date
 * picker dialog that cannot go past the current day. The dialog starts at the stored date string.
 * That string comes first from the DateString layout attribute and later from each picked date. A
 * pick is built as a slash-separated year/month/day string and parsed back to fill the fields in
 * the selected color. It is then stored and passed to the single subscribed OnDateUpdatedCallback.
 */
package com.teltario.rog.librogcore.ui.conn.rogid.gdpr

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
import com.teltario.rog.librogcore.R
import com.teltario.rog.libroglogger.RLog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Year / month / day selector that opens a date picker dialog and reports the chosen
 * birth date as "yyyy/MM/dd".
 */
class DatePicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var tvYear: TextView? = null
    private var tvMonth: TextView? = null
    private var tvDate: TextView? = null
    private var tvRequired: TextView? = null
    /**
     * Slash-separated year/month/day string; it only presets the dialog and changes only after a
     * pick parses.
     */
    private var birthDateValue: String? = null
    /**
     * Holds one subscriber; each subscribe call replaces the last, and picks made before any
     * subscription go unreported.
     */
    private var onDateUpdatedCallback: OnDateUpdatedCallback? = null
    /**
     * Assigned last in init, but read only when a date is picked, after construction.
     */
    private val selectedColor: Int

    private val onClickListener =
        OnClickListener { showDatePickerDialog() }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.ItemDatePicker,
            0,
            0
        )
        // The attribute is read before inflation, and the text views are never filled from it, so
        // an initial value only presets the dialog.
        getValues(typedArray)
        initViews(context)
        selectedColor = ContextCompat.getColor(context, R.color.menuSelected)
    }

    private fun initViews(context: Context) {
        // Attaching to this layout makes the inflated views its children, so view is this layout
        // itself.
        val view = LayoutInflater.from(context).inflate(R.layout.date_picker_item, this, true)
        orientation = VERTICAL
        gravity = Gravity.CENTER

        tvYear = view.findViewById<TextView>(R.id.YearTextView)
        tvMonth = view.findViewById<TextView>(R.id.MonthTextView)
        tvDate = view.findViewById<TextView>(R.id.DayTextView)
        tvRequired = view.findViewById<TextView>(R.id.RequiredTextView)

        view.findViewById<View>(R.id.layout_year).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.layout_month).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.layout_day).setOnClickListener(onClickListener)
    }

    fun showRequiredTextView(isShow: Boolean) {
        // GONE rather than INVISIBLE, so the hidden label takes no space.
        tvRequired?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun subscribeBirthDateChange(callback: OnDateUpdatedCallback) {
        onDateUpdatedCallback = callback
    }

    private fun setBirthDate(dateString: String) {
        // Empty input leaves the fields, the stored value and the subscriber untouched.
        if (dateString.isEmpty()) return
        val sdFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        val date: Date? = sdFormat.parse(dateString)
        val cal = GregorianCalendar()
        if (date != null) {
            cal.time = date
            tvYear!!.text = cal[Calendar.YEAR].toString()
            tvYear!!.setTextColor(selectedColor)
            // Calendar months are zero-based, so a parsed month of 7 is read as 6 and shown as 7.
            tvMonth!!.text = (1 + cal[Calendar.MONTH]).toString()
            tvMonth!!.setTextColor(selectedColor)
            tvDate!!.text = cal[Calendar.DAY_OF_MONTH].toString()
            tvDate!!.setTextColor(selectedColor)
            // The subscriber is told last, after the fields and stored value are already updated.
            birthDateValue = dateString
            onDateUpdatedCallback?.onDataUpdate(dateString)
        } else {
            RLog.d("DatePickerItem setDate ParseException")
        }
    }

    private fun getValues(typedArray: TypedArray) {
        birthDateValue = typedArray.getString(R.styleable.ItemDatePicker_DateString)
        // The TypedArray must be handed back once read and is not touched afterwards.
        typedArray.recycle()
    }

    private fun showDatePickerDialog() {
        val cal = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        // Days after the current moment cannot be chosen.
        datePickerDialog.datePicker.maxDate = Date().time
        if (birthDateValue != null && birthDateValue!!.isNotEmpty()) {
            val sdFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
            try {
                val birthDate = sdFormat.parse(birthDateValue!!)
                cal.time = birthDate!!
                // Calendar and picker both count months from zero, so no adjustment is needed
                // here; if parsing fails, the dialog keeps its default of today.
                datePickerDialog.datePicker.updateDate(
                    cal[Calendar.YEAR],
                    cal[Calendar.MONTH],
                    cal[Calendar.DAY_OF_MONTH]
                )
            } catch (e: ParseException) {
                RLog.d("DatePickerItem validateAge ParseException" + e.message)
            }
        }
        // The picker's month is zero-based, hence monthOfYear + 1. Day and month are not
        // zero-padded, e.g. "1999/7/4".
        datePickerDialog.setOnDateSetListener { _, year, monthOfYear, dayOfMonth -> setBirthDate((year.toString() + "/" + (monthOfYear + 1).toString() + "/" + dayOfMonth.toString())) }
        datePickerDialog.show()
    }

}

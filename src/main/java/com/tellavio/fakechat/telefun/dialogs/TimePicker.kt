/*
 * Compound view that picks hours, minutes and seconds with three NumberPickers and an AM/PM
 * button, and keeps the time in the 24-hour fields hour, minute and second. Picker callbacks and
 * the AM/PM button write those fields. The current* setters write the fields and then push them
 * back into the pickers. Every change ends by calling the OnTimeChangedListener. In 12-hour mode
 * the hour picker shows 1..12 and isAm chooses the half of the day, so the two are converted back
 * and forth on each update; setIs24HourView redoes the hour range and display together.
 */
package com.tellavio.fakechat.telefun.dialogs

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.tellavio.fakechat.telefun.R
import java.text.DateFormatSymbols
import java.util.Calendar

class TimePicker : FrameLayout {

    interface OnTimeChangedListener {
        fun onTimeChanged(view: TimePicker, hour: Int, minute: Int, second: Int)
    }

    private val hourPicker: NumberPicker
    private val minutePicker: NumberPicker
    private val secondPicker: NumberPicker
    private val amPmButton: Button

    private val amLabel: String
    private val pmLabel: String

    private var hour = 0
    private var minute = 0
    private var second = 0
    /**
     * True when hour is before noon; onHourChanged reads it to place a 1..12 picker value in the
     * right half of the day.
     */
    private var isAm = false

    /**
     * Starts false, so the constructor sets up the 12-hour range; isUse24HourFormat reads null as
     * false.
     */
    private var use24HourFormat: Boolean? = false

    private var timeChangedListener: OnTimeChangedListener? = null

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.time_picker, this, true)

        hourPicker = findViewById(R.id.hour)
        hourPicker.setOnValueChangedListener { picker, oldVal, newVal -> onHourChanged(picker, oldVal, newVal) }

        minutePicker = findViewById(R.id.minute)
        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.setFormatter(TWO_DIGIT_FORMATTER)
        minutePicker.setOnValueChangedListener { picker, oldVal, newVal -> onMinuteChanged(picker, oldVal, newVal) }

        secondPicker = findViewById(R.id.second)
        secondPicker.minValue = 0
        secondPicker.maxValue = 59
        secondPicker.setFormatter(TWO_DIGIT_FORMATTER)
        secondPicker.setOnValueChangedListener { picker, oldVal, newVal -> onSecondChanged(picker, oldVal, newVal) }

        amPmButton = findViewById(R.id.am_pm)

        updateHourRange()

        val calendar = Calendar.getInstance()
        // The no-op listener is set before the setters below run, since each of them notifies the
        // listener.
        setOnTimeChangedListener(NO_OP_CHANGE_LISTENER)
        currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        currentMinute = calendar.get(Calendar.MINUTE)
        setCurrentSecond(calendar.get(Calendar.SECOND))

        isAm = hour < 12

        val dfs = DateFormatSymbols()
        val amPmStrings = dfs.amPmStrings

        // Index 0 is the AM string and index 1 is the PM string of the default locale.
        amLabel = amPmStrings[0]
        pmLabel = amPmStrings[1]

        amPmButton.text = if (isAm) amLabel else pmLabel
        amPmButton.setOnClickListener {
            requestFocus()
            // Toggle am/pm.
            val wasAm = isAm
            // Only hour moves by 12 and the hour picker keeps its 1..12 value; for example 3 AM
            // (hour 3) becomes 3 PM (hour 15).
            if (wasAm) {
                // Change to pm
                if (hour < 12) hour += 12
            } else {
                // Change to am
                if (hour >= 12) hour -= 12
            }
            isAm = !wasAm
            amPmButton.text = if (isAm) amLabel else pmLabel
            notifyTimeChanged()
        }

        // Re-applies a disabled state through the setEnabled override so the child pickers and the
        // button match it.
        if (!isEnabled) {
            isEnabled = false
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun onHourChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        hour = newVal
        // In 12-hour mode the picker shows 1..12, convert back to 0..23
        if (use24HourFormat == false) {
            if (hour == 12) {
                hour = 0
            }
            if (!isAm) {
                hour += 12
            }
        }
        notifyTimeChanged()
    }

    private fun onMinuteChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        minute = newVal
        notifyTimeChanged()
    }

    private fun onSecondChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        second = newVal
        notifyTimeChanged()
    }

    /**
     * 24-hour mode shows 0..23 padded to two digits and hides the AM/PM button; otherwise the
     * picker shows 1..12 unpadded with the button visible.
     */
    private fun updateHourRange() {
        if (use24HourFormat == true) {
            hourPicker.minValue = 0
            hourPicker.maxValue = 23
            hourPicker.setFormatter(TWO_DIGIT_FORMATTER)
            amPmButton.visibility = View.GONE
        } else {
            hourPicker.minValue = 1
            hourPicker.maxValue = 12
            hourPicker.setFormatter(null)
            amPmButton.visibility = View.VISIBLE
        }
    }

    private fun notifyTimeChanged() {
        timeChangedListener?.onTimeChanged(this, hour, minute, second)
    }

    private fun updateHourDisplay() {
        var currentHour = hour
        // Maps the 24-hour value onto the 1..12 picker: 15 becomes 3, 0 becomes 12, and 12 stays
        // 12.
        if (use24HourFormat == false) {
            if (hour > 12) {
                currentHour -= 12
            } else if (currentHour == 0) {
                currentHour = 12
            }
        }
        hourPicker.value = currentHour
        // isAm and the button label are rebuilt from hour, so they follow any value set through
        // currentHour.
        isAm = hour < 12
        amPmButton.text = if (isAm) amLabel else pmLabel
        notifyTimeChanged()
    }

    private fun updateMinuteDisplay() {
        minutePicker.value = minute
        // Has the same effect as notifyTimeChanged.
        timeChangedListener?.onTimeChanged(this, hour, minute, second)
    }

    private fun updateSecondDisplay() {
        secondPicker.value = second
        timeChangedListener?.onTimeChanged(this, hour, minute, second)
    }

    override fun getBaseline(): Int {
        return hourPicker.baseline
    }

    var currentHour: Int?
        get() = hour
        set(currentHour) {
            // A null hour becomes 0, which is midnight.
            this.hour = currentHour?.toInt() ?: 0
            updateHourDisplay()
        }

    var currentMinute: Int?
        get() = minute
        set(currentMinute) {
            this.minute = currentMinute?.toInt() ?: 0
            updateMinuteDisplay()
        }

    val currentSeconds: Int?
        get() = second

    fun setCurrentSecond(second: Int) {
        this.second = second
        updateSecondDisplay()
    }

    fun setCurrentHour(hour: Int) {
        currentHour = hour
    }

    fun setCurrentMinute(minute: Int) {
        currentMinute = minute
    }

    fun isUse24HourFormat(): Boolean {
        return use24HourFormat ?: false
    }

    val is24HourView: Boolean
        get() = isUse24HourFormat()

    override fun onSaveInstanceState(): Parcelable {
        // Only hour and minute are written, so the second is not restored.
        return SavedState(super.onSaveInstanceState(), hour, minute)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)

        // Restoring through the setters refreshes the pickers and notifies the listener.
        currentHour = ss.hour
        currentMinute = ss.minute
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        minutePicker.isEnabled = enabled
        hourPicker.isEnabled = enabled
        secondPicker.isEnabled = enabled
        amPmButton.isEnabled = enabled
    }

    fun setIs24HourView(is24Hour: Boolean?) {
        if (use24HourFormat != is24Hour) {
            use24HourFormat = is24Hour
            // Order is important here.
            updateHourRange()
            updateHourDisplay()
        }
    }

    fun setOnTimeChangedListener(onTimeChangedListener: OnTimeChangedListener) {
        timeChangedListener = onTimeChangedListener
    }

    private class SavedState : BaseSavedState {
        val hour: Int
        val minute: Int

        constructor(superState: Parcelable?, hour: Int, minute: Int) : super(superState) {
            this.hour = hour
            this.minute = minute
        }

        protected constructor(source: Parcel) : super(source) {
            hour = source.readInt()
            minute = source.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(hour)
            dest.writeInt(minute)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel) = SavedState(source)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    companion object {

        private val NO_OP_CHANGE_LISTENER: OnTimeChangedListener = object : OnTimeChangedListener {
            override fun onTimeChanged(view: TimePicker, hour: Int, minute: Int, second: Int) {}
        }
        private val TWO_DIGIT_FORMATTER: NumberPicker.Formatter = object : NumberPicker.Formatter {
            override fun format(value: Int): String {
                // Pads the value to two digits in the default locale, so 5 shows as 05.
                return String.format("%02d", value)
            }
        }
    }
}

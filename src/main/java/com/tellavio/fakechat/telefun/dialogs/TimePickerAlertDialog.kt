/*
 * An AlertDialog holding a TimePicker, from the time_picker_dialog layout, that also tracks
 * seconds. The title is set to the picked value as HH:MM:SS and is redrawn on every onTimeChanged.
 * The positive button passes hour, minute and second to the TimeSetListener, and the negative
 * button has no listener. The picker values and the 24-hour flag go into the saved-instance Bundle
 * and are put back on restore.
 */
package com.tellavio.fakechat.telefun.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import app.util.UiUtils
import com.tellavio.fakechat.telefun.R
import java.util.Calendar

/**
 * The callback may be null; the positive button then only closes the dialog.
 */
class TimePickerAlertDialog(context: Context, theme: Int, private val callback: TimeSetListener?, hourOfDay: Int, minute: Int, seconds:Int, is24HourView: Boolean) : AlertDialog(context, theme), DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {
    private val timePicker: TimePicker
    private var hour:Int = hourOfDay
    private var minute:Int = minute
    private var second:Int = seconds
    private var is24Hour:Boolean = is24HourView
    /**
     * Stays 0 until init resolves the theme attribute; show applies it.
     */
    private var backgroundColor:Int = 0

    /**
     * Delegates with theme 0.
     */
    constructor(context: Context, callBack: TimeSetListener,hourOfDay: Int, minute: Int, seconds: Int, is24HourView:Boolean) : this(context, 0, callBack, hourOfDay, minute, seconds, is24HourView) {}

    /**
     * Each part is zero-padded to two digits, so 9, 5 and 7 give "09:05:07".
     */
    private fun updateTitle(hour: Int, minute: Int, seconds: Int) {
        val hourString = String.format("%02d", hour)
        val minuteString = String.format("%02d", minute)
        val secondString = String.format("%02d", seconds)
        setTitle("$hourString:$minuteString:$secondString")
    }

    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int, seconds: Int) {
        updateTitle(hourOfDay, minute, seconds)
    }

    /**
     * Only the positive button is registered with this listener. Focus is cleared before the
     * values are read, and any null value is sent as 0.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (callback != null) {
            timePicker.clearFocus()
            callback.onTimeSet(timePicker, timePicker.currentHour ?: 0, timePicker.currentMinute ?: 0, timePicker.currentSeconds ?: 0)
        }
    }

    /**
     * Bundle.getInt yields 0 for a missing key. The title is rebuilt from the restored numbers.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val hour: Int = savedInstanceState.getInt(KEY_HOUR)
        val minute: Int = savedInstanceState.getInt(KEY_MINUTE)
        val seconds:Int = savedInstanceState.getInt(KEY_SECONDS)
        timePicker.setCurrentHour(hour)
        timePicker.setCurrentMinute(minute)
        timePicker.setCurrentSecond(seconds)
        timePicker.setIs24HourView(savedInstanceState.getBoolean(KEY_IS24HOUR))
        timePicker.setOnTimeChangedListener(this)
        updateTitle(hour, minute, seconds)
    }

    /**
     * Values are read from the picker, not from the hour, minute and second fields, so the state
     * saved is what the user has selected.
     */
    override fun onSaveInstanceState(): Bundle {
        val state: Bundle = super.onSaveInstanceState()
        state.putInt(KEY_HOUR, timePicker.currentHour ?: 0)
        state.putInt(KEY_MINUTE, timePicker.currentMinute ?: 0)
        state.putInt(KEY_SECONDS, timePicker.currentSeconds ?: 0)
        state.putBoolean(KEY_IS24HOUR, timePicker.is24HourView)
        return state
    }

    /**
     * Runs after the property initializers above, so hour and minute are already set. timePicker
     * is first assigned in this block, so nothing may use it before that assignment.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val mDateFormat = DateFormat.getTimeFormat(context)
        val mCalendar = Calendar.getInstance()
        updateTitle(hour, minute, seconds)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.time_picker_ok), this)
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), null as DialogInterface.OnClickListener?)
        val inflater: LayoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
        val view = inflater.inflate(R.layout.time_picker_dialog, null)
        setView(view)
        timePicker = view!!.findViewById<TimePicker>(R.id.timePicker)

        // initialize state
        timePicker.setCurrentHour(hour)
        timePicker.setCurrentMinute(minute)
        timePicker.setCurrentSecond(seconds)
        timePicker.setIs24HourView(is24HourView)
        timePicker.setOnTimeChangedListener(this)
        backgroundColor = UiUtils.resolveThemeAttribute(context, R.attr.dialog_background_color)
    }

    /**
     * A failed show is printed, and the background color is still applied to the decor view, with
     * any error there ignored.
     */
    override fun show() {
        try {
            super.show()
        }
        catch (ex:Exception){
            ex.printStackTrace()
        }
        try {
            val window : Window? = getWindow()
            if(window!=null){
                val decorView:View? = window.getDecorView()
                if(decorView!=null){
                    decorView.setBackgroundColor(backgroundColor)
                }
            }
        }
        catch (ex:Exception){
            //Do nothing
        }
    }

    /**
     * The callback interface used to indicate the user is done filling in
     * the time (they clicked on the positive button).
     */
    interface TimeSetListener {
        /**
         * @param view      The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute    The minute that was set.
         * @param seconds    The second that was set.
         */
        fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int, seconds:Int)
    }

    /**
     * Keys for the picker state in the saved-instance Bundle.
     */
    companion object {
        private val KEY_HOUR:String = "hour"
        private val KEY_MINUTE:String = "minute"
        private val KEY_SECONDS:String = "seconds"
        private val KEY_IS24HOUR:String = "is24hour"
    }
}

/*
 * Room type converters that store a Date as epoch milliseconds in a Long and back; null maps to
 * null.
 */
package app.converter

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun timestampToDate(timestamp: Long?): Date? {
        return timestamp?.let {Date(it)}
    }
}

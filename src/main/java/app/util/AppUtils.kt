/*
 * Stateless helpers used across the app: turning picked contacts into group member rows and saving
 * them, choosing call labels and prompt prefixes, formatting times, durations, names and initials,
 * and reading screen, keyboard and network state. The SessionManager muted flag drives two
 * choices: the 24-hour clock in formatTime and the plain prompt prefix in getCallDescription.
 * Several methods catch their own exceptions and return a fixed value or do nothing, so callers
 * get no error signal.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.ads.GeneralPreferences
import app.ads.SessionManager
import app.chat.data.ChatDataRepository
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

object AppUtils {

    private val DATE_FORMAT = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
    private val DATETIME_FORMAT = SimpleDateFormat("MMMM dd, hh:mm a", Locale.getDefault())



    // 24h & 12h time formatters
    private val TIME_24H = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Both formatters are built once, with the device locale, when the object is first used, so a
     * later locale change does not reach them.
     */
    private val TIME_12H = SimpleDateFormat("hh:mm a", Locale.getDefault())

    /**
     * Builds one GroupMemberEntity per selected contact, copying name and picture and keeping the
     * source contact id, then saves them all in one repository call. A null conversation id or an
     * empty list writes nothing. Any exception from building or saving is swallowed, so the caller
     * cannot tell whether the save happened.
     */
    fun saveGroupMembers(context: Context, conversationId: Long?, selectedContacts: ArrayList<ContactEntity>) {
        if (conversationId == null) return;
        try{
            val groupMembers = ArrayList<GroupMemberEntity>()

            for(member in selectedContacts) {
                GroupMemberEntity().apply {
                    firstName = member.firstName
                    lastName = member.lastName
                    refContactId = conversationId
                    profilePic = member.profilePic
                    color = Color.RED

                    // from a contact
                    memberFromContactId = member.contactId
                }.also {
                    groupMembers.add(it)
                }
            }

            // only if count is greater than zero do we
            // make the write request
            if (groupMembers.isEmpty()) return
            ChatDataRepository.GroupMemberRepository.saveGroupMembers(context, groupMembers)
        } catch (exception: Exception) {
            // ignored
        }
    }

    /**
     * Asks the media scanner to index one file with no MIME type and no completion callback, so
     * this returns before the scan finishes.
     */
    fun scanMediaFile(context: Context, filePath: String) {
        try {
            MediaScannerConnection.scanFile(context, arrayOf(filePath), null, null)
        } catch(exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * OUTGOING and the else branch give the same text, so an unlisted status cannot be told apart
     * from an outgoing call.
     */
    fun getCallTypeLabel(context: Context, status: ConversationEntity.CallStatus?): String {
        return when(status) {
            ConversationEntity.CallStatus.INCOMING -> context.getString(R.string.incoming_call)
            ConversationEntity.CallStatus.MISSED -> context.getString(R.string.missed_call)
            ConversationEntity.CallStatus.DECLINED -> context.getString(R.string.declined_call)
            ConversationEntity.CallStatus.CANCELED -> context.getString(R.string.cancelled_call)

            ConversationEntity.CallStatus.OUTGOING -> context.getString(R.string.outgoing_call)
            else -> context.getString(R.string.outgoing_call) // no status counts as outgoing
        }
    }

    /**
     * Builds the prefix put before a conversation line. It uses the prompt denoter when
     * SessionManager reports muted and the call denoter otherwise, inserts the to-denoter for
     * outgoing entries, and appends extraSpace last. For example, muted and incoming gives
     * prompt_denoter followed by extraSpace.
     */
    fun getCallDescription(context: Context, conversationEntity: ConversationEntity, extraSpace: String): String {
        return if(SessionManager.getInstance().isMuted()) {
            if (conversationEntity.direction == ConversationEntity.Direction.OUTGOING) {
                context.getString(R.string.prompt_denoter) + context.getString(R.string.prompt_to_denoter) + extraSpace
            } else {
                context.getString(R.string.prompt_denoter) + extraSpace
            }
        } else {
            if (conversationEntity.direction == ConversationEntity.Direction.OUTGOING) {
                context.getString(R.string.prompt_calldenoter) + context.getString(R.string.prompt_to_denoter) + extraSpace
            } else {
                context.getString(R.string.prompt_calldenoter) + extraSpace
            }
        }
    }


    /**
     * The density is truncated to an Int, so 1.5 gives 1 and 2.75 gives 2. A null context gives 1.
     */
    fun getDensityScale(context: Context?): Int {
        if(null == context) return 1
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics.density.toInt()
    }

    /**
     * The indent width comes from the msgFontSpacing preference, which is read again on each call.
     */
    fun getDefaultIndent(context: Context): String {
        return buildSpaces(context, GeneralPreferences.getInstance().msgFontSpacing)
    }

    /**
     * Appends the indent string resource spaceCount times, so 3 gives three copies joined
     * together. Zero or a negative count gives an empty string.
     */
    fun buildSpaces(context: Context, spaceCount: Int): String {
        val value = if (spaceCount > 0) {
            var indent = StringBuilder()
            repeat(spaceCount) {
                indent.append(context.getString(R.string.indent))
            }
            indent.toString()
        } else {
            ""
        }
        return value
    }

    /**
     * Uses HH:mm when SessionManager reports muted and hh:mm a otherwise. A null date or any
     * formatting failure ends in the catch.
     */
    fun formatTime(date: Date?): String {
        try {
            return if (SessionManager.getInstance().isMuted()) {
                TIME_24H.format(date)
            } else {
                TIME_12H.format(date)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            // A fixed fallback, so callers always get text they can display.
            return "10:10"
        }
    }

    /**
     * Takes the first character of each non-empty part without changing its case. So (Ann, Lee)
     * gives AL, (null, Lee) gives L, and two empty parts give an empty string.
     */
    fun getInitials(firstName: String?, lastName: String?): String {
        var initials = ""

        if (firstName != null && firstName.isNotEmpty()) {
            initials += firstName.substring(0, 1)
        }

        if (lastName != null && lastName.isNotEmpty()) {
            initials += lastName.substring(0, 1)
        }

        return initials
    }

    /**
     * A fixed 96 by 96 size, not scaled by screen density.
     */
    fun getAvatarSize(): Size {
        return Size(
            96,
            96
        )
    }

    /**
     * Each channel is drawn from 0..199, so full-brightness channels never occur, and alpha is
     * fixed at 175 of 255. The grey starting value is returned only if building the colour throws.
     */
    @Suppress("Range")
    fun randomColor(): Int {
        var color = Color.rgb(100, 100, 100)

        try {
            val rnd = Random()
            color = Color.argb(175, rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return color
    }

    // Screen Height
    // This method will help to retrieve the height of a device at runtime
    fun getScreenHeight(): Int {
        // Reads system-level display metrics, so no context is needed; the value is in pixels.
        return Resources.getSystem().displayMetrics.heightPixels
    }

    // Screen Width
    // This method will help to retrieve the width of a device at runtime
    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    /**
     * Seconds since midnight on the calendar's own clock. For example, 14:05:30 gives 14*3600 +
     * 5*60 + 30 = 50730.
     */
    fun secondsOfDay(calendar: Calendar): Long {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND).toLong()
    }

    /**
     * Splits a count of seconds into fields, and hours are not wrapped at 24. For 3725, sec = 3725
     * % 60 = 5, min = (3725 % 3600) / 60 = 2 and hour = 1, giving 01:02:05. Null gives all zeros.
     */
    fun formatElapsed(elapsed: Long?): String {
        if (elapsed == null) {
            return "00:00:00"
        }
        var sec = (elapsed % 60).toInt()
        var min = (elapsed % 3600).toInt() / 60
        var hour = (elapsed / 3600).toInt()
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec)
    }

    /**
     * The space is added only after a non-empty first name. So (Ann, null) gives Ann with a
     * trailing space, (null, Lee) gives Lee, and two empty parts give an empty string.
     */
    fun joinNames(firstName: String?, lastName: String?): String {
        var fullName = ""

        if (firstName != null && firstName.length > 0) {
            fullName += firstName + " "
        }

        if (lastName != null && lastName.length > 0) {
            fullName += lastName
        }

        return fullName
    }

    /**
     * Hides the soft keyboard for the window that the view belongs to. A null activity or view
     * does nothing.
     */
    fun hideKeyboard(activity: Activity?, view: View?) {
        if (activity == null) return

        if (view == null) return

        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * On API 23 and above this reads the active network's capabilities and accepts Wi-Fi, cellular
     * or Ethernet transport; below that it uses the deprecated NetworkInfo type. It checks the
     * transport only, not whether the internet can be reached. A null context, no active network
     * or missing capabilities give false.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false

        return try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.activeNetwork ?: return false
                val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                @Suppress("DEPRECATION")
                val networkInfo = connectivityManager.activeNetworkInfo ?: return false
                @Suppress("DEPRECATION")
                when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI,
                    ConnectivityManager.TYPE_MOBILE,
                    ConnectivityManager.TYPE_ETHERNET -> true
                    else -> false
                }
            }
        } catch (ex: Exception) {
            // network state could not be read, report it as unavailable
            false
        }
    }

    /**
     * Sends an ACTION_VIEW intent for the parsed URL, and an empty string does nothing. A failure,
     * such as no app being able to handle the link, is caught and printed.
     */
    fun openUrl(activity: Activity?, url: String) {
        if (activity == null) return
        try {
            if (!TextUtils.isEmpty(url)) {
                var webpage: Uri = Uri.parse(url)
                var intent = Intent(Intent.ACTION_VIEW, webpage)

                activity.startActivity(intent)
            }
        } catch(exception: Exception) {
            exception.printStackTrace()
        }
    }
}

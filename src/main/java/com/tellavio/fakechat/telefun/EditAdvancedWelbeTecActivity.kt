/*
 * onCreate reads the intent extras and closes at once if the id is missing. It then loads the
 * reply a single time and fills the views from it. Four fields hold the state the views cannot:
 * entity, triggerWords, groupMember and triggerTime. The time picker and member picker callbacks
 * change those fields, and save copies the views and fields back into the entity. save pairs the
 * typed words with the stored word rows by position, deletes rows left over, and saves the reply
 * with its words as one record.
 */
package com.tellavio.fakechat.telefun

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import app.chat.data.ChatDataRepository
import app.relation.AdvancedWelbeTecRecord
import app.util.AppUtils
import com.tellavio.fakechat.telefun.dialogs.GroupMembersDialog
import com.tellavio.fakechat.telefun.dialogs.TimePicker
import com.tellavio.fakechat.telefun.dialogs.TimePickerAlertDialog
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity.TriggerType
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity

/**
 * Edits one advanced automatic reply: its trigger type, trigger words, trigger time (seconds of
 * the day), message and typing delays (seconds) and message text, and in a group the sender of an
 * incoming reply. AdvancedWelbeTecActivity opens it with CONVERSATION_ID (the reply's
 * welbeTecId), TRIGGER_WORDS_LIST, IS_GROUP and GROUP_MEMBER; a save returns RESULT_OK.
 */
class EditAdvancedWelbeTecActivity : BannerActivity(), View.OnClickListener,
    GroupMembersDialog.MemberPickListener, TimePickerAlertDialog.TimeSetListener {
    /**
     * Null until the first value arrives from the database; save and the member picker do nothing
     * while it is null.
     */
    private var entity: AdvancedWelbeTecEntity? = null
    /**
     * Stays empty when no TRIGGER_WORDS_LIST extra is given; save reuses these rows by position.
     */
    private var triggerWords: MutableList<WelbeTecTriggerWordEntity> = ArrayList()
    /**
     * Read from the intent only when IS_GROUP is set; onMemberPicked replaces it.
     */
    private var groupMember: GroupMemberEntity? = null
    private var isGroup = false
    /**
     * Seconds since midnight; for example, 3725 is 01:02:05.
     */
    private var triggerTime = 0L

    /**
     * Used both ways: bindEntity looks up a button from a type, and selectedTriggerType looks up a
     * type from the checked button.
     */
    private val triggerButtons = mapOf(
        TriggerType.WORD to R.id.rbTriggerWord,
        TriggerType.TIME to R.id.rbTriggerTime,
        TriggerType.IMAGE to R.id.rbTriggerImage,
        TriggerType.VIDEO to R.id.rbTriggerVideo,
        TriggerType.MUSIC to R.id.rbTriggerMusic,
        TriggerType.AUDIO to R.id.rbTriggerAudio
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_advanced_auto_conversation)
        // -1 stands for a missing extra; the activity closes before any view is wired.
        val id = intent.getLongExtra("CONVERSATION_ID", -1L)
        if (id == -1L) {
            finish()
            return
        }
        // A missing list keeps the empty default rather than setting null.
        intent.getParcelableArrayListExtra<WelbeTecTriggerWordEntity>("TRIGGER_WORDS_LIST")
            ?.let { triggerWords = it }
        isGroup = intent.getBooleanExtra("IS_GROUP", false)
        if (isGroup) {
            groupMember = intent.getParcelableExtra("GROUP_MEMBER")
        }
        findViewById<View>(R.id.ibBack).setOnClickListener(this)
        findViewById<View>(R.id.ibSave).setOnClickListener(this)
        findViewById<View>(R.id.btChangeTime).setOnClickListener(this)
        findViewById<View>(R.id.tvSelectedGroupMemberName).setOnClickListener(this)
        // Also fires for the check that bindEntity sets from code, so the containers match the
        // stored type.
        findViewById<RadioGroup>(R.id.rgTriggerType).setOnCheckedChangeListener { _, _ ->
            updateTriggerContainers()
        }

        // The first stored value is bound once, so later database changes don't overwrite edits.
        val live = ChatDataRepository.AdvancedWelbeTecRepository
            .observeAdvancedWelbeTec(id, applicationContext)
        live.observe(this, object : Observer<AdvancedWelbeTecEntity?> {
            override fun onChanged(value: AdvancedWelbeTecEntity?) {
                // Removing itself on the first value keeps later database emissions from
                // overwriting what the user typed.
                live.removeObserver(this)
                // No row for this id means the reply is gone, so the screen closes.
                if (value == null) {
                    finish()
                    return
                }
                entity = value
                bindEntity(value)
            }
        })
    }

    private fun bindEntity(reply: AdvancedWelbeTecEntity) {
        findViewById<RadioGroup>(R.id.rgTriggerType)
            .check(triggerButtons[reply.triggerType ?: TriggerType.WORD]!!)
        findViewById<EditText>(R.id.etTriggerWords)
            .setText(AdvancedWelbeTecEntity.triggerWordsToString(triggerWords))
        // Kept in a field so the time picker and save work on the same value.
        triggerTime = reply.triggerTime
        findViewById<TextView>(R.id.tvTriggerTime).text = AppUtils.formatElapsed(triggerTime)
        findViewById<EditText>(R.id.etMessageDelay).setText(reply.messageDelay.toString())
        findViewById<EditText>(R.id.etTypingDelay).setText(reply.typingDuration.toString())
        findViewById<EditText>(R.id.etMessage).setText(reply.title)
        updateGroupMemberLabel()
        updateTriggerContainers()
    }

    private val selectedTriggerType: TriggerType
        get() {
            // With nothing checked the id is -1, no entry matches, and WORD is returned.
            val checked = findViewById<RadioGroup>(R.id.rgTriggerType).checkedRadioButtonId
            return triggerButtons.entries.firstOrNull { it.value == checked }?.key
                ?: TriggerType.WORD
        }

    /**
     * Words are shown only for a WORD trigger and the time only for a TIME trigger.
     */
    private fun updateTriggerContainers() {
        val type = selectedTriggerType
        findViewById<View>(R.id.rlTriggerWordContainer).visibility =
            if (type == TriggerType.WORD) View.VISIBLE else View.GONE
        findViewById<View>(R.id.rlTriggerTimeContainer).visibility =
            if (type == TriggerType.TIME) View.VISIBLE else View.GONE
    }

    /**
     * The sender is shown and can be changed only for an incoming reply in a group.
     */
    private fun updateGroupMemberLabel() {
        val label = findViewById<TextView>(R.id.tvSelectedGroupMemberName)
        // Stays hidden until entity has loaded, since a null direction is never INCOMING.
        if (isGroup && entity?.direction == ConversationEntity.Direction.INCOMING) {
            label.text = AppUtils.joinNames(groupMember?.firstName, groupMember?.lastName)
            label.visibility = View.VISIBLE
        } else {
            label.visibility = View.GONE
        }
    }

    /**
     * The comma-separated words reuse the stored word rows in order; extra words become new rows
     * and rows left over are deleted.
     */
    private fun save() {
        // A save before the reply has loaded does nothing and sets no result.
        val reply = entity ?: return
        reply.triggerType = selectedTriggerType
        reply.triggerTime = triggerTime
        // Empty or non-numeric text becomes 0: "12" gives 12, "abc" gives 0.
        reply.messageDelay = findViewById<EditText>(R.id.etMessageDelay).text.toString()
            .toLongOrNull() ?: 0L
        reply.typingDuration = findViewById<EditText>(R.id.etTypingDelay).text.toString()
            .toLongOrNull() ?: 0L
        reply.title = findViewById<EditText>(R.id.etMessage).text.toString()
        // Only an incoming group reply takes the picked sender; otherwise the stored groupMemberId
        // is kept.
        if (isGroup && groupMember != null && reply.direction == ConversationEntity.Direction.INCOMING) {
            reply.groupMemberId = groupMember!!.groupMemberId
        }
        // Example: " hi, ,bye " splits, trims and drops empty parts to give ["hi", "bye"].
        val words = findViewById<EditText>(R.id.etTriggerWords).text.toString()
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val kept = ArrayList<WelbeTecTriggerWordEntity>()
        // With 3 stored rows and 2 words, rows 0 and 1 are reused and row 2 is deleted. With 4
        // words, all 3 rows are reused and one new row linked to the reply is added.
        words.forEachIndexed { i, word ->
            val row = triggerWords.getOrNull(i)
                ?: WelbeTecTriggerWordEntity(refWelbeTecId = reply.welbeTecId)
            row.word = word
            kept.add(row)
        }
        // When there are more words than rows, drop gives an empty list and nothing is deleted.
        val removed = triggerWords.drop(words.size)
        // The leftover rows are deleted before the record is saved.
        ChatDataRepository.TriggerWordRepository.deleteTriggerWords(applicationContext, removed)
        val record = AdvancedWelbeTecRecord()
        record.entity = reply
        record.triggerWords = kept
        ChatDataRepository.AdvancedWelbeTecRepository
            .saveAdvancedWelbeTecRecord(applicationContext, record)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onClick(view: View) {
        // The keyboard is hidden for every click, whichever view was clicked.
        AppUtils.hideKeyboard(this, view)
        when (view.id) {
            R.id.ibBack -> onBackPressed()
            R.id.ibSave -> save()
            // triggerTime is split into hours, minutes and seconds: 3725 gives 1, 2 and 5.
            R.id.btChangeTime -> TimePickerAlertDialog(
                this, this, (triggerTime / 3600).toInt(), (triggerTime % 3600 / 60).toInt(),
                (triggerTime % 60).toInt(), true
            ).show()
            // The member dialog opens only after the reply has loaded; the pick comes back in
            // onMemberPicked.
            R.id.tvSelectedGroupMemberName -> entity?.let {
                GroupMembersDialog.Factory.create(1, it, false, this)
                    .show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
            }
        }
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int, seconds: Int) {
        // Long arithmetic: 1 hour, 2 minutes and 5 seconds give 3725.
        triggerTime = hourOfDay * 3600L + minute * 60L + seconds
        findViewById<TextView>(R.id.tvTriggerTime).text = AppUtils.formatElapsed(triggerTime)
    }

    override fun onMemberPicked(
        itemId: Int,
        member: GroupMemberEntity?,
        conversationEntity: ConversationEntity?
    ) {
        // A null pick keeps the previous sender.
        if (member != null) {
            groupMember = member
            updateGroupMemberLabel()
        }
    }
}

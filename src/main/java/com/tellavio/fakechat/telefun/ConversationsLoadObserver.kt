/*
 * Handles one delivery of entities for ConversationActivity. It unsubscribes itself first. Then,
 * holding the activity's triggeredAdvanced list as a lock, it adds a non-empty result to that list
 * and calls restartAdvancedTimer(false).
 */
package com.tellavio.fakechat.telefun

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity

class ConversationsLoadObserver(
    private val liveData: LiveData<List<AdvancedWelbeTecEntity>>,
    private val activity: ConversationActivity
) :
    Observer<List<AdvancedWelbeTecEntity>> {
    override fun onChanged(data: List<AdvancedWelbeTecEntity>?) {
        onConversationsLoaded(data)
    }

    private fun onConversationsLoaded(entities: List<AdvancedWelbeTecEntity>?) {
        // Removed before handling, so later updates of the LiveData are ignored.
        liveData.removeObserver(this)
        synchronized(activity.triggeredAdvanced) {
            if (entities != null && entities.isNotEmpty()) {
                activity.triggeredAdvanced.addAll(entities)
                activity.restartAdvancedTimer(false)
            }
        }
    }
}

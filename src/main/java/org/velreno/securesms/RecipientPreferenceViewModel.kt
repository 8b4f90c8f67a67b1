/*
 * Holds the recipient for a preference screen and, when group selection closes, reports through
 * LiveData whether the group database lists no common groups for that recipient's serialized
 * address. The lookup runs on the IO dispatcher. setRecipient must be called first; otherwise
 * closing emits nothing.
 */
package org.velreno.securesms

import android.app.Application

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.base.BaseViewModel

class RecipientPreferenceViewModel(application: Application) : BaseViewModel(application) {

    val onGroupSelectionFragmentClosed: MutableLiveData<Boolean> = MutableLiveData()
    val recipient: MutableLiveData<Recipient> = MutableLiveData()

    fun closeGroupSelectionFragment() {
        val recipient = this.recipient.value
        // No recipient means no lookup and no emission.
        if (recipient == null) {
            return
        }
        launch {
            // true means the recipient shares no groups.
            onGroupSelectionFragmentClosed.value = isCommonGroupListEmpty()
        }
    }

    fun setRecipient(recipient: Recipient) {
        this.recipient.value = recipient
    }

    /**
     * Reads recipient again inside the IO block and unwraps it with !!, so calling this directly
     * with no recipient set throws.
     */
    suspend fun isCommonGroupListEmpty(): Boolean {
        return withContext(Dispatchers.IO) {
            val commonGroups =
                DatabaseFactory.getGroupDatabase(getApplication())
                    .commonGroups(recipient.value!!.address.serialize())
            return@withContext commonGroups.isEmpty()
        }
    }
}

/*
 * Lists the groups a given address could be added to and adds that recipient to up to five chosen
 * groups. getGroups loads the groups on the IO dispatcher into a LiveData list of models, and each
 * model carries its own selected flag, so the selection lives inside that list. selectItem swaps
 * in toggled copies of those models. addRecipientToSelectedGroups first runs checkErrors, then
 * addToGroups over the current selection, and reports the outcome through the public LiveData
 * fields. isAddingToGroup freezes reloads and selection changes while an add runs.
 */
package org.velreno.securesms.v2.scenes.group_selection_list

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.GroupDatabase
import org.velreno.securesms.database.RecipientDatabase
import org.velreno.securesms.groups.GroupManager
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.BitmapUtil
import org.velreno.securesms.util.SignatureUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.BaseViewModel
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.internal.push.AccountInfo
import org.whispersystems.signalservice.internal.push.NumbersList

class GroupSelectionListViewModel(application: Application) : BaseViewModel(application) {

    private val _groupSelectionListItems = MutableLiveData<List<GroupSelectionListModel>>()
    /**
     * Stays true from the start of addRecipientToSelectedGroups until it reports. While true, a
     * reload returns without replacing the list, and selectItem returns true without toggling
     * anything.
     */
    private var isAddingToGroup = false
    /**
     * Holds the group recipients whose non-V2 update ended with thread id -1. It is set only when
     * at least one of those updates failed.
     */
    val failedToAddListItems = MutableLiveData<List<Recipient>>()
    val isThereSelectedItem = MutableLiveData(false)
    val isAddFinished = MutableLiveData<Boolean>()
    /**
     * Carries one of the codes "NUMBER_VALIDATION_ERROR", "NETWORK_ERROR" or "SIGNATURE_ERROR" for
     * the view to map to a message.
     */
    val returnErrorMessageToView = MutableLiveData<String>()

    val groupSelectionListItems: LiveData<List<GroupSelectionListModel>>
        get() = _groupSelectionListItems

    fun getGroups(address: String){
        launch {
            getSelfAdminNonCommonGroups(address)
        }
    }

    /** this method gets groups (not channels) from database which recipient is not in and localNumber is admin of */
    suspend fun getSelfAdminNonCommonGroups(address: String) {
        // The block yields null while an add is running, and the elvis return below then leaves
        // the current list and selection untouched.
        val newList = withContext(Dispatchers.IO) {
            if (isAddingToGroup) {
                return@withContext null
            }
            // The reader is walked with next until it returns null, then closed once the loop
            // ends.
            val groups = DatabaseFactory.getGroupDatabase(getApplication<Application>()).groups
            val localNumber = Address.fromSerialized(TextSecurePreferences.getLocalNumber(getApplication<Application>()))
            // One shared absent settings value is passed to every Recipient.from call below.
            val recipientSettings = Optional.absent<RecipientDatabase.RecipientSettings>()
            val commonGroups = DatabaseFactory.getGroupDatabase(getApplication<Application>()).commonGroups(address)
            val groupSelectionListModelList = arrayListOf<GroupSelectionListModel>()
            var record: GroupDatabase.GroupRecord? = groups.next
            while (record != null) {
                // A group is kept only if it is active, the local number is among its admins, its
                // id is not a channel, it has at most 512 members and it is not among the groups
                // shared with the address. For example, a group with 513 members is skipped.
                if (record.isActive && record.admins.contains(localNumber)) {
                    if (!Address.fromSerialized(record.encodedId).isChannel) {
                        if (record.members.size <= 512) {
                            val recipient = Recipient.from(getApplication<Application>(), Address.fromSerialized(record.encodedId), recipientSettings, Optional.of(record), false)
                            if (commonGroups.none { it.address == recipient.address }) {
                                groupSelectionListModelList.add(GroupSelectionListModel(recipient))
                            }
                        }
                    }
                }
                record = groups.next
            }
            groups.close()
            groupSelectionListModelList
        } ?: return
        // Copies the selection from the list being replaced onto the freshly built models,
        // matched by recipient, back in the caller's context (the main thread under launch), so
        // no toggle lands between the copy and the set.
        for (item in getSelectedItems()) {
            newList.firstOrNull { item.recipient == it.recipient }?.selected = true
        }

        _groupSelectionListItems.value = newList
        isThereSelectedItem.value = getSelectedItems().isNotEmpty()
    }

    /**
     * Returns false only when five groups are already selected and the tapped item is not one of
     * them, so tapping a sixth returns false while tapping one of the five deselects it. Every
     * other path, including the blocked path during an add, returns true.
     */
    fun selectItem(groupSelectionListItem: GroupSelectionListModel): Boolean {
        if (isAddingToGroup) {
            return true
        }
        // at most 5 groups can be selected
        if (getSelectedItems().size >= 5 && !groupSelectionListItem.selected) {
            return false
        }

        // Requires the list to be loaded; a null value throws here.
        val groupSelectionListItems = groupSelectionListItems.value!!.toMutableList()
        val searchedItem = groupSelectionListItems.find {searchedIt ->
            searchedIt.recipient.address == groupSelectionListItem.recipient.address
        }
        if (searchedItem != null) {
            // The flag is flipped on a copy rather than on the stored model, and the copy replaces
            // the stored item at the same position.
            searchedItem.copy().apply {
                selected = !this.selected
            }.also { updatedItem ->
                updateGroupSelectionListItems(searchedItem, updatedItem)
            }
        }

        isThereSelectedItem.value = getSelectedItems().isNotEmpty()
        return true
    }

    fun updateGroupSelectionListItems(
        oldItem: GroupSelectionListModel,
        newItem: GroupSelectionListModel
    ) {
        val groupSelectionListItems = groupSelectionListItems.value!!.toMutableList()
        // Finds the old item by address, so oldItem must be present in the list; otherwise the
        // index is -1 and removeAt throws.
        val oldItemIndex = groupSelectionListItems.indexOf(groupSelectionListItems.find { searchedIt ->
            searchedIt.recipient.address == oldItem.recipient.address
        })
        groupSelectionListItems.removeAt(oldItemIndex)
        groupSelectionListItems.add(oldItemIndex, newItem)
        // Publishing a new list instance rather than mutating the old one lets observers receive a
        // fresh value.
        _groupSelectionListItems.value = groupSelectionListItems
    }

    fun getSelectedItems(): List<GroupSelectionListModel> {
        // Yields an empty list when nothing has been loaded yet.
        return (groupSelectionListItems.value?.toList() ?: emptyList()).filter { it.selected }
    }

    fun addRecipientToSelectedGroups(recipient: Recipient) {
        launch {
            // Set before any check so that reloads and taps made during the network calls cannot
            // change the selection being processed.
            isAddingToGroup = true

            val error = checkErrors(recipient)

            if (error != null) {
                isAddingToGroup = false
                returnErrorMessageToView.value = error
                return@launch
            }

            // The selection is read at this point, after checkErrors returns, and is mapped to the
            // group recipients.
            val failedRecipients = addToGroups(recipient, getSelectedItems().map { it.recipient })

            if (failedRecipients.isNotEmpty()) {
                isAddingToGroup = false
                failedToAddListItems.value = failedRecipients
                // Any failed group is reported as a network error, whatever caused the failure.
                returnErrorMessageToView.value = "NETWORK_ERROR"
                return@launch
            }

            isAddingToGroup = false
            isAddFinished.value = true
        }
    }

    /**
     * Handles each selected group in turn and returns the ones whose update failed. A V2 group is
     * sent an ADD update listing only the new recipient, and its result never reaches the failed
     * list. Any other group is rebuilt with its full member and admin sets plus the new recipient.
     */
    suspend fun addToGroups(recipient: Recipient, selectedItems: List<Recipient>): List<Recipient> {
        return withContext(Dispatchers.IO) {
            val failedToAdds = arrayListOf<Recipient>()
            for (item in selectedItems) {
                val currentGroup = DatabaseFactory.getGroupDatabase(getApplication<Application>())
                        .getGroup(item.address.toGroupString())

                // get() assumes every selected address still has a row in the group database.
                val members = currentGroup.get().members
                val admins = currentGroup.get().admins
                val newMembers: MutableList<Recipient> = ArrayList()
                val newAdmins: MutableList<Recipient> = ArrayList()
                // The stored avatar and title are passed back unchanged, so the update changes
                // only the membership.
                val avatar = BitmapUtil.fromByteArray(currentGroup.get().avatar)
                val groupTitle = currentGroup.get().title

                if (currentGroup.get().isV2) {
                    val members = arrayListOf<String>()
                    members.add(recipient.serialize())
                    GroupManagerV2.processOutgoingUpdateMessageBase(
                            getApplication<Application>(),
                            currentGroup.get().encodedId,
                            members,
                            GroupActionTypes.ADD,
                            currentGroup.get().isRestricted
                    )
                    continue
                }

                for (m in members) {
                    newMembers.add(Recipient.from(getApplication<Application>(), m, true))
                }
                for (a in admins) {
                    newAdmins.add(Recipient.from(getApplication<Application>(), a, true))
                }

                // Adding to a set below means a recipient who is already a member is not
                // duplicated.
                newMembers.add(recipient)
                val result: GroupManager.GroupActionResult = try {
                    GroupManager.updateGroup(
                            getApplication<Application>(),
                            item.address.toGroupString(),
                            newMembers.toSet(),
                            avatar,
                            groupTitle,
                            newAdmins.toSet(),
                            true
                    )
                } catch (ioException: IOException) {
                    // An IOException is turned into the same -1 thread id that the check below
                    // treats as failure.
                    GroupManager.GroupActionResult(recipient, -1L)
                }
                if (result.threadId.toInt() == -1) {
                    failedToAdds.add(item)
                }
            }
            failedToAdds
        }
    }

    /**
     * Returns null when the recipient passes every check. The checks run in this order: the number
     * is not the local number, the account lookup succeeds, the number is found in the result, and
     * the account signature verifies against the app's signing public key.
     */
    suspend fun checkErrors(recipient: Recipient): String? {
        return withContext(Dispatchers.IO) {
            val phoneNumber = recipient.toPhoneString()
            if (phoneNumber == TextSecurePreferences.getLocalNumber(getApplication<Application>())) {
                return@withContext "NUMBER_VALIDATION_ERROR"
            }


            val accountManager = AccountManagerFactory.createManager(getApplication<Application>())
            val accountInfoList: List<AccountInfo>
            try {
                // Only the recipient's phone number is sent, and the match below compares the
                // returned number exactly with it.
                accountInfoList = accountManager.getAccountInfoList(NumbersList(listOf(phoneNumber))).accountInfoList
            } catch (exception: IOException) {
                Log.e("ConversationListViewModel", exception.localizedMessage)
                return@withContext "NETWORK_ERROR"
            }
            val accountInfo = accountInfoList.find { it.number == phoneNumber }

            if (accountInfo == null) {
                return@withContext "NUMBER_VALIDATION_ERROR"
            }

            // The signing key is read from the application object held in ApplicationDependencies.
            val sign = SignatureUtil.getSignPublicKey(ApplicationDependencies.getApplication())

            val isVerified = SignatureUtil.isVerified(accountInfo, sign)

            if (!isVerified) {
                return@withContext "SIGNATURE_ERROR"
            }

            null
        }
    }

    companion object

}

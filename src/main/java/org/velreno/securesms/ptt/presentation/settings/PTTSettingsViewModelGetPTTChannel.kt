/*
 * Loads one push-to-talk channel record and turns it into the settings UI model posted to the view
 * model's LiveData, listing administrators first, then non-admin members, with the local number at
 * the front.
 */
package org.velreno.securesms.ptt.presentation.settings

import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.TextSecurePreferences

fun getPTTChannel(channelId: String, model: PTTSettingsViewModel){

    val channelRecord = DatabaseFactory.getPttChannelTable(ApplicationDependencies.getApplication()).getPTTChannel(channelId)

    val listOfUsers = mutableListOf<PTTSettingsUserModel>()
    // Ids already listed, so a member who is also an admin appears once, flagged as admin.
    val helper = HashSet<String>()
    val member = TextSecurePreferences.getLocalNumber(ApplicationDependencies.getApplication())


    // Add administrators to the list, the local user first
    channelRecord?.admins?.forEach {
        if(it.isNotEmpty()){
            val memberRecipient = Recipient.from(ApplicationDependencies.getApplication(),Address.fromSerialized(it),false)
            val userModel = PTTSettingsUserModel(it,memberRecipient,true)
            // Index 0 puts the local user on top: admins [A, me] and members [me, B] give [me, A,
            // B].
            if(member == it) {
                listOfUsers.add(0, userModel)
            }
            else {
                listOfUsers.add(userModel)
            }
            helper.add(it)
        }
    }

    // Adds members that are not administrators to the list, the local user first
    channelRecord?.members?.forEach {
        if(!helper.contains(it) && it.isNotEmpty()){
            val memberRecipient = Recipient.from(ApplicationDependencies.getApplication(),Address.fromSerialized(it),false)
            val userModel = PTTSettingsUserModel(it,memberRecipient,false)
            if(member == it) {
                listOfUsers.add(0, userModel)
            }
            else {
                listOfUsers.add(userModel)
            }

            helper.add(it)
        }
    }


    // With no record for the id, nothing is posted; a null muted flag shows as unmuted.
    if (channelRecord!=null) {
        val settingsUiModel = PTTSettingsUiModel(channelRecord.title,channelRecord.channelId,listOfUsers, channelRecord.isMuted ?: false)

        // postValue allows calling this off the main thread.
        model._settingsLiveData.postValue(settingsUiModel)
    }
}

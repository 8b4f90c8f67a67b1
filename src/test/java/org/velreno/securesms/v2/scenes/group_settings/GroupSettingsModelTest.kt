/*
 * Checks that an outgoing permission update for a group publishes that group's settings to the
 * static LiveData on GroupSettingsActivity. The test creates a group with bob through TwoAccounts
 * and sends the update through GroupManagerV2. It then waits until the LiveData carries this
 * group's id and compares the whole model.
 */
package org.velreno.securesms.v2.scenes.group_settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.whispersystems.signalservice.internal.push.GroupPermission

@RunWith(RobolectricTestRunner::class)
class GroupSettingsModelTest {

  @Test
  fun aPermissionUpdateOfOurGroupPublishesItsSettings() {
    val accounts = TwoAccounts()
    val groupId = accounts.group(accounts.bob)

    GroupManagerV2.processOutgoingUpdateMessage(accounts.app, groupId, null, null, null, null, GroupActionTypes.PERMISSION_UPDATE, "",
                                                GroupPermission(isEditSettings = false, isSendMessage = true, isAddMember = false), false)
    accounts.waitUntil { GroupSettingsActivity.groupSettingsLiveData.value?.groupId == groupId }

    // The three booleans mirror the permission that was sent: edit settings false, send message
    // true, add member false.
    assertEquals(GroupSettingsModel(groupId, false, true, false), GroupSettingsActivity.groupSettingsLiveData.value)
  }
}

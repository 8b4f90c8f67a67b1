/*
 * Shows a PTT audio-source sheet and a PTT member dialog on a themed host activity, runs the main
 * looper so both fragments are added, then recreates the activity as a rotation would. Afterwards
 * the new fragment manager must still hold the sheet under its tag and no longer hold the dialog.
 */
package org.velreno.securesms.ptt.presentation

import android.os.Looper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.backup.BackupSheetsTest
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.ptt.presentation.call.PTTAudioSourceBottomSheet
import org.velreno.securesms.ptt.presentation.settings.PTTUserEditDialog

/** The PTT sheet and dialog that the system recreates after a rotation. */
@RunWith(RobolectricTestRunner::class)
class PTTDialogsRecreateTest {

  @Test
  fun theAudioSourceSheetIsRecreatedAndTheMemberDialogClosesAfterARotation() {
    val controller = Robolectric.buildActivity(BackupSheetsTest.ThemedHost::class.java).setup()
    val activity = controller.get()
    // The sheet is given an empty list, null and a no-op callback; its tag "audio" is the key
    // looked up after recreation.
    PTTAudioSourceBottomSheet(emptyList(), null) {}.show(activity.supportFragmentManager, "audio")
    PTTUserEditDialog(false, null, GlideApp.with(activity), object : PTTUserEditDialog.PTTUserEditDialogListener {
      override fun onMakeAdmin() {}
      override fun onRemoveAdmin() {}
      override fun onRemoveFromChannel() {}
    }).show(activity.supportFragmentManager, "member")
    // show() commits its transaction asynchronously, so the looper is idled first; otherwise the
    // fragments might not be in the manager when its state is saved.
    shadowOf(Looper.getMainLooper()).idle()

    controller.recreate()
    shadowOf(Looper.getMainLooper()).idle()
    // After recreate(), controller.get() returns the new activity, so the lookups read the
    // restored fragment manager rather than the old one.
    val fragments = controller.get().supportFragmentManager
    assertNotNull(fragments.findFragmentByTag("audio"))
    // Recreated without the caller's member and listener, the dialog has nothing to act on and closes.
    assertNull(fragments.findFragmentByTag("member"))
  }
}

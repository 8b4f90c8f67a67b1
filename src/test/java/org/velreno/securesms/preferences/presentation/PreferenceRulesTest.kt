package org.velreno.securesms.preferences.presentation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.velreno.securesms.preferences.presentation.about.DebugMenuTapCounter
import org.velreno.securesms.preferences.presentation.about.DebugTapResult
import org.velreno.securesms.preferences.presentation.account.CredentialPrompt
import org.velreno.securesms.preferences.presentation.account.LogoutEnvironment
import org.velreno.securesms.preferences.presentation.account.LogoutStep
import org.velreno.securesms.preferences.presentation.account.logoutStepOf
import org.velreno.securesms.preferences.presentation.datastorage.MediaDownloadSettings
import org.velreno.securesms.preferences.presentation.datastorage.MediaSummary
import org.velreno.securesms.preferences.presentation.datastorage.MediaType
import org.velreno.securesms.preferences.presentation.notifications.NotificationsPreferenceEnvironment
import org.velreno.securesms.preferences.presentation.notifications.NotificationsPreferenceRow
import org.velreno.securesms.preferences.presentation.notifications.NotificationsPreferenceRowId
import org.velreno.securesms.preferences.presentation.notifications.RingtoneTitle
import org.velreno.securesms.preferences.presentation.notifications.buildNotificationsPreferenceState
import org.velreno.securesms.preferences.presentation.privacy.screenLockTimeoutPartsOf
import org.velreno.securesms.preferences.presentation.privacy.screenLockTimeoutSecondsOf

class PreferenceRulesTest {

  @Test
  fun mediaDownloadSettingsReadBackWhatTheyStore() {
    val settings = MediaDownloadSettings.parse("image,video,", "1,5,10,20,", MediaDownloadSettings.SHORT_LIMITS_ZEROS)
    assertEquals(MediaDownloadSettings.SHORT_LIMITS_ZEROS, settings.limitsMib)
    assertEquals(MediaSummary.Types(listOf(MediaType.IMAGE, MediaType.VIDEO)), settings.summary)

    val changed = settings.withType(MediaType.AUDIO, true).withLimit(MediaType.VIDEO, 500)
    val again = MediaDownloadSettings.parse(changed.serializeTokens(), changed.serializeLimits(), MediaDownloadSettings.SHORT_LIMITS_DEFAULTS)
    assertEquals(changed.allowedTokens, again.allowedTokens)
    assertEquals(200, again.limitFor(MediaType.VIDEO))
  }

  @Test
  fun screenLockTimeoutIsAtLeastAMinuteAndSplitsIntoHoursMinutesSeconds() {
    assertEquals(60L, screenLockTimeoutSecondsOf(30_000L))
    assertEquals(0L, screenLockTimeoutSecondsOf(0L))
    val parts = screenLockTimeoutPartsOf(7384L)!!
    assertEquals(listOf(2L, 3L, 4L), listOf(parts.hours, parts.minutes, parts.seconds))
    assertNull(screenLockTimeoutPartsOf(0L))
  }

  @Test
  fun fifteenQuickTapsAskForThePasswordAndSlowTapsStartOver() {
    val counter = DebugMenuTapCounter()
    var now = 0L
    repeat(11) { counter.onTap(now++, showDebugScreen = false) }
    assertEquals(DebugTapResult.Remaining(3), counter.onTap(now++, false))
    counter.onTap(now++, false)
    counter.onTap(now++, false)
    assertEquals(DebugTapResult.RequestPassword, counter.onTap(now++, false))
    assertEquals(DebugTapResult.None, counter.onTap(now + 5_000, false))
  }

  @Test
  fun logoutNeedsABackupAndAuthenticatesOnASecureDevice() {
    assertEquals(LogoutStep.BackupRequired, logoutStepOf(LogoutEnvironment(false, true, true, true)))
    assertEquals(LogoutStep.ConfirmLogout, logoutStepOf(LogoutEnvironment(true, false, true, true)))
    assertEquals(LogoutStep.Authenticate(CredentialPrompt.BACKUP_PASSWORD), logoutStepOf(LogoutEnvironment(true, true, true, true)))
    assertEquals(LogoutStep.ShowBackupKey, logoutStepOf(LogoutEnvironment(true, true, false, false)))
  }

  @Test
  fun messageRowsFollowTheEnableSwitchAndChannelsReplaceTheBlinkPattern() {
    val environment = NotificationsPreferenceEnvironment(
      messagesEnabled = false, messageSound = RingtoneTitle.Silent, messageVibrate = true, ledColor = "blue",
      ledBlink = "500,2000", privacy = "all", callsEnabled = true, callRingtone = RingtoneTitle.Unknown,
      channelsSupported = true, builtinSound = false, privacyVisible = true
    )
    val rows = buildNotificationsPreferenceState(environment).messageRows
    val ids = rows.map { row -> (row as? NotificationsPreferenceRow.Choice)?.id ?: (row as? NotificationsPreferenceRow.Shortcut)?.id }
    assertFalse(NotificationsPreferenceRowId.LED_BLINK in ids)
    assertTrue(NotificationsPreferenceRowId.CHANNEL_APPEARANCE in ids)
    assertFalse((rows[2] as NotificationsPreferenceRow.Toggle).enabled)
    assertTrue((rows[0] as NotificationsPreferenceRow.Toggle).enabled)
  }
}

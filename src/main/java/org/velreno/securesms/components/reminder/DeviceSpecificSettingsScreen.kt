/*
 * Renders a scrolling screen of setting cards from a DeviceSettingsUiState and one click callback
 * per row, all supplied by the caller. Each card goes through SettingsSection, which leaves the
 * card out entirely when its visible flag is false. Each row goes through SettingRow, which turns
 * the row's SettingRowUi into clickability, an optional "fix it" line and a status icon. Only the
 * scroll position is kept here. Row state and click handling stay with the caller, so the screen
 * simply redraws whatever state it is given.
 */
package org.velreno.securesms.components.reminder

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import org.msb.vatan.R
import org.velreno.securesms.components.compose.SettingsCard
import org.velreno.securesms.components.compose.SettingsCardDefaults
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle

/**
 * Cihaz-spesifik ayarlar — her kartta satırlar ve her satırın sağında durum ikonu.
 */
@Composable
fun DeviceSpecificSettingsScreen(
    state: DeviceSettingsUiState,
    scrollToBottomOnLaunch: Boolean,
    onParentNotificationClick: () -> Unit,
    onMessageChannelClick: () -> Unit,
    onCallChannelClick: () -> Unit,
    onFullScreenIntentClick: () -> Unit,
    onBatterySaverClick: () -> Unit,
    onDataSaverClick: () -> Unit,
    onPipClick: () -> Unit,
    onDisplayOverClick: () -> Unit,
    onAutoStartClick: () -> Unit
) {
    // The remembered scroll state is shared by the launch effect and the scrolling Column, so the
    // effect moves the same column the user sees and the position survives recomposition.
    val scrollState = rememberScrollState()

    // İstenirse açılışta sayfanın en altına kaydır.
    LaunchedEffect(scrollToBottomOnLaunch) {
        // The effect is keyed on the flag, so it restarts if the flag changes. When the flag is
        // false it returns at once and nothing scrolls.
        if (!scrollToBottomOnLaunch) return@LaunchedEffect
        // Initial layout sonrası scrollable range'in kesinleşmesini bekle.
        snapshotFlow { scrollState.maxValue }
            .filter { it > 0 }
            .first()
        // maxValue stays zero until the column is measured taller than the viewport, so after the
        // wait this read gives the real bottom. If the content fits on screen, maxValue stays
        // zero, first() keeps suspending and no scroll happens until the effect is cancelled.
        scrollState.animateScrollTo(scrollState.maxValue)
    }

    // The Scaffold's inner padding is applied before verticalScroll, so the scrolling area itself
    // sits inside that padding.
    Scaffold(containerColor = MaterialTheme.colorScheme.background) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(scrollState)
                .fillMaxSize()
        ) {
            // The card shows when any of its four rows is visible. The parent-notification row is
            // drawn whenever the card is, while the other three rows each check their own flag.
            SettingsSection(
                title = stringResource(R.string.activity_device_specific_settings_notification_section),
                iconRes = R.drawable.ic_notifications_24dp,
                visible = state.parentNotification.visible || state.messageChannel.visible ||
                    state.callChannel.visible || state.fullScreenIntent.visible
            ) {
                SettingRow(
                    title = stringResource(R.string.activity_device_specific_settings_parent_notification_title),
                    description = stringResource(R.string.activity_device_specific_settings_parent_notification_description),
                    ui = state.parentNotification,
                    onClick = onParentNotificationClick
                )
                // A divider is added only together with its row, so dividers appear only between
                // shown rows. For example, with only the call channel also visible, the card holds
                // the parent row, one divider and the call row.
                if (state.messageChannel.visible) {
                    HorizontalDivider()
                    SettingRow(
                        title = stringResource(R.string.activity_device_specific_settings_message_channel_title),
                        description = stringResource(R.string.activity_device_specific_settings_message_channel_description),
                        ui = state.messageChannel,
                        onClick = onMessageChannelClick
                    )
                }
                if (state.callChannel.visible) {
                    HorizontalDivider()
                    SettingRow(
                        title = stringResource(R.string.activity_device_specific_settings_call_channel_title),
                        description = stringResource(R.string.activity_device_specific_settings_call_channel_description),
                        ui = state.callChannel,
                        onClick = onCallChannelClick
                    )
                }
                if (state.fullScreenIntent.visible) {
                    HorizontalDivider()
                    SettingRow(
                        title = stringResource(R.string.activity_device_specific_settings_full_screen_intent_title),
                        description = stringResource(R.string.activity_device_specific_settings_full_screen_intent_description),
                        ui = state.fullScreenIntent,
                        onClick = onFullScreenIntentClick
                    )
                }
            }

            // Each remaining card holds a single row and uses that row's visible flag as its own,
            // so the card and its row appear or vanish together.
            SettingsSection(
                title = stringResource(R.string.activity_device_specific_settings_battery_saver_section),
                iconRes = R.drawable.ic_device_battery_24dp,
                visible = state.batterySaver.visible
            ) {
                SettingRow(
                    title = stringResource(R.string.activity_device_specific_settings_battery_saver_title),
                    description = stringResource(R.string.activity_device_specific_settings_battery_saver_description),
                    ui = state.batterySaver,
                    onClick = onBatterySaverClick
                )
            }

            SettingsSection(
                title = stringResource(R.string.activity_device_specific_settings_data_saver_section),
                iconRes = R.drawable.ic_device_data_saver_24dp,
                visible = state.dataSaver.visible
            ) {
                SettingRow(
                    title = stringResource(R.string.activity_device_specific_settings_data_saver_title),
                    description = stringResource(R.string.activity_device_specific_settings_data_saver_description),
                    ui = state.dataSaver,
                    onClick = onDataSaverClick
                )
            }

            SettingsSection(
                title = stringResource(R.string.activity_device_specific_settings_pip_section),
                iconRes = R.drawable.ic_device_pip_24dp,
                visible = state.pip.visible
            ) {
                SettingRow(
                    title = stringResource(R.string.activity_device_specific_settings_pip_title),
                    description = stringResource(R.string.activity_device_specific_settings_pip_description),
                    ui = state.pip,
                    onClick = onPipClick
                )
            }

            SettingsSection(
                title = stringResource(R.string.activity_device_specific_settings_display_over_section),
                iconRes = R.drawable.ic_device_overlay_24dp,
                visible = state.displayOver.visible
            ) {
                // This is the only row given a note. It is a string resource when the state's
                // alert flag is true and null otherwise, so SettingRow adds no note line in the
                // null case.
                SettingRow(
                    title = stringResource(R.string.activity_device_specific_settings_display_over_title),
                    description = stringResource(R.string.activity_device_specific_settings_display_over_description),
                    ui = state.displayOver,
                    onClick = onDisplayOverClick,
                    note = if (state.xiaomiAlertVisible) stringResource(R.string.activity_device_specific_settings_xiaomi_special) else null
                )
            }

            SettingsSection(
                title = stringResource(R.string.activity_device_specific_settings_auto_start_section),
                iconRes = R.drawable.ic_device_autostart_24dp,
                visible = state.autoStart.visible
            ) {
                SettingRow(
                    title = stringResource(R.string.activity_device_specific_settings_auto_start_title),
                    description = stringResource(R.string.activity_device_specific_settings_auto_start_description),
                    ui = state.autoStart,
                    onClick = onAutoStartClick
                )
            }

            // The bottom spacer keeps the last card off the edge and counts toward maxValue, so a
            // scroll to the bottom brings it fully into view.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Draws one setting row: a text column on the left that takes the remaining width, and a status
 * icon on the right.
 */
@Composable
fun SettingRow(
    title: String,
    description: String,
    ui: SettingRowUi,
    onClick: () -> Unit,
    note: String? = null
) {
    // The clickable modifier is chained only when ui.clickable is true, otherwise a plain Modifier
    // is used, so those rows get no click or ripple. The padding comes after it, so the whole
    // padded area is the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (ui.clickable) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(start = 28.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text whatever width is left after the 12dp spacer and the 28dp
        // icon. Long descriptions therefore wrap instead of pushing the icon aside.
        Column(modifier = Modifier.weight(1f)) {
            SettingsRowTitle(title)
            Spacer(Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
            SettingsRowDescription(description)
            // The "fix it" label is plain text with no click handler of its own. A tap on it
            // reaches onClick only through the row, and only when the row is clickable.
            if (ui.showFixIt) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.activity_device_specific_settings_fix_it),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // A null note adds nothing. A note adds a 4dp gap and an italic line in the primary
            // colour.
            if (note != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = note,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontStyle = FontStyle.Italic
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // Each status picks its own drawable: OK a check circle, ERROR the red error icon, INFO
        // the grey info outline.
        val iconRes = when (ui.status) {
            RowStatus.OK -> R.drawable.ic_check_circle_ulak_20
            RowStatus.ERROR -> R.drawable.ic_error_red_24
            RowStatus.INFO -> R.drawable.ic_info_outline_grey600_24dp
        }
        // Color.Unspecified leaves each drawable's own colours untouched. The null
        // contentDescription means screen readers skip the icon, so the status is shown only
        // visually.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = Color.Unspecified
        )
    }
}

/**
 * Returns before emitting anything when not visible, so a hidden section takes no space, not even
 * its 16dp top gap. Otherwise it passes the title, icon and row content to SettingsCard with that
 * gap above it.
 */
@Composable
fun SettingsSection(
    title: String,
    iconRes: Int,
    visible: Boolean,
    content: @Composable ColumnScope.() -> Unit
) {
    if (!visible) return
    SettingsCard(
        title = title,
        iconRes = iconRes,
        modifier = Modifier.padding(top = 16.dp),
        content = content
    )
}

/*
 * Draws a full-screen emergency help page from an EmergencyHelpUiState and reports every user
 * action back through callbacks, without keeping any state of its own beyond press tracking and
 * scrolling. The upper half is a grid of four action tiles over a faint logo, and the lower half
 * is a card with the contact list and two send buttons. A spinner overlay covers everything while
 * state.sending is true. The dialog matching state.dialog is shown on top. Every dialog's confirm
 * button runs its own action first and then onDismissDialog, so the caller clears state.dialog
 * after each choice.
 */
package org.velreno.securesms.emergency

import android.view.View
import android.widget.ImageView
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import org.velreno.securesms.components.AvatarImageView
import org.velreno.securesms.components.compose.AppAlertDialog
import org.velreno.securesms.components.compose.DialogAction
import org.velreno.securesms.components.compose.FilledButton
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient
import org.msb.vatan.R

/**
 * Colours for SendingOverlay: the dimming layer and the spinner's track ring behind the white
 * progress arc.
 */
private val OverlayColor = Color(0x99000000)
private val OverlayTrackColor = Color(0x44FFFFFF)

/**
 * Shared by the tile labels and both send buttons so they render with the same weight and spacing.
 */
private val MaterialButtonTextStyle = TextStyle(
    fontWeight = FontWeight.Medium,
    letterSpacing = 0.0892857.em,
    platformStyle = PlatformTextStyle(includeFontPadding = true),
)

/**
 * One shape is used for both the tile's shadow and its background, so the shadow outline matches
 * the painted corners.
 */
private val TileShape = RoundedCornerShape(16.dp)

private val SendButtonPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)

/**
 * Stateless entry point: it reads only state and forwards each event unchanged to the matching
 * lambda. onAddClick is wired both to the card's add button and to the no-contacts dialog, so both
 * open the same flow.
 */
@Composable
fun EmergencyHelpScreen(
    state: EmergencyHelpUiState,
    onTileClick: (EmergencyTile) -> Unit,
    onAddClick: () -> Unit,
    onCallContact: (String) -> Unit,
    onContactOptions: (EmergencyContact) -> Unit,
    onSafeClick: () -> Unit,
    onReportClick: () -> Unit,
    onRemoveConfirmed: (String) -> Unit,
    onOpenLocationSettings: () -> Unit,
    onDismissDialog: () -> Unit,
) {
    // Setting testTagsAsResourceId at the root exposes every testTag below it as a view resource
    // id, so UI Automator tests can find the tiles, rows and dialogs by tag.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(colorResource(R.color.emergency_page_bg))
        .semantics { testTagsAsResourceId = true }) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // HeroGrid and ContactsCard both take weight(1f), so the column's height is split
            // evenly between the tiles and the card.
            HeroGrid(state = state, onTileClick = onTileClick, modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
            )

            ContactsCard(
                state = state,
                onAddClick = onAddClick,
                onCallContact = onCallContact,
                onContactOptions = onContactOptions,
                onSafeClick = onSafeClick,
                onReportClick = onReportClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )
        }

        // Declared after the Column in the same Box, so the overlay draws above the grid and card
        // and receives their touches first.
        if (state.sending) {
            SendingOverlay()
        }

        // Always composed. EmergencyDialogs draws nothing when state.dialog is null.
        EmergencyDialogs(
            dialog = state.dialog,
            onAddClick = onAddClick,
            onRemoveConfirmed = onRemoveConfirmed,
            onOpenLocationSettings = onOpenLocationSettings,
            onDismissDialog = onDismissDialog,
        )
    }
}

/**
 * Lays out two rows of two tiles. The 112 call tile passes selected = null, while the alarm,
 * flashlight and strobe tiles mirror state.torch, so their highlight follows the state rather than
 * the last tap.
 */
@Composable
private fun HeroGrid(
    state: EmergencyHelpUiState,
    onTileClick: (EmergencyTile) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier) {
        // A classic ImageView hosted in Compose serves as a watermark. The factory runs once and
        // there is no update block, so the image and its alpha never change after creation.
        AndroidView(
            factory = {
                ImageView(it).apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    alpha = 0.2F
                    setImageResource(R.drawable.jandarma_logo)
                    // Combined with clearAndSetSemantics on the Compose side, this keeps the
                    // decorative logo out of both the View and the Compose accessibility trees.
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .clearAndSetSemantics { },
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each Row takes weight(1f) of the padded column, and each tile takes weight(1f) of
            // its row, so the four tiles split the grid into equal quarters.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                EmergencyTileButton(
                    label = stringResource(R.string.emergency_call_112),
                    icon = R.drawable.ic_call_fragment_48dp,
                    selected = null,
                    onClick = { onTileClick(EmergencyTile.CALL_112) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(10.dp)
                        .testTag("btn_call_112"),
                )
                EmergencyTileButton(
                    label = stringResource(R.string.emergency_alarm),
                    icon = R.drawable.ic_whistle,
                    selected = state.torch.alarmOn,
                    onClick = { onTileClick(EmergencyTile.ALARM) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(10.dp)
                        .testTag("btn_alarm"),
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                EmergencyTileButton(
                    label = stringResource(R.string.emergency_flashlight),
                    icon = R.drawable.ic_flashlight,
                    selected = state.torch.flashOn,
                    onClick = { onTileClick(EmergencyTile.FLASH) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(10.dp)
                        .testTag("btn_flashlight"),
                )
                EmergencyTileButton(
                    label = stringResource(R.string.emergency_strobe),
                    icon = R.drawable.ic_flashlight_v2,
                    selected = state.torch.strobeOn,
                    onClick = { onTileClick(EmergencyTile.STROBE) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(10.dp)
                        .testTag("btn_strobe"),
                )
            }
        }

    }
}

/**
 * Draws one square action tile. Feedback for a press comes only from colour and shadow, because
 * the clickable uses indication = null and no ripple is drawn. The same interactionSource drives
 * both the pressed flag and the clickable, which keeps colour, elevation and touch in step.
 */
@Composable
private fun EmergencyTileButton(
    label: String,
    icon: Int,
    selected: Boolean?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Reading .value here makes the tile recompose whenever a press starts or ends. That
    // recomposition is what switches tileColor and the elevation target.
    val pressed = interactionSource.collectIsPressedAsState().value

    // Pressed wins over the selected state; otherwise selected tiles get the highlighted accent.
    val tileColor = when {
        // Example: a selected alarm tile that is being pressed shows the pressed colour, and it
        // returns to the selected colour once released.
        pressed -> R.color.emergency_accent_pressed
        selected == true -> R.color.emergency_accent_selected
        else -> R.color.emergency_accent
    }.let { colorResource(it) }

    val contentColor = colorResource(R.color.white)

    val elevation = tileElevation(pressed)

    val shape = TileShape
    // The order of modifiers matters. The shadow and background are applied before clickable, so
    // the whole painted tile is the touch target. The inner padding comes last, so it only insets
    // the icon and label. The selected semantics are set only for non-null selected, so the 112
    // tile reports no selection state at all.
    val baseModifier = modifier
        .semantics { if (selected != null) this.selected = selected }
        .shadow(elevation = elevation, shape = shape)
        .background(tileColor, shape = shape)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            role = Role.Button,
            onClick = onClick,
        )
        .padding(horizontal = 16.dp, vertical = 12.dp)


    Box(modifier = baseModifier, contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = contentColor,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = label,
                color = contentColor,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                style = MaterialButtonTextStyle,
            )
        }
    }
}

/**
 * Used by both send buttons. The pressed elevation of 8 dp and the resting elevation of 2 dp match
 * the target values in tileElevation.
 */
@Composable
private fun sendButtonElevation(): ButtonElevation = ButtonDefaults.buttonElevation(
    defaultElevation = 2.dp,
    pressedElevation = 8.dp,
    focusedElevation = 2.dp,
    hoveredElevation = 2.dp,
    disabledElevation = 0.dp,
)

// Tile shadow animates between resting and pressed elevation.
@Composable
fun tileElevation(pressed: Boolean): Dp {
    // Returns the current animated frame, not the target. Callers recompose every frame for about
    // 100 ms after each press change, moving between 2 dp and 8 dp.
    return animateDpAsState(
        targetValue = if (pressed) 8.dp else 2.dp,
        animationSpec = tween(durationMillis = 100),
        label = "tileElevation",
    ).value
}

/**
 * Draws one contact line: avatar, name, optional department, a call button and an options button.
 * enabled affects only the options button, so calling a contact still works while the list is
 * being saved.
 */
@Composable
internal fun ContactRow(
    contact: EmergencyContact,
    enabled: Boolean,
    onCallClick: () -> Unit,
    onOptionsClick: () -> Unit,
) {
    val footerIconTint = MaterialTheme.colorScheme.onSurfaceVariant
    val context = LocalContext.current
    // The remember is keyed on contact.address, so the Recipient is looked up once per address and
    // looked up again only if the row is reused for a different address. The !! makes a null
    // lookup throw during composition.
    val recipient = remember(contact.address) {
        Recipient.from(context, Address.fromExternal(context, contact.address), false)
    }!!

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp)
            .testTag("emergency_contact_row"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The avatar view is created once by the factory. update runs again whenever recipient
        // changes, which rebinds the same view to the new recipient.
        AndroidView(
            factory = { AvatarImageView(it).apply { setCropToPadding(true) } },
            modifier = Modifier
                .size(46.dp)
                .testTag("contact_photo_image"),
            update = { it.setRecipient(recipient) },
        )

        // weight(1f) gives the text column all the width left after the avatar and the two 40 dp
        // buttons. Long names and departments are cut to one ellipsized line instead of pushing
        // the buttons off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp, end = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = contact.name,
                modifier = Modifier.testTag("name"),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The department line is omitted entirely for an empty string, so a contact without
            // one shows only its name, centred vertically by the row.
            if (contact.department.isNotEmpty()) {
                Text(
                    text = contact.department,
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .testTag("ldap_department"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Light,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // The call button is always clickable. It is clipped before clickable so the touch target
        // is the circle, not its square bounds.
        Box(
            modifier = Modifier
                .padding(end = 4.dp)
                .size(40.dp)
                .clip(CircleShape)
                .background(colorResource(R.color.emergency_accent))
                .clickable(role = Role.Button, onClick = onCallClick)
                .testTag("emergency_contact_call"),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_call_fragment_24dp),
                contentDescription = stringResource(R.string.emergency_call_contact),
                modifier = Modifier.size(20.dp),
                tint = colorResource(R.color.white),
            )
        }

        // Alpha is applied before clip and clickable, so a disabled button is drawn dimmed and
        // ignores taps, while keeping its size so the row layout doesn't shift.
        Box(
            modifier = Modifier
                .size(40.dp)
                .alpha(if (enabled) 1f else 0.38f)
                .clip(CircleShape)
                .clickable(enabled = enabled, role = Role.Button, onClick = onOptionsClick)
                .testTag("emergency_contact_options"),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_more_vert),
                contentDescription = stringResource(R.string.emergency_contact_options),
                modifier = Modifier.size(20.dp),
                tint = footerIconTint,
            )
        }
    }

}

/**
 * Arranges the contact card from top to bottom: a header with the add button, a divider, a list
 * area that scrolls, the two send buttons, and an info line. Add and options are disabled while
 * savingContacts is true. The send buttons are disabled while sending is true.
 */
@Composable
private fun ContactsCard(
    state: EmergencyHelpUiState,
    onAddClick: () -> Unit,
    onCallContact: (String) -> Unit,
    onContactOptions: (EmergencyContact) -> Unit,
    onSafeClick: () -> Unit,
    onReportClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface

    // The top padding sits outside the clip and background, so an 8 dp gap of page colour shows
    // above the card. The second padding sits inside the background and insets the content.
    Column(
        modifier = modifier
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(colorResource(R.color.emergency_card_bg))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = stringResource(R.string.emergency_contacts_title),
                modifier = Modifier.weight(1f),
                color = onSurfaceColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            // Adding is blocked while a save is in progress. Disabling it here and dimming it via
            // alpha keeps the button in place.
            val addEnabled = !state.savingContacts
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .alpha(if (addEnabled) 1f else 0.38f)
                    .clip(CircleShape)
                    .clickable(enabled = addEnabled, role = Role.Button, onClick = onAddClick)
                    .testTag("btn_add_emergency_contact"),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_update_group_add_24),
                    contentDescription = stringResource(R.string.emergency_add_contact),
                    tint = onSurfaceColor
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(colorResource(R.color.emergency_divider))
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Taking weight(1f) inside the card gives the list all the height between the header and
        // the button row, which keeps the send buttons anchored at the bottom however many
        // contacts exist.
        val contactsListModifier = Modifier
            .fillMaxWidth()
            .weight(1f)

        Box(
            modifier = contactsListModifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // With no contacts, a centred hint fills the list area instead of an empty scroll
            // column.
            if (state.contacts.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(R.string.emergency_contacts_empty),
                        modifier = Modifier
                            .alpha(0.4f)
                            .testTag("emergency_contacts_empty"),
                        color = onSurfaceColor,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            } else {
                // A plain Column with verticalScroll composes every ContactRow at once rather than
                // lazily, so each contact's Recipient lookup and avatar view exist together.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .testTag("emergency_contacts_list"),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Read once for all rows, so every options button is enabled or disabled
                    // together.
                    val enabled = !state.savingContacts

                    for (contact in state.contacts) {
                        // Keying by address ties each row's remembered Recipient and avatar view
                        // to that contact. A removal or reorder then moves the state with the
                        // contact instead of handing it to a neighbour.
                        key(contact.address) {
                            ContactRow(
                                contact = contact,
                                enabled = enabled,
                                onCallClick = { onCallContact(contact.address) },
                                onOptionsClick = { onContactOptions(contact) }
                            )
                        }
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons share size, text style, padding and elevation and differ only in text,
            // icon, colours and callback. Both are disabled while sending, in addition to the
            // overlay blocking touches.
            FilledButton(
                text = stringResource(R.string.emergency_i_am_safe),
                onClick = onSafeClick,
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp)
                    .testTag("btn_i_am_safe"),
                enabled = !state.sending,
                icon = R.drawable.ic_check_circle,
                containerColor = colorResource(R.color.emergency_safe_btn),
                pressedColor = colorResource(R.color.emergency_safe_btn_pressed),
                uppercase = true,
                textStyle = MaterialButtonTextStyle,
                contentPadding = SendButtonPadding,
                elevation = sendButtonElevation(),
            )

            FilledButton(
                text = stringResource(R.string.emergency_report),
                onClick = onReportClick,
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp)
                    .testTag("btn_report_emergency"),
                enabled = !state.sending,
                icon = R.drawable.ic_ptt_alert,
                containerColor = colorResource(R.color.emergency_accent),
                pressedColor = colorResource(R.color.emergency_accent_pressed),
                uppercase = true,
                textStyle = MaterialButtonTextStyle,
                contentPadding = SendButtonPadding,
                elevation = sendButtonElevation(),
            )
        }

        // The info string is a format resource filled with the app name, the same value the
        // dialogs use for their success messages.
        Text(
            text = stringResource(R.string.emergency_card_info, stringResource(R.string.app_name_gradle)),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp, bottom = 2.dp)
                .alpha(0.4f)
                .testTag("emergency_card_info_text"),
            color = onSurfaceColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.Light,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Full-screen dimming layer with an indeterminate spinner, shown by EmergencyHelpScreen only while
 * state.sending is true.
 */
@Composable
private fun SendingOverlay() {
    // A dedicated interaction source with indication = null means taps on the overlay produce no
    // ripple or visual response.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OverlayColor)
            // Swallow all pointer input so the list behind is inert while sending.
            .clickable(interactionSource = interactionSource, indication = null, onClick = {})
            .testTag("send_loading_overlay"),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(64.dp),
            color = colorResource(R.color.white),
            strokeWidth = 5.dp,
            trackColor = OverlayTrackColor,
        )
    }
}

/**
 * Chooses which alert, if any, to show for the current EmergencyDialog. Every branch builds an
 * EmergencyAlert with its own dialog tag and button suffixes, so tests can address each dialog and
 * button separately.
 */
@Composable
private fun EmergencyDialogs(
    dialog: EmergencyDialog?,
    onAddClick: () -> Unit,
    onRemoveConfirmed: (String) -> Unit,
    onOpenLocationSettings: () -> Unit,
    onDismissDialog: () -> Unit,
) {
    // The context is needed only for getQuantityString, because plural resources are read through
    // Resources here rather than through stringResource.
    val context = LocalContext.current
    val appName = stringResource(R.string.app_name_gradle)
    val tags = EmergencyHelpTestTags

    // Branch rules: NoContacts and LocationOff offer a real action plus cancel. SendSucceeded,
    // SendFailed and RateLimited have a single OK whose onConfirm does nothing, so it only
    // dismisses. SendSucceeded picks the safe message only for SendKind.SAFE and the report
    // message for any other kind. RateLimited passes minutes both as the plural selector and as
    // the format argument, so 1 and 5 pick their own grammatical forms. ConfirmRemove shows
    // dialog.name but passes dialog.address to onRemoveConfirmed.
    when (dialog) {
        null -> Unit

        // Confirming runs onAddClick and then the dismiss callback, so the add flow starts and the
        // dialog closes in the same tap.
        EmergencyDialog.NoContacts -> EmergencyAlert(
            title = stringResource(R.string.emergency_no_contacts_title),
            message = stringResource(R.string.emergency_no_contacts_message),
            dialogTag = "emergency_no_contacts_dialog",
            confirmText = stringResource(R.string.emergency_add_contact),
            confirmTag = "_add",
            onConfirm = onAddClick,
            onDismiss = onDismissDialog,
            dismissText = stringResource(R.string.emergency_remove_cancel),
            dismissTag = "_cancel",
        )

        is EmergencyDialog.SendSucceeded -> EmergencyAlert(
            title = stringResource(R.string.emergency_dialog_success_title),
            message = stringResource(
                if (dialog.kind == SendKind.SAFE) R.string.emergency_safe_dialog_message
                else R.string.emergency_report_dialog_message,
                appName,
            ),
            dialogTag = "emergency_send_success_dialog",
            confirmText = stringResource(R.string.emergency_dialog_ok),
            confirmTag = "_ok",
            onConfirm = {},
            onDismiss = onDismissDialog,
        )

        is EmergencyDialog.SendFailed -> EmergencyAlert(
            title = stringResource(R.string.emergency_dialog_error_title),
            message = if (dialog.sent == 0) {
                // Zero delivered messages uses the all-failed text with no numbers.
                stringResource(R.string.emergency_send_failed_all)
            } else {
                // Any other count fills in both numbers. For example, sent = 2 and total = 5
                // formats the partial-failure string with 2 and then 5.
                stringResource(R.string.emergency_send_failed_partial, dialog.sent, dialog.total)
            },
            dialogTag = "emergency_send_error_dialog",
            confirmText = stringResource(R.string.emergency_dialog_ok),
            confirmTag = "_ok",
            onConfirm = {},
            onDismiss = onDismissDialog,
        )

        is EmergencyDialog.RateLimited -> EmergencyAlert(
            title = stringResource(R.string.emergency_rate_limit_title),
            message = context.resources.getQuantityString(
                R.plurals.emergency_rate_limit_message, dialog.minutes, dialog.minutes,
            ),
            dialogTag = "emergency_rate_limit_dialog",
            confirmText = stringResource(R.string.emergency_dialog_ok),
            confirmTag = "_ok",
            onConfirm = {},
            onDismiss = onDismissDialog,
        )

        // Confirming runs onOpenLocationSettings and then onDismissDialog, so the dialog is
        // already cleared when the user comes back from settings.
        EmergencyDialog.LocationOff -> EmergencyAlert(
            title = stringResource(R.string.emergency_location_off_title),
            message = stringResource(R.string.emergency_location_off_message),
            dialogTag = "emergency_location_off_dialog",
            confirmText = stringResource(R.string.text_secure_normal__menu_settings),
            confirmTag = "_settings",
            onConfirm = onOpenLocationSettings,
            onDismiss = onDismissDialog,
            dismissText = stringResource(R.string.emergency_remove_cancel),
            dismissTag = "_cancel",
        )

        is EmergencyDialog.ConfirmRemove -> EmergencyAlert(
            title = stringResource(R.string.emergency_remove_confirm_title),
            message = stringResource(R.string.emergency_remove_confirm_message, dialog.name),
            dialogTag = "emergency_remove_contact_dialog",
            confirmText = stringResource(R.string.emergency_remove_from_list),
            confirmTag = "_confirm",
            onConfirm = { onRemoveConfirmed(dialog.address) },
            onDismiss = onDismissDialog,
            dismissText = stringResource(R.string.emergency_remove_cancel),
            dismissTag = "_cancel",
        )
    }
}

/**
 * Wraps AppAlertDialog with the tagging and closing rules shared by every emergency dialog. The
 * dismiss button exists only when dismissText is given, so leaving it null yields a single-button
 * alert. Button tags come from EmergencyHelpTestTags.button, combining dialogTag with the suffix.
 * The message tag comes from EmergencyHelpTestTags.message with dialogTag.
 */
@Composable
private fun EmergencyAlert(
    title: String,
    message: String,
    dialogTag: String,
    confirmText: String,
    confirmTag: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissText: String? = null,
    dismissTag: String = "_cancel",
) {
    val tags = EmergencyHelpTestTags
    // dialogTag doubles as the dialog's name, so the dialog and its button and message tags share
    // one base string.
    AppAlertDialog(
        title = title,
        testTag = dialogTag,
        onDismissRequest = onDismiss,
        confirmAction = DialogAction(confirmText, tags.button(dialogTag, confirmTag)) {
            // The action runs before the dismiss. For ConfirmRemove, onRemoveConfirmed therefore
            // receives the address before the caller clears state.dialog.
            onConfirm()
            onDismiss()
        },
        dismissAction = dismissText?.let {
            // The dismiss button reuses onDismiss directly, so cancel behaves like dismissing the
            // dialog any other way and runs no other action.
            DialogAction(it, tags.button(dialogTag, dismissTag), onDismiss)
        },
    ) {
        // The message is the dialog body and carries its own derived tag, so tests can check the
        // formatted text, such as the partial-failure counts, apart from the title.
        Text(
            text = message,
            modifier = Modifier.testTag(tags.message(dialogTag)),
            fontSize = 14.sp,
        )
    }
}

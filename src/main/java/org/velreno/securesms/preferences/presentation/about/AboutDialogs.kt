/*
 * Builds three Compose dialogs for the about screen: a scrollable bulleted list of version
 * changes, a masked numeric password prompt that hands the typed text to its caller, and a
 * full-screen dialog that hosts a WebView loading a given URL. The first two are built on
 * AppAlertDialog with DialogAction buttons. The third uses a plain Dialog so it can fill the
 * window. Every close path calls the caller's onDismiss, so the caller decides whether the dialog
 * stays in composition. Test tags on each dialog and control let UI tests find them.
 */
package org.velreno.securesms.preferences.presentation.about

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import android.webkit.WebView
import org.msb.vatan.R
import org.velreno.securesms.components.compose.AppAlertDialog
import org.velreno.securesms.components.compose.DialogAction

/**
 * Renders one bullet row per entry in changes. Both the OK button and a dismiss request call
 * onDismiss. An empty list leaves just the title and the OK button.
 */
@Composable
fun VersionChangesDialog(
    versionName: String,
    changes: List<String>,
    onDismiss: () -> Unit
) {
    // The title joins two string resources with two spaces between them. The second resource is
    // formatted with versionName.
    AppAlertDialog(
        title = stringResource(R.string.preferences__about__version_changes) +
            "  " +
            stringResource(R.string.preferences__about__version_badge, versionName),
        testTag = "version_changes_dialog",
        onDismissRequest = onDismiss,
        confirmAction = DialogAction(
            text = stringResource(R.string.ok),
            testTag = "version_changes_ok",
            onClick = onDismiss
        )
    ) {
        // Vertical scrolling keeps a long list of changes inside the dialog's content area.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            changes.forEach { item ->
                Row(modifier = Modifier.padding(vertical = 4.dp)) {
                    Text(
                        text = "•",
                        color = MaterialTheme.colorScheme.primary
                    )
                    // A fixed 8dp gap separates the bullet from the change text.
                    Spacer(modifier = Modifier.size(8.dp))
                    Text(
                        text = item,
                        modifier = Modifier.testTag("version_change_item"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * Collects a numeric password and passes it unchanged to onConfirm. Nothing here stops a confirm
 * with an empty field, which would pass an empty string.
 */
@Composable
fun DebugPasswordDialog(
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Because the password is held with remember, it survives recomposition but starts empty again
    // each time the dialog re-enters composition.
    var password by remember { mutableStateOf("") }
    // The properties turn off dismissal by back press and by tapping outside. That leaves Cancel
    // and OK as the intended ways to close.
    AppAlertDialog(
        title = stringResource(R.string.preferences__about__debug_password_hint),
        testTag = "debug_password_dialog",
        onDismissRequest = onDismiss,
        confirmAction = DialogAction(
            text = stringResource(R.string.ok),
            testTag = "debug_password_ok",
            onClick = { onConfirm(password) }
        ),
        dismissAction = DialogAction(
            text = stringResource(R.string.cancel),
            testTag = "debug_password_cancel",
            onClick = onDismiss
        ),
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // The field masks the characters and asks for a number-password keyboard. singleLine keeps
        // the value to one line.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("debug_password_input"),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done
            )
        )
    }
}

/**
 * Shows the page at url in a full-screen dialog that has a close button.
 */
@Composable
fun HtmlDocumentDialog(
    url: String,
    onDismiss: () -> Unit
) {
    // Setting usePlatformDefaultWidth to false lets the Surface's fillMaxSize take the whole
    // window, not the standard dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .semantics {
                    // This exposes the testTag values below as resource ids to tools that read the
                    // view hierarchy.
                    testTagsAsResourceId = true
                }
                .testTag("html_document_dialog"),
            color = MaterialTheme.colorScheme.background
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                        .testTag("html_document_close")
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = stringResource(R.string.ui__close_issue_detail),
                        tint = Color.Gray
                    )
                }

                // clearAndSetSemantics gives the WebView node empty Compose semantics. onRelease
                // destroys the WebView when the view leaves composition, so it does not outlive
                // the dialog.
                AndroidView(
                    modifier = Modifier
                        .fillMaxSize()
                        .clearAndSetSemantics { },
                    factory = { context ->
                        WebView(context).apply {
                            // The factory runs only when the view is first created, so the URL is
                            // loaded once. There is no update block, so a later change to url does
                            // not reload the page.
                            loadUrl(url)
                        }
                    },
                    onRelease = { webView ->
                        webView.destroy()
                    }
                )
            }
        }
    }
}

/** Cancel icon (x glyph, onSurface tint) for dialog titles. */
val aboutDialogCancelIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_x_20),
        contentDescription = stringResource(R.string.cancel),
        tint = MaterialTheme.colorScheme.onSurface
    )
}

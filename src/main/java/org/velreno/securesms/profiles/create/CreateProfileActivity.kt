/*
 * Builds the create/edit profile screen in a fixed order: the picture picker is registered when
 * the object is constructed, then onCreate sets the Compose content, starts collecting one-shot
 * effects and installs the back handler. State flows from the view model into CreateProfileScreen,
 * taps go back as method references, and effects return here to become picker launches, toasts, a
 * share chooser or finish. onResume is forwarded on every return to the foreground.
 */
package org.velreno.securesms.profiles.create

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.BaseActivity
import org.velreno.securesms.components.compose.theme.AppComposeTheme

/**
 * Hosts the create/edit profile screen: shows the view model's state, hands the user's taps to it,
 * and carries out its effects (the picture picker, errors, sharing and closing). The picture the
 * picker returns goes to the view model as the cropped avatar.
 */
class CreateProfileActivity : BaseActivity() {

    private val viewModel: CreateProfileViewModel by viewModels()

    /**
     * registerForActivityResult has to run before the activity is started, which is why this is a
     * property initializer and not set up in onCreate; a cancelled pick gives a null uri, and the
     * view model then hears nothing.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.onCropResult(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // collectAsState recomposes the screen each time the view model's state flow emits a
            // new value.
            val state by viewModel.state.collectAsState()
            AppComposeTheme {
                CreateProfileScreen(
                    state = state,
                    onAvatarClick = viewModel::onAvatarClick,
                    onDeleteClick = viewModel::onDeleteClick,
                    onRemoveConfirmed = viewModel::onRemoveConfirmed,
                    onRemoveDismissed = viewModel::onRemoveDismissed,
                    onAboutSelected = viewModel::onAboutSelected,
                    onFinishClick = viewModel::onFinishClick,
                    onSkipClick = viewModel::onSkipClick
                )
            }
        }

        // Runs in lifecycleScope, so collection lasts from onCreate until the activity is
        // destroyed and is not paused while the activity is stopped.
        lifecycleScope.launch {
            viewModel.effects.collect { effect ->
                when (effect) {
                    CreateProfileEffect.OpenCrop -> pickImage.launch("image/*")
                    CreateProfileEffect.ShowAvatarError -> toast(R.string.CreateProfileActivity__avatar_error)
                    CreateProfileEffect.ShowSaveError -> toast(R.string.CreateProfileActivity__save_error)
                    is CreateProfileEffect.Share -> share(effect)
                    CreateProfileEffect.Close -> finish()
                }
            }
        }

        // Bound to this activity's lifecycle and enabled from the start, so it takes back presses:
        // with the preview open the first press only closes it, otherwise the activity finishes.
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (viewModel.state.value.previewOpen) viewModel.onPreviewClose() else finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    private fun share(effect: CreateProfileEffect.Share) {
        // The mime type is always image/png whatever the uri holds; the read-grant flag lets the
        // app the user picks open the uri.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, effect.uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A chooser is shown on every share, titled with the share-avatar string.
        startActivity(Intent.createChooser(intent, getString(R.string.CreateProfileActivity__share_avatar)))
    }

    private fun toast(message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}

/*
 * Renders the profile creation screen from one CreateProfileUiState and reports every user action
 * through callbacks, keeping no state of its own beyond remembered animation and interaction
 * objects. CreateProfileScreen switches between the form (ProfileContent) and a full-screen photo
 * preview inside an AnimatedContent. Both stages sit in one SharedTransitionLayout, so the avatar
 * image, keyed "avatar" in AvatarPhoto, can move between them. The caller must update the state
 * after each callback, for example to close the dialog, toggle the preview or store the chosen
 * about text, because nothing here changes it.
 */
@file:OptIn(ExperimentalSharedTransitionApi::class)

package org.velreno.securesms.profiles.create

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.animateInt
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.material.color.MaterialColors
import org.msb.vatan.R
import org.velreno.securesms.components.compose.AppAlertDialog
import org.velreno.securesms.components.compose.AppDropdownField
import org.velreno.securesms.components.compose.AppTextButton
import org.velreno.securesms.components.compose.DialogAction
import org.velreno.securesms.components.compose.FilledButton

/**
 * Shared by the avatar box, photo and placeholder, so the badge aligned to the box's bottom-end
 * corner always sits on the avatar's edge.
 */
val AvatarSize = 120.dp

/**
 * Used for both the badge circle and its icon, so the icon fills the whole badge.
 */
val DeleteBadgeSize = 28.dp

/**
 * "Create your profile" screen: avatar, name, optional about field and the finish / set-later
 * buttons, plus the remove-photo confirmation dialog and the full-screen photo preview.
 */
@Composable
fun CreateProfileScreen(
  state: CreateProfileUiState,
  onAvatarClick: () -> Unit,
  onDeleteClick: () -> Unit,
  onRemoveConfirmed: () -> Unit,
  onRemoveDismissed: () -> Unit,
  onAboutSelected: (String) -> Unit,
  onFinishClick: () -> Unit,
  onSkipClick: () -> Unit
) {
  // Drawn outside the transition layout and shown for as long as the flag is true. Cancel and
  // outside dismissal both call onRemoveDismissed, and confirm only calls onRemoveConfirmed, so
  // the caller must clear removeDialogOpen for the dialog to close.
  if (state.removeDialogOpen) {
    AppAlertDialog(
      title = stringResource(R.string.ClearProfileActivity_remove_profile_photo),
      testTag = "profile_remove_photo_dialog",
      onDismissRequest = onRemoveDismissed,
      confirmAction = DialogAction(
        text = stringResource(R.string.ClearProfileActivity_remove),
        testTag = "profile_remove_photo_dialog_confirm",
        onClick = onRemoveConfirmed
      ),
      dismissAction = DialogAction(
        text = stringResource(android.R.string.cancel),
        testTag = "profile_remove_photo_dialog_cancel",
        onClick = onRemoveDismissed
      )
    )
  }

  // Supplies the SharedTransitionScope that both branches receive, which lets the avatar's shared
  // element match across them.
  SharedTransitionLayout(
    modifier = Modifier
      .fillMaxSize()
      // Expose test tags as resource ids; Compose otherwise maps Modifier.testTag to the
      // semantics `testTag` property only.
      .semantics { testTagsAsResourceId = true }
  ) {
    // The avatar is the shared element connecting the two stages; switching branches fades both.
    AnimatedContent(
      targetState = state.showsPreview,
      transitionSpec = { fadeIn(tween(300)) togetherWith fadeOut(tween(300)) },
      label = "profilePhotoPreview"
    ) { showingPreview ->
      val avatarImage = state.avatar?.image
      // The preview needs both the flag and an image. If showsPreview is true but the avatar has
      // no image, the form is drawn instead; the target state has not changed, so that swap has no
      // fade.
      if (showingPreview && avatarImage != null) {
        // Passes this branch's AnimatedContent scope as the visibility scope, so the preview's
        // shared element can pair with the form's avatar.
        ProfilePhotoPreviewScreen(
          photo = avatarImage,
          sharedTransitionScope = this@SharedTransitionLayout,
          animatedVisibilityScope = this
        )
      } else {
        // Receives the same two scopes as the preview branch; AvatarPhoto uses them for the shared
        // element and the corner animation.
        ProfileContent(
          state = state,
          sharedTransitionScope = this@SharedTransitionLayout,
          animatedVisibilityScope = this,
          onAvatarClick = onAvatarClick,
          onDeleteClick = onDeleteClick,
          onAboutSelected = onAboutSelected,
          onFinishClick = onFinishClick,
          onSkipClick = onSkipClick
        )
      }
    }
  }
}

@Composable
fun ProfileContent(
  state: CreateProfileUiState,
  sharedTransitionScope: SharedTransitionScope,
  animatedVisibilityScope: AnimatedVisibilityScope,
  onAvatarClick: () -> Unit,
  onDeleteClick: () -> Unit,
  onAboutSelected: (String) -> Unit,
  onFinishClick: () -> Unit,
  onSkipClick: () -> Unit
) {
  Column(modifier = Modifier.fillMaxSize()) {
    // The scrolling content is weighted so the button block below keeps its height.
    Column(
      modifier = Modifier
        .weight(1f)
        .fillMaxWidth()
        .verticalScroll(rememberScrollState())
        .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 16.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // Top-start alignment places the photo or placeholder, which fill the box, while the badge
      // overrides it with its own bottom-end alignment.
      Box(
        modifier = Modifier.size(AvatarSize),
        contentAlignment = Alignment.TopStart
      ) {
        val avatarImage = state.avatar?.image
        // The badge check below tests state.avatar rather than its image. An avatar with a null
        // image therefore shows the camera placeholder together with a delete badge.
        if (avatarImage != null) {
          AvatarPhoto(
            bitmap = avatarImage,
            sharedTransitionScope = sharedTransitionScope,
            animatedVisibilityScope = animatedVisibilityScope,
            onClick = onAvatarClick
          )
        } else {
          // Grey circle with a camera icon.
          AvatarPlaceholder(onClick = onAvatarClick)
        }

        // Delete badge in the bottom-end corner; hidden when there is no avatar.
        if (state.avatar != null) {
          DeleteBadge(
            onClick = onDeleteClick,
            modifier = Modifier
              .align(Alignment.BottomEnd)
              .testTag("delete")
          )
        }
      }

      // The name is shown as read-only text taken straight from the state; there is no edit
      // callback on this screen.
      Text(
        text = state.name,
        modifier = Modifier
          .fillMaxWidth()
          .padding(top = 16.dp)
          .testTag("name"),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
      )

      // The field shows state.about and hands a picked option to onAboutSelected. It only shows
      // the new value once the caller writes it back into the state.
      if (state.aboutVisible) {
        AppDropdownField(
          value = state.about,
          options = state.aboutOptions,
          onValueChange = onAboutSelected,
          label = stringResource(R.string.arrays__about_hint),
          tag = "about_auto_complete_textView",
          optionTag = "about_option",
          modifier = Modifier
            .fillMaxWidth()
            .padding(top = 32.dp)
        )
      }
    }

    // The finish and set-later buttons, pinned below the scrolling content.
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 12.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // Shows its loading state while saving; the set-later button below is disabled for the same
      // period.
      FilledButton(
        text = stringResource(R.string.profile_create_activity__finish),
        onClick = onFinishClick,
        modifier = Modifier
          .fillMaxWidth()
          .testTag("finish_button"),
        loading = state.saving
      )
      // Set-later: a plain text button.
      AppTextButton(
        text = stringResource(R.string.profile_create_activity__set_later),
        onClick = onSkipClick,
        modifier = Modifier
          .padding(top = 4.dp)
          .testTag("skip_button"),
        enabled = !state.saving,
        false
      )
    }
  }
}

@Composable
fun AvatarPhoto(
  bitmap: Bitmap,
  sharedTransitionScope: SharedTransitionScope,
  animatedVisibilityScope: AnimatedVisibilityScope,
  onClick: () -> Unit
) {
  // The ImageBitmap conversion is kept across recompositions and redone only when a different
  // Bitmap instance arrives.
  val imageBitmap = remember(bitmap) { bitmap.asImageBitmap() }

  // Corner percent: a circle (50%) while visible, square (0%) otherwise.
  val cornerPercent by animatedVisibilityScope.transition.animateInt(
    transitionSpec = { tween(300) },
    label = "avatarCorner"
  ) { if (it == EnterExitState.Visible) 50 else 0 }

  // The corner animation runs on the AnimatedContent transition with the same 300 ms as the fade.
  // On entry it starts square (0) and rounds to 50; on exit toward the preview it goes from 50
  // back to 0, so mid-way it is about a 25 percent corner. The shared element is applied before
  // the clip, so the moving bounds carry the changing clip shape with them.
  with(sharedTransitionScope) {
    // Crop scaling fills the square before clipping. The "avatar" test tag is the same as the
    // placeholder's, so tests find whichever one is shown.
    Image(
      bitmap = imageBitmap,
      contentDescription = null,
      modifier = Modifier
        .testTag("avatar")
        .size(AvatarSize)
        .sharedElement(
          sharedTransitionScope.rememberSharedContentState(key = "avatar"),
          animatedVisibilityScope
        )
        .clip(RoundedCornerShape(cornerPercent))
        // Own interaction source and no indication
        .clickable(
          interactionSource = remember { MutableInteractionSource() },
          indication = null,
          onClick = onClick
        ),
      contentScale = ContentScale.Crop
    )
  }
}

@Composable
fun AvatarPlaceholder(onClick: () -> Unit) {
  // Has no shared element, so only a real photo takes part in the preview transition.
  Box(
    modifier = Modifier
      .testTag("avatar")
      .size(AvatarSize)
      .clip(CircleShape)
      .background(colorResource(R.color.grey_400))
      // Own interaction source and no indication
      .clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick
      ),
    contentAlignment = Alignment.Center
  ) {
    // A white camera glyph on the grey circle with no content description, because the clickable
    // circle is the control.
    Icon(
      painter = painterResource(R.drawable.ic_camera_alt_white_24dp),
      contentDescription = null,
      tint = colorResource(R.color.white)
    )
  }
}

/**
 * The caller's modifier comes first, so its alignment and test tag apply before the badge's size,
 * clip and click handling.
 */
@Composable
fun DeleteBadge(
  onClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  // Badge fill from the theme attribute, falling back to white when it is unset.
  val context = LocalContext.current
  // The theme attribute is resolved only when the context changes. If the attribute cannot be
  // resolved, the opaque white default is used.
  val backgroundColor = remember(context) {
    Color(MaterialColors.getColor(context, R.attr.attachment_type_selector_background, 0xFFFFFFFF.toInt()))
  }

  Box(
    modifier = modifier
      .size(DeleteBadgeSize)
      .clip(CircleShape)
      .background(backgroundColor)
      // Own interaction source and no indication
      .clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick
      ),
    contentAlignment = Alignment.TopStart
  ) {
    // The icon is as large as the badge and tinted red, so it covers the themed circle drawn
    // behind it.
    Icon(
      painter = painterResource(R.drawable.ic_cancel_blue_24dp),
      contentDescription = null,
      modifier = Modifier.size(DeleteBadgeSize),
      tint = colorResource(R.color.red)
    )
  }
}

package org.velreno.securesms.profiles.create

import android.net.Uri

/**
 * One-shot events the create-profile view model sends its screen: open the picture picker, show an
 * error, share the avatar, or close.
 */
sealed class CreateProfileEffect {
    object OpenCrop : CreateProfileEffect()
    object ShowAvatarError : CreateProfileEffect()
    object ShowSaveError : CreateProfileEffect()
    data class Share(val uri: Uri) : CreateProfileEffect()
    object Close : CreateProfileEffect()
}

/*
 * Uploads the user's own locally stored profile avatar to the service, together with a generated
 * thumbnail, and records that the avatar and thumbnail have been migrated. The two migration flags
 * gate the whole run. The avatar is read through the content resolver from the URI that
 * ProfileContactPhoto gives for the local address and current avatar id. After a successful upload
 * the data is also saved locally, both ids are replaced with fresh random values and the flags are
 * set, so later calls return at once. Any failure is logged and leaves the flags unset, so the
 * next call tries again.
 */
package org.velreno.securesms.util

import android.content.ContentResolver
import android.content.Context

import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.SecureRandom

import org.velreno.securesms.contacts.avatars.ProfileContactPhoto
import org.velreno.securesms.crypto.ProfileKeyUtil
import org.velreno.securesms.database.Address
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.profiles.AvatarHelper
import org.velreno.securesms.profiles.ThumbnailHelper
import org.whispersystems.signalservice.api.util.StreamDetails

class AvatarUploadManager(private val context: Context, private val contentResolver: ContentResolver) {

    suspend fun uploadUnencryptedAvatar() {
        // Both flags must be true to skip the run; if only one is set, the full upload still runs.
        val isAvatarMigrated = TextSecurePreferences.hasMigratedAvatar(context)
        val isThumbnailMigrated = TextSecurePreferences.hasMigratedThumbnail(context)
        if (isAvatarMigrated && isThumbnailMigrated){
            // If both avatar and thumbnail already migrated, no need to proceed
            return
        }
        val localAddress = Address.fromSerialized(TextSecurePreferences.getLocalNumber(context))
        val avatarId = TextSecurePreferences.getProfileAvatarId(context).toString()

        val contact = ProfileContactPhoto(localAddress, avatarId)

        val avatarUri = contact.getUri(context)
        try {
            // If the avatar URI is null or the bitmap is null, skip upload
            if (avatarUri == null || contact.getBitmap(context) == null) {
                Log.w(
                    "AvatarUploadManager",
                    "uploadUnencryptedAvatar: URI is null or bitmap is missing, avatar not uploaded"
                )
                return  // Stop execution here if we have no valid avatar
            }

            // Open the InputStream from the avatar URI
            val inputStream = contentResolver.openInputStream(avatarUri)
                ?: throw IOException("Failed to open InputStream from avatar URI: $avatarUri")
            inputStream.use {
                // The bytes are read once into memory so that separate streams can be built for
                // the upload and for the thumbnail, because a single stream would be used up by
                // whichever read it first.
                val avatarData = it.readBytes()
                // Empty data skips the upload silently, with no log entry and no flag change.
                if (avatarData.isNotEmpty()) {
                    val avatarStream = ByteArrayInputStream(avatarData)
                    val sizeInByte = avatarData.size
                    // The content type is fixed, whatever format the stored file actually has.
                    val contentType = "image/jpeg"
                    val fileStream = StreamDetails(avatarStream, contentType, sizeInByte.toLong())
                    try {
                        val accountManager = ApplicationDependencies.getSignalServiceAccountManager()
                        val avatarThumbnail: ByteArrayInputStream = ByteArrayInputStream(avatarData)
                        val thumbByteArray: ByteArray = ThumbnailManager.createProfileThumbnailTypeOfByteArray(avatarThumbnail)
                        accountManager.setProfileAvatar(
                            ProfileKeyUtil.getProfileKey(context),
                            fileStream,
                            ThumbnailManager.decodeThumbnailBase64(thumbByteArray)
                        )
                        ThumbnailHelper().setThumbnail(context,localAddress,thumbByteArray)

                        AvatarHelper.setAvatar(context, localAddress, avatarData)
                        // New random ids are written only after the local copies are saved.
                        TextSecurePreferences.setProfileAvatarId(context, SecureRandom().nextInt())
                        TextSecurePreferences.setProfileThumbnailIdPref(context, SecureRandom().nextInt())
                        Log.d("AvatarUploadManager", "Avatar uploaded successfully")
                        // Each flag is written only when it was false at the start of the call.
                        if (isAvatarMigrated != true)
                            TextSecurePreferences.setHasMigratedAvatar(context,true)
                        if (isThumbnailMigrated != true)
                            TextSecurePreferences.setHasMigratedThumbnail(context,true)
                    } catch (e: Exception) {
                        Log.e("AvatarUploadManager", "Error uploading avatar", e)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("AvatarUploadManager", "Failed to read avatar from URI", e)
        }
    }

}

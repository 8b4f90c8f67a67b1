/*
 * Moves the self profile avatar between this device and MinIO without encryption, handing the byte
 * PUT and GET to AvatarTransfer under the profile-avatar bucket. Upload must run in order: size
 * check, PUT under a new storage id, server commit, then the local recipient rows. Remove skips
 * the PUT, commits null and clears the same rows. Download fetches with the same 20 MiB cap.
 */
package org.velreno.securesms.attachments

import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Util
import org.whispersystems.signalservice.internal.push.AttachmentBucket
import java.io.IOException

/**
 * Direct-to-MinIO avatar transfer for the self profile avatar.
 *
 * The self-profile avatar is stored in MinIO as plaintext: bytes are PUT
 * verbatim on upload and returned verbatim on download.
 *   - Upload: cap-check → PUT bytes verbatim → commit storage_id → update local DB.
 *   - Download: GET bytes verbatim with a size cap.
 */
object ProfileAvatarTransfer {

    val BUCKET_ID: Int = AttachmentBucket.PROFILEAVATAR.id

    private const val TAG = "ProfileAvatarTransfer"

    /** Cap on the avatar bytes (20 MiB). */
    private const val MAX_RAW_BYTES: Long = 20971520L

    /**
     * Upload [avatarBytes] to MinIO verbatim — no AES layer.
     *
     * Returns the freshly-minted `storage_id`.
     *
     * @param profileKey forwarded to the profile avatar commit.
     */
    @Throws(IOException::class)
    fun upload(avatarBytes: ByteArray, profileKey: String?): String {
        // The check is strict, so exactly 20971520 bytes passes and 20971521 throws before any id
        // is minted or any network call is made.
        if (avatarBytes.size.toLong() > MAX_RAW_BYTES) {
            throw IOException("Profile avatar too large (${avatarBytes.size} bytes, max $MAX_RAW_BYTES)")
        }

        // 1 — Mint a fresh storage_id.
        val storageId: String = Util.generateStorageId()

        // 2 — PUT plaintext bytes to MinIO.
        if (!AvatarTransfer.upload(storageId, BUCKET_ID, avatarBytes)) {
            // Throwing here leaves the server profile and local database untouched, since the
            // commit steps come after the PUT.
            throw IOException("Profile avatar MinIO PUT failed")
        }

        // 3 — Commit storage_id to our profile record.
        ApplicationDependencies.getSignalServiceAccountManager()
            .commitProfileAvatar(storageId, profileKey)

        // 4 — Update local DB.
        val self = Recipient.self()
        val context = org.velreno.securesms.dependencies.ApplicationDependencies.getApplication()
        val db = DatabaseFactory.getRecipientDatabase(context)
        // The current and previous avatar columns both get the same id, so the two match after a
        // fresh upload.
        db.setProfileAvatar(self, storageId)
        db.setProfilePreviousAvatar(self, storageId)

        Log.i(TAG, "Profile avatar committed: key=$storageId size=${avatarBytes.size} encrypted=false")
        return storageId
    }

    /** Clear the self-profile avatar. Mirrors [upload] minus the MinIO PUT. */
    @Throws(IOException::class)
    fun remove() {
        // The server commit with null runs before the local rows are cleared, so if it throws, the
        // local avatar is kept.
        ApplicationDependencies.getSignalServiceAccountManager()
            .commitProfileAvatar(null, null)

        val self = Recipient.self()
        val context = org.velreno.securesms.dependencies.ApplicationDependencies.getApplication()
        val db = DatabaseFactory.getRecipientDatabase(context)
        db.setProfileAvatar(self, null)
        db.setProfilePreviousAvatar(self, null)

        Log.i(TAG, "Profile avatar removed")
    }

    /**
     * Download the avatar bytes from MinIO.
     *
     * Plaintext in MinIO → no decryption needed. The second argument is ignored.
     */
    @Throws(IOException::class)
    fun download(key: String, @Suppress("UNUSED_PARAMETER") unusedKeyParam: ByteArray?): ByteArray? {
        // The cap comes from maxRawBytes, so upload and download share one limit.
        return AvatarTransfer.download(key, BUCKET_ID, maxRawBytes())
    }

    fun maxRawBytes(): Long = MAX_RAW_BYTES

}

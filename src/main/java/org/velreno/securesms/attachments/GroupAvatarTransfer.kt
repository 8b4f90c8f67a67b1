package org.velreno.securesms.attachments

import java.io.IOException

/**
 * Group avatars stored in object storage, shared with all group members.
 *
 * Both calls delegate to [AvatarTransfer].
 */
object GroupAvatarTransfer {
    /** PUT [bytes] to the location for [avatarId] and [version]. */
    @Throws(IOException::class)
    fun uploadAvatar(avatarId: String, version: Int, bytes: ByteArray): Boolean {
        return AvatarTransfer.upload(avatarId, version, bytes)
    }

    /**
     * GET the blob for [avatarId] and [version], returned as stored.
     *
     * The profile avatar's limit is passed as the size ceiling.
     */
    @Throws(IOException::class)
    fun downloadAvatar(avatarId: String, version: Int): ByteArray? {
        return AvatarTransfer.download(avatarId, version, ProfileAvatarTransfer.maxRawBytes())
    }
}

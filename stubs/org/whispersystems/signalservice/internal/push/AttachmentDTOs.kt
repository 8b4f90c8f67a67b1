// Stand-ins for the service library's attachment-store transfer objects: presigned URL requests
// and answers, backup registration and the buckets of the local object store.
package org.whispersystems.signalservice.internal.push

enum class AttachmentBucket(val id: Int) {
  CHATFILES(1),
  PROFILEAVATAR(2),
  BACKUP(3),
  SYNCBACKUP(4);

  companion object {
    @JvmStatic
    fun fromId(id: Int?): AttachmentBucket? = values().firstOrNull { it.id == id }
  }
}

/** Asks for one URL per chunk (or one for the whole object when chunkIds is empty). */
class AttachmentRequestWithPresignedUrlDTO(
  var attachmentSize: Long? = null,
  var attachmentId: String? = null,
  var chunkIds: List<Long>? = null,
  var httpMethod: String? = null,
  var bucketID: Int? = null
)

class AttachmentChunksPresignedUrls(var chunkId: Long? = null, var fileServerURL: String? = null)

class AttachmentPreSignedUrlResponseDTO(var fileServerURL: List<AttachmentChunksPresignedUrls>? = null)

/** Registers an uploaded backup (its chunks already in the BACKUP bucket) under its hash. */
class BackupRegisterDTO(
  var backupId: String? = null,
  var chunkCount: Int = 0,
  var hash: String? = null,
  var size: Long = 0
)

/** One registered backup of the account. */
class BackupInfoDTO(
  var backupId: String? = null,
  var hash: String? = null,
  var size: Long = 0,
  var chunkCount: Int = 0,
  var timestamp: Long = 0
)

/** Download URLs of a registered backup's chunks. */
class BackupDownloadUrlsDTO(
  var size: String? = null,
  var chunks: List<AttachmentChunksPresignedUrls>? = null
)

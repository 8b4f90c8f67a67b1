/*
 * The mime type a document is opened with: the attachment's own type when it names one, else the
 * type its file name's extension stands for (attachments often arrive as octet-stream).
 */
package org.velreno.securesms.util

import android.webkit.MimeTypeMap
import java.util.Locale

object MimeResolver {

  private const val GENERIC = "application/octet-stream"

  private val BY_EXTENSION = mapOf(
    "pdf" to "application/pdf",
    "txt" to "text/plain",
    "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation"
  )

  fun resolve(fileName: String?, contentType: String?): String {
    if (!contentType.isNullOrBlank() && contentType != GENERIC && contentType != "*/*") {
      return MediaUtil.getCorrectedMimeType(contentType.lowercase(Locale.US))!!
    }
    val extension = fileName?.substringAfterLast('.', "")?.lowercase(Locale.US).orEmpty()
    if (extension.isEmpty()) return GENERIC
    return BY_EXTENSION[extension] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: GENERIC
  }
}

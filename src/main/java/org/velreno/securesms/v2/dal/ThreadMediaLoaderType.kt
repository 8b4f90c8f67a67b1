package org.velreno.securesms.v2.dal

/**
 * Which of a thread's media a ThreadMediaCursorLoader reads: pictures and videos, documents,
 * audio, or messages with links.
 */
enum class ThreadMediaLoaderType {
    GALLERY,
    DOCUMENT,
    AUDIO,
    LINK
}

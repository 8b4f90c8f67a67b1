/*
 * Chooses a media cursor for one conversation by loader type, on the IO dispatcher. A thread id of
 * -1 is first looked up from the address, except for a non-group address matching the reserved
 * phone string, which gets null. Gallery and audio ignore the search text, while documents and
 * links choose between an unfiltered and a filtered query based on its length.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory

class ThreadMediaCursorLoader(
    private val context: Context,
    private val address: Address,
    private var threadId: Long?,
    private val isSizeBased: Boolean,
    private val searchText: String,
    private val threadMediaLoaderType: ThreadMediaLoaderType
) {

    suspend fun getCursor(): Cursor = withContext(Dispatchers.IO){
        if(threadId != null && threadId == -1L){
            // The reserved recipient address gets no thread id
            if(address.isGroupOrChannel || address.toPhoneString() != "+9000000-61"){
                 threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdForAddress(address)
            } else {
                 threadId = null
            }
        }
        return@withContext when (threadMediaLoaderType) {
            ThreadMediaLoaderType.GALLERY -> {
                DatabaseFactory.getMediaDatabase(context).getGalleryCursor(threadId, isSizeBased)
            }
            ThreadMediaLoaderType.DOCUMENT -> {
                // Text of one or two characters gets the unfiltered document cursor, and any other
                // text, empty included, goes to the filtered query.
                if(!TextUtils.isEmpty(searchText) && searchText.length < 3)
                    DatabaseFactory.getMediaDatabase(context).getDocumentCursor(threadId, isSizeBased)
                else
                    DatabaseFactory.getMediaDatabase(context).getDocumentFilteredCursor(threadId, isSizeBased, searchText)
            }
            ThreadMediaLoaderType.AUDIO -> {
                DatabaseFactory.getMediaDatabase(context).getAudioCursor(threadId, isSizeBased)
            }
            ThreadMediaLoaderType.LINK -> {
                if(!TextUtils.isEmpty(searchText) && searchText.length < 3)
                    // Links are capped at 500 in both branches, and threadId must be non-null here
                    // or !! throws.
                    DatabaseFactory.getMmsSmsDatabase(context).getLinks(threadId!!, 500)
                else
                    DatabaseFactory.getMmsSmsDatabase(context).getLinksFiltered(threadId!!, 500, searchText)
            }
        }
    }
}

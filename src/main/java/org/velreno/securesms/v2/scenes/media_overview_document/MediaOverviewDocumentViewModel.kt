/*
 * Keeps the document list for one thread's media overview as LiveData, fills it from a database
 * cursor inside a coroutine, and tracks which items are selected. Selection never edits a stored
 * item: it builds a copy with the flag changed and swaps it in through updateDocumentItems, so
 * observers get a new list each time. loadDocumentItems must finish once before any delete or
 * reload call, because those reuse the stored address and locale and the isSizeBased flag. Save
 * and delete act on the selection captured when they are called and report back through
 * eventResult.
 */
package org.velreno.securesms.v2.scenes.media_overview_document

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.velreno.securesms.attachments.DatabaseAttachment
import org.velreno.securesms.database.Address
import org.velreno.securesms.util.AttachmentUtil
import org.velreno.securesms.util.MediaStoreUtil
import org.velreno.securesms.util.SaveAttachmentTask
import org.velreno.securesms.util.StorageUtil
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.dal.ThreadMediaCursorLoader
import org.velreno.securesms.v2.dal.ThreadMediaLoaderType
import org.velreno.securesms.v2.dal.ThreadMediaReader
import org.velreno.securesms.v2.scenes.media_overview.EventResult
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

class MediaOverviewDocumentViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Starts with an empty list rather than null, so the value!! reads in the selection methods do
     * not throw before the first load finishes.
     */
    private val _documentItems = MutableLiveData<List<MediaOverviewModel>>(mutableListOf())
    val documentItems = _documentItems as LiveData<List<MediaOverviewModel>>
    lateinit var address: Address
    lateinit var locale: Locale
    val disableActionMode = MutableLiveData<Boolean>()
    val selectedItemCount = MutableLiveData(0)
    val eventResult = MutableLiveData<EventResult>()
    /**
     * This flag is set only when a load completes, and the delete and reload paths read it with
     * !!, so they need a finished load first.
     */
    private val isSizeBased = MutableLiveData<Boolean>()
    fun isSizeBased() = isSizeBased

    fun loadDocumentItems(address: Address, locale: Locale, isSizeBased: Boolean, searchText: String) {
        this.address = address
        this.locale = locale
        launch {
            val threadMediaCursorLoader = ThreadMediaCursorLoader(
                getApplication(), address, -1L, isSizeBased, searchText,
                ThreadMediaLoaderType.DOCUMENT
            )
            val cursor = threadMediaCursorLoader.getCursor()

            val documentItems = mutableListOf<MediaOverviewModel>()
            val dateHeaderMembers: MutableSet<Any?> = mutableSetOf()

            // The reader walks the cursor, and each successful getNext makes current the model for
            // that row.
            ThreadMediaReader(getApplication(), locale, cursor).use { reader ->
                while (reader.getNext()) {
                    documentItems.add(reader.current)
                    dateHeaderMembers.add(documentItems.last().relativeDate)
                }
            }
            this@MediaOverviewDocumentViewModel._documentItems.value = documentItems
            this@MediaOverviewDocumentViewModel.isSizeBased().value = isSizeBased
            cursor.close()
        }
    }

    private fun updateDocumentItems(
        oldItem: MediaOverviewModel,
        newItem: MediaOverviewModel
    ) {
        // The old item must still be in the list. indexOfFirst gives -1 for a missing messageId,
        // and removeAt(-1) throws. Every caller passes an item it just read from this list.
        var currentList = documentItems.value!!.toMutableList()
        val index =
            currentList.indexOfFirst { item -> item.messageId == oldItem.messageId }
        // The item is removed and inserted at the same index, so list order is kept.
        currentList.removeAt(index)
        currentList.add(index, newItem)
        _documentItems.value = currentList
    }

    fun selectItem(selectedItem: MediaOverviewModel) {
        val oldItem = documentItems.value!!.find { it.messageId == selectedItem.messageId }
        oldItem?.let { oldItem ->
            val newItem = oldItem.copy()
            // The flag is flipped on the copy, so the instance held in the previous list value
            // stays as it was.
            newItem.selected = !newItem.selected
            updateDocumentItems(oldItem, newItem)
            selectedItemCount.value = getSelectedCount()

        }
    }

    fun selectAll() {
        val documentItems = documentItems.value!!
        // This acts as a toggle. With 5 items and 2 selected, the 3 unselected items are selected.
        // With 5 of 5 selected, everything is unselected.
        if (documentItems.size != getSelectedCount()) {
            // Each selectItem call looks its item up again by messageId in the current list, so
            // using the older snapshot here still updates the latest value.
            documentItems.filter { !it.selected }.forEach { selectItem(it) }
            selectedItemCount.value = getSelectedCount()
        } else {
            unSelectAll()
        }
    }

    fun unSelectAll() {
        val selectedItems = getSelectedItems()
        selectedItems.forEach { oldItem ->
            val newItem = oldItem
                .copy()
            newItem.selected = false
            updateDocumentItems(oldItem, newItem)
        }
        selectedItemCount.value = 0
    }

    fun getSelectedItems(): List<MediaOverviewModel> {
        val selectedItems = documentItems.value!!.filter { s -> s.selected }
        return selectedItems
    }

    private fun getSelectedCount(): Int {
        return getSelectedItems().size
    }

    fun saveSelectedDocuments() {
        val selectedItems = getSelectedItems()
        disableActionMode.value = true
        launch {
            try {
                // After the loop, result holds the text from the last item saved. It stays null if
                // no item had an attachment; for example, 3 such items give SaveFailed(3).
                var result: String? = null
                if (StorageUtil.canWriteToMediaStore()) {
                    for (item in selectedItems) {
                        val attachment = item.attachment
                        // Write access is checked again for each item, and items without an
                        // attachment are skipped.
                        if (!StorageUtil.canWriteToMediaStore() || attachment == null) continue
                        val saveObject = SaveAttachmentTask.Attachment(
                            attachment.dataUri!!, attachment.contentType,item.date,attachment.fileName
                        )
                        result = if (MediaStoreUtil.isSupportSdkMediaStore())
                            AttachmentUtil.saveAttachmentV29(getApplication(), saveObject)
                                .toString()
                        else AttachmentUtil.saveAttachment(
                            getApplication(),
                            saveObject
                        )
                            .toString()
                    }
                    if (result == null) {
                        eventResult.value = EventResult.SaveFailed(selectedItems.size)
                    } else {
                        eventResult.value = EventResult.SaveSucceed(result)
                    }
                } else {
                    eventResult.value = EventResult.SaveWriteFailed()
                }
            } catch (ex: Exception) {
                eventResult.value = EventResult.SaveFailed(selectedItems.size)
            }
        }
    }

    fun deleteSelectedDocuments(isLoading: MutableLiveData<Boolean>) {
        val selectedItems = getSelectedItems()
        disableActionMode.value = true
        launch {
            // The caller owns isLoading, and this coroutine sets it around the delete.
            isLoading.value = true
            for (item in selectedItems) {
                val attachment = item.attachment
                attachment?.let { attachment ->
                    deleteAttachment(attachment)
                }
            }
            // loadDocumentItems starts its own coroutine and returns at once. DeleteSucceed and
            // isLoading=false are therefore posted before the reloaded list arrives. The reload
            // also passes empty search text, which drops any active search filter.
            loadDocumentItems(address, locale, this@MediaOverviewDocumentViewModel.isSizeBased().value!!, "")
            eventResult.value = EventResult.DeleteSucceed()
            isLoading.value = false
        }
    }

    private suspend fun deleteAttachment(attachment: DatabaseAttachment) {
        // Each deletion runs on the IO dispatcher, and the caller's loop waits for it, so
        // attachments are deleted one at a time.
        withContext(Dispatchers.IO) {
            AttachmentUtil.deleteAttachment(getApplication(), attachment)
        }
    }
    /**
     * Follows the same steps as deleteSelectedDocuments but deletes nothing here; it only reloads
     * the list and reports DeleteSucceed.
     */
    fun reloadAfterRemoteDelete(isLoading: MutableLiveData<Boolean>) {
        disableActionMode.value = true
        launch {
            isLoading.value = true
            loadDocumentItems(address, locale, this@MediaOverviewDocumentViewModel.isSizeBased().value!!, "")
            eventResult.value = EventResult.DeleteSucceed()
            isLoading.value = false
        }
    }


}

/*
 * Keeps the audio attachments of one conversation as a list of MediaOverviewModel in LiveData and
 * tracks which of them the user has selected. loadAudioItems must run first: it stores address and
 * locale, which delete and reload reuse later, and fills the list from a cursor inside launch.
 * Selection changes never edit an item in place; they copy it, flip selected and swap the copy
 * into a new list, so observers get a fresh value. Save and delete work on the current selection,
 * set disableActionMode first, and report their outcome through eventResult.
 */
package org.velreno.securesms.v2.scenes.media_overview_audio

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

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

class MediaOverviewAudioViewModel(application: Application) : BaseViewModel(application) {

    private val _audioItems = MutableLiveData<List<MediaOverviewModel>>()
    val audioItems: LiveData<List<MediaOverviewModel>> get() = _audioItems
    val disableActionMode = MutableLiveData<Boolean>()
    val selectedItemCount = MutableLiveData<Int>(0)
    val eventResult = MutableLiveData<EventResult>()
    /**
     * Set only by loadAudioItems; deleteSelectedAudios and reloadAfterRemoteDelete read address,
     * locale and isSizeBased, so calling them before a load throws.
     */
    lateinit var address: Address
    lateinit var locale: Locale
    val isSizeBased = MutableLiveData<Boolean>()

    fun loadAudioItems(address: Address, locale: Locale, isSizeBased: Boolean) {
        this.address = address
        this.locale = locale

        launch {
            // The loader is built for the AUDIO type, with isSizeBased passed through unchanged.
            val loader = ThreadMediaCursorLoader(
                getApplication(),
                address,
                -1L,
                isSizeBased,
                "",
                ThreadMediaLoaderType.AUDIO
            )
            val cursor = loader.getCursor()
            val audios = mutableListOf<MediaOverviewModel>()
            // use closes the reader once every row has been copied into audios; the cursor itself
            // is closed separately after the results are published.
            ThreadMediaReader(getApplication(), locale, cursor).use { reader ->
                while (reader.next) {
                    audios += reader.current
                }
            }

            // The whole list is replaced, and isSizeBased is stored only after a load, so it stays
            // unset until the first load finishes.
            _audioItems.value = audios
            this@MediaOverviewAudioViewModel.isSizeBased.value = isSizeBased
            cursor.close()
        }
    }

    /**
     * Replaces the item that has old's messageId with new at the same position, keeping the order.
     * If no item matches, indexOf returns -1 and removeAt throws, so old must come from the
     * current list.
     */
    fun updateDocumentItems(old: MediaOverviewModel, new: MediaOverviewModel) {
        val list = _audioItems.value!!.toMutableList()

        val oldModel = list.find { it.messageId == old.messageId }
        val index = list.indexOf(oldModel)

        list.removeAt(index)
        list.add(index, new)

        _audioItems.value = list
    }

    /**
     * Toggles one item, looked up again by messageId in the current list. An id that is no longer
     * present is ignored. Example: with 2 of 3 items selected, toggling the third raises
     * selectedItemCount to 3.
     */
    fun selectItem(item: MediaOverviewModel) {
        val list = _audioItems.value!!

        val originalItem = list.find { it.messageId == item.messageId }

        originalItem?.let { i ->
            val newItem = i.copy()
            newItem.selected = !i.selected

            updateDocumentItems(i, newItem)
            selectedItemCount.value = countSelected()
        }
    }

    /**
     * Acts as a toggle. With 3 items and 1 selected, the 2 unselected ones are each passed to
     * selectItem and the count becomes 3. A second call finds 3 of 3 selected and clears them all.
     */
    fun selectAll() {
        val list = _audioItems.value!!
        if (list.size != countSelected()) {
            list.filter { !it.selected }.forEach {
                selectItem(it)
            }

            selectedItemCount.value = countSelected()
        } else {
            unSelectAll()
        }
    }

    /**
     * Each selected item is swapped for an unselected copy through updateDocumentItems; the count
     * is then reset to 0 directly.
     */
    fun unSelectAll() {
        getSelectedItems().forEach {
            val newItem = it.copy()
            newItem.selected = false

            updateDocumentItems(it, newItem)
        }

        selectedItemCount.value = 0
    }

    fun getSelectedItems(): List<MediaOverviewModel> {
        val list = _audioItems.value!!
        return list.filter { it.selected }
    }

    fun countSelected(): Int {
        return getSelectedItems().size
    }

    /**
     * The selection is captured before the coroutine starts. directory ends up as the location of
     * the last item saved. If nothing is saved, for example because no selected item has an
     * attachment, SaveFailed reports all selected items.
     */
    fun saveSelectedAudios() {
        val items = getSelectedItems()
        // Location of the last attachment that was saved
        var directory: String? = null

        disableActionMode.value = true
        launch {
            try {
                if (StorageUtil.canWriteToMediaStore()) {
                    items.forEach { item ->
                        if (StorageUtil.canWriteToMediaStore()) {
                            item.attachment?.let {
                                val attachment = SaveAttachmentTask.Attachment(
                                    it.dataUri!!,
                                    it.contentType,
                                    item.date,
                                    it.fileName
                                )

                                // Devices that support the newer MediaStore path use
                                // saveAttachmentV29; older ones use saveAttachment.
                                directory =
                                    if (MediaStoreUtil.isSupportSdkMediaStore()) AttachmentUtil.saveAttachmentV29(
                                        getApplication(),
                                        attachment
                                    ).toString()
                                    else AttachmentUtil.saveAttachment(
                                        getApplication(),
                                        attachment
                                    ).toString()
                            }
                        }
                    }

                    directory?.let {
                        eventResult.value = EventResult.SaveSucceed(it)
                    } ?: run {
                        eventResult.value = EventResult.SaveFailed(items.size)
                    }
                } else {
                    eventResult.value = EventResult.SaveWriteFailed()
                }
            } catch (e: Exception) {
                eventResult.value = EventResult.SaveFailed(items.size)
            }
        }
    }

    /**
     * Attachments are deleted one after another, each on the IO dispatcher, and then the list is
     * reloaded. loadAudioItems starts its own coroutine and returns at once, so DeleteSucceed and
     * loading=false are set before the reloaded list arrives.
     */
    fun deleteSelectedAudios(loading: MutableLiveData<Boolean>) {
        val items = getSelectedItems()
        disableActionMode.value = true

        viewModelScope.launch {
            loading.value = true

            items.forEach { item ->
                item.attachment?.let {
                    deleteAttachment(it)
                }
            }

            loadAudioItems(address, locale, isSizeBased.value!!)

            eventResult.value = EventResult.DeleteSucceed()
            loading.value = false
        }
    }

    suspend fun deleteAttachment(attachment: DatabaseAttachment) {
        withContext(Dispatchers.IO) {
            AttachmentUtil.deleteAttachment(getApplication(), attachment)
        }
    }

    /**
     * Same flow as deleteSelectedAudios but without local deletion; only the list is reloaded with
     * the stored address, locale and isSizeBased.
     */
    fun reloadAfterRemoteDelete(loading: MutableLiveData<Boolean>) {
        disableActionMode.value = true
        viewModelScope.launch {
            loading.value = true

            loadAudioItems(address, locale, isSizeBased.value!!)

            eventResult.value = EventResult.DeleteSucceed()
            loading.value = false
        }
    }
}

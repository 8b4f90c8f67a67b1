/*
 * Loads one thread's gallery media into a bucketed model published through LiveData, and lets the
 * screen toggle selection on it and save or delete the selected items. loadGalleryItems must run
 * first, because it stores the address, locale and size flag that later reloads reuse and it fills
 * _bucket, which the other methods read with !! and so throw on before a load publishes. Selection
 * changes flip flags on the stored item objects and then publish a fresh BucketedThreadMedia
 * through newInstance, so observers receive a new value. Save and delete work inside launch
 * coroutines, report outcomes through eventResult and set disableActionMode first.
 */
package org.velreno.securesms.v2.scenes.media_overview_gallery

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

class MediaOverviewGalleryViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Set only by loadGalleryItems; the delete and remote-delete reloads read these, so calling
     * them before a load throws UninitializedPropertyAccessException.
     */
    private lateinit var address: Address
    private lateinit var locale: Locale
    private var isSizeBased: Boolean = false

    private val _bucket = MutableLiveData<BucketedThreadMedia>()
    val bucket: LiveData<BucketedThreadMedia> = _bucket
    val disableActionMode = MutableLiveData<Boolean>()
    val selectedItemCount = MutableLiveData<Int>(0)
    val eventResult = MutableLiveData<EventResult?>()

    fun loadGalleryItems(address: Address, locale: Locale, isSizeBased: Boolean) {
        this.address = address
        this.locale = locale
        this.isSizeBased = isSizeBased
       launch {
           val loader = ThreadMediaCursorLoader(getApplication(),
               address,
               -1,
               isSizeBased,
               "",
               ThreadMediaLoaderType.GALLERY
           )
           // The cursor is drained completely into media before the bucket is published, and is
           // closed only after publishing.
           val cursor = loader.getCursor()
           val media = BucketedThreadMedia(getApplication(), locale, isSizeBased)
           ThreadMediaReader(getApplication(), locale, cursor).use { reader ->
               while (reader.next) {
                   val record = reader.current
                   media.add(record)
               }
           }
           _bucket.value = media
           cursor.close()
       }
    }

    /**
     * Replaces the entry with the same messageId at its original position; if no entry matches,
     * indexOf returns -1 and removeAt throws.
     */
    fun updateGalleryItems(item: MediaOverviewModel) {
        val list = _bucket.value!!.mediaItems.toMutableList()
        val current = list.find { it.messageId == item.messageId }
        val index = list.indexOf(current)
        list.removeAt(index)
        list.add(index, item)
        _bucket.value = _bucket.value!!.newInstance(list)
    }

    /**
     * The flag is flipped on the stored object itself, so updateGalleryItems puts that same object
     * back at its index and the visible change comes from publishing a new bucket instance.
     */
    fun selectItem(item: MediaOverviewModel) {
        val current = _bucket.value!!.mediaItems.find { it.messageId == item.messageId }
        if (current != null) {
            current.selected = !current.selected
            updateGalleryItems(current)
            selectedItemCount.value = countSelectedItems()
        }
    }

    /**
     * Acts as a toggle: with 5 of 5 selected it clears everything, with 3 of 5 it marks all 5. An
     * empty bucket gives 0 == 0 and so goes to unSelectAll.
     */
    fun selectAll() {
        val itemCount = _bucket.value!!.mediaItems.size
        val selectedCount = countSelectedItems()
        if (itemCount != selectedCount) {
            val list = _bucket.value!!.mediaItems.toList()
            list.forEach { it.selected = true }
            _bucket.value = _bucket.value!!.newInstance(list)
            selectedItemCount.value = countSelectedItems()
        }else {
            unSelectAll()
        }
    }

    fun unSelectAll() {
        val list = _bucket.value!!.mediaItems.toMutableList()
        list.forEach { it.selected = false }
        _bucket.value = _bucket.value!!.newInstance(list)
        selectedItemCount.value = 0
    }

    fun getSelectedItems(): List<MediaOverviewModel> {
        return _bucket.value!!.mediaItems.filter { it.selected }
    }

    private fun countSelectedItems(): Int {
        return getSelectedItems().size
    }

    /**
     * The selection is captured before launching, so selection changes made while saving do not
     * alter which items are saved.
     */
    fun saveSelectedGalleryItems() {
        val items = getSelectedItems()
        disableActionMode.value = true
        launch {
            try {

            // Write access is checked once up front, which yields SaveWriteFailed, and again for
            // each item inside the loop.
            if (StorageUtil.canWriteToMediaStore()) {
                // Keeps only the result of the last item that had an attachment; if no selected
                // item had one, it stays null and SaveFailed reports the full selection size, e.g.
                // 3.
                var fileUri: String? = null
                items.forEach {
                    val attachment = it.attachment
                    if (StorageUtil.canWriteToMediaStore() && attachment != null) {
                        val saveParam = SaveAttachmentTask.Attachment(
                            attachment.dataUri!!,
                            attachment.contentType,
                            it.date,
                            attachment.fileName
                        )
                        // The MediaStore-based saver is used when MediaStoreUtil reports SDK
                        // support, otherwise the older saver; either result is turned into a
                        // string.
                        fileUri =if (MediaStoreUtil.isSupportSdkMediaStore()) {
                            val result = AttachmentUtil.saveAttachmentV29(getApplication(), saveParam)
                            result.toString()
                        }else {
                            val result = AttachmentUtil.saveAttachment(getApplication(), saveParam)
                            result.toString()
                        }
                    }
                }
                if (fileUri == null){
                    eventResult.value = EventResult.SaveFailed(items.size)
                }else {
                    eventResult.value = EventResult.SaveSucceed(fileUri!!)
                }
            }else {
                eventResult.value = EventResult.SaveWriteFailed()
            }
            }catch (e :Exception){
                eventResult.value = EventResult.SaveFailed(items.size)
            }
        }
    }

    /**
     * Attachments are deleted one after another, each awaited on the IO dispatcher, before the
     * reload starts.
     */
    fun deleteSelectedGalleryItems(isLoading : MutableLiveData<Boolean>) {
        val items = getSelectedItems()
        disableActionMode.value = true
        launch {
            isLoading.value = true
            items.forEach {
                val attachment = it.attachment
                if (attachment != null) {
                    deleteAttachment(attachment)
                }
            }
            // loadGalleryItems starts its own coroutine and returns at once, so DeleteSucceed and
            // isLoading false are set before the reloaded bucket is published.
            loadGalleryItems(this@MediaOverviewGalleryViewModel.address, this@MediaOverviewGalleryViewModel.locale,
                this@MediaOverviewGalleryViewModel.isSizeBased
            )
            eventResult.value = EventResult.DeleteSucceed()
            isLoading.value = false
        }
    }


    /**
     * withContext suspends the caller until the blocking delete finishes on IO, which keeps the
     * deletions in sequence.
     */
    private suspend fun deleteAttachment(attachment: DatabaseAttachment){
        withContext(Dispatchers.IO){
        AttachmentUtil.deleteAttachment(getApplication(), attachment)
        }
    }

    /**
     * Performs the same reload and reports the same DeleteSucceed event as a local delete, but
     * deletes nothing itself, reusing the arguments stored by the last load.
     */
    fun reloadAfterRemoteDelete(isLoading: MutableLiveData<Boolean>) {
        disableActionMode.value = true
        launch {
            isLoading.value = true
            loadGalleryItems(this@MediaOverviewGalleryViewModel.address, this@MediaOverviewGalleryViewModel.locale,
                this@MediaOverviewGalleryViewModel.isSizeBased
            )
            eventResult.value = EventResult.DeleteSucceed()
            isLoading.value = false
        }
    }
}

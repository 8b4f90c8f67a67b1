/*
 * Loads the link-preview messages of one conversation address from a database cursor into a list
 * of MediaOverviewLinkModel, publishes it through LiveData, and handles selection, deletion and
 * forwarding of those items. loadLinkItems must run first, since it stores the address and locale
 * that deleteSelectedLinks and reloadAfterRemoteDelete reuse to reload. Each selection change
 * swaps items for copies in a new list, so observers get a fresh list value, and selectedItemCount
 * is then refreshed. Deletion runs on the IO dispatcher, then reloads with an empty search text
 * and posts a success event.
 */
package org.velreno.securesms.v2.scenes.media_overview_link

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.ForwardObject
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.model.MmsMessageRecord
import org.velreno.securesms.linkPreview.LinkPreview
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.dal.ThreadMediaCursorLoader
import org.velreno.securesms.v2.dal.ThreadMediaLoaderType
import org.velreno.securesms.v2.scenes.media_overview.EventResult
import java.util.Locale

class MediaOverviewLinkViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Starts as an empty list, so the non-null assertions in the selection methods do not throw
     * before the first load.
     */
    private val _linkItems: MutableLiveData<List<MediaOverviewLinkModel>> = MutableLiveData(mutableListOf())
    val linkItems: LiveData<List<MediaOverviewLinkModel>> get() = _linkItems
    /**
     * Set only by loadLinkItems; calling the delete or reload methods before any load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var address: Address
    lateinit var locale: Locale
    val disableActionMode: MutableLiveData<Boolean> = MutableLiveData()
    val selectedItemCount: MutableLiveData<Int> = MutableLiveData(0)
    val eventResult: MutableLiveData<EventResult> = MutableLiveData()


    fun loadLinkItems(address: Address, locale: Locale,searchText: String) {
        this@MediaOverviewLinkViewModel.address = address
        this@MediaOverviewLinkViewModel.locale = locale
        launch {
            // The cursor holds only LINK-type rows for this address, filtered by searchText.
            val cursor = ThreadMediaCursorLoader(getApplication(), address, -1, false,searchText, ThreadMediaLoaderType.LINK).getCursor()
            val linkItems = mutableListOf<MediaOverviewLinkModel>()

            while (cursor.moveToNext()) {
                val messageRecord = DatabaseFactory.getMmsSmsDatabase(getApplication()).readerFor(cursor).current
                // Every row is cast to MmsMessageRecord; a message with no thumbnail slide gives a
                // null attachment.
                val slide = (messageRecord as MmsMessageRecord).slideDeck.thumbnailSlide?.asAttachment()
                // Only the first link preview of each message feeds the model.
                val linkPreview = messageRecord.linkPreviews[0] as LinkPreview
                // The label is built from the server timestamp after the stored server time
                // difference is applied.
                val date = DateUtils.getRelativeDate(
                    getApplication(),
                    locale,
                    DateUtils.getCalculatedServerTimestampWithServerDiff(getApplication(), messageRecord.serverTimestamp)
                )

                linkItems.add(
                    MediaOverviewLinkModel(
                        messageId = messageRecord.id, attachment = slide,
                        recipient = messageRecord.recipient, url = (messageRecord.linkPreviews[0] as LinkPreview).url,
                        title = linkPreview.title,
                        description = linkPreview.description,
                        site = linkPreview.siteName,
                        outgoing = messageRecord.isOutgoing,
                        isLinkPreview = messageRecord.isLinkPreview,
                        serverTimestamp = messageRecord.serverTimestamp,
                        relativeDate = date,
                        isForward = messageRecord.isForward ,
                        forwardOwner = messageRecord.forwardOwner,
                        date = messageRecord.serverTimestamp,
                    )
                )
            }
            // The whole list is published once, after the loop, and the cursor is closed after
            // that.
            _linkItems.value = linkItems
            cursor.close()
        }
    }

    fun getSelectedItems() = _linkItems.value!!.filter { stickerPackModel -> stickerPackModel.selected }
    private fun selectedCount() = getSelectedItems().size

    /**
     * Matches by messageId, not by equality, and puts the new item at the same index, so the order
     * is kept. If no item has that id, indexOf returns -1 and removeAt throws.
     */
    fun updateLinkItems( oldItem : MediaOverviewLinkModel ,  linkItem: MediaOverviewLinkModel) {
        val linkItems = _linkItems.value!!.toMutableList()
        val index = linkItems.indexOf(linkItems.firstOrNull { it.messageId == oldItem.messageId })
        linkItems.removeAt(index)
        linkItems.add(index, linkItem)
        _linkItems.value = linkItems
    }

    fun selectItem(model: MediaOverviewLinkModel) {
        val existing = _linkItems.value!!.firstOrNull { it.messageId == model.messageId }
        existing?.let {
            // The copy is toggled, not the stored instance: an item with selected false is
            // replaced by a copy with selected true.
            val modelCopy = existing.copy().apply { selected = !selected }
            updateLinkItems(existing,  modelCopy)
            selectedItemCount.value = selectedCount()
        }
    }

    fun selectAll() {
        val linkItems = _linkItems.value!!
        // With 3 items and 1 selected, the 2 unselected ones are selected. With all 3 selected,
        // all are cleared. An empty list gives 0 == 0, so unSelectAll runs.
        if (selectedCount() != linkItems.size) {
            // The filter works on the list as it was before the updates; selectItem finds each
            // current item by messageId and toggles it once.
            linkItems.filter { !it.selected }.forEach { selectItem(it) }
            selectedItemCount.value = selectedCount()
        } else {
            unSelectAll()
        }
    }

    fun unSelectAll() {
        getSelectedItems().forEach {
            val modelCopy = it.copy().apply { selected = false }
            updateLinkItems(it, modelCopy)
        }
        // The count is set to 0 directly, not recounted.
        selectedItemCount.value = 0
    }

    fun deleteSelectedLinks(loading: MutableLiveData<Boolean>) {
        // The selection is captured before the coroutine starts, so later selection changes do not
        // alter which messages are deleted.
        val selectedItems  =getSelectedItems()
        disableActionMode.value = true
        launch {
            loading.value = true
            // Messages are deleted one at a time, each on the IO dispatcher; the Boolean results
            // are ignored.
            for (item in selectedItems) {
                deleteLinkModelItem(item)
            }

            // The empty search text drops any earlier filter. loadLinkItems starts its own
            // coroutine and returns at once, so the event and loading=false follow right after the
            // reload starts.
            loadLinkItems(address,locale,"")
            eventResult.value = EventResult.DeleteSucceed()

            loading.value = false
        }
    }

    /**
     * Follows the same reload and event path as deleteSelectedLinks but deletes nothing locally.
     */
    fun reloadAfterRemoteDelete(loading: MutableLiveData<Boolean>) {
        disableActionMode.value = true
        launch {
            loading.value = true

            loadLinkItems(address,locale,"")
            eventResult.value = EventResult.DeleteSucceed()

            loading.value = false
        }
    }

    /**
     * Returns the Boolean from the MMS database delete, run on the IO dispatcher.
     */
    suspend fun deleteLinkModelItem(item: MediaOverviewLinkModel): Boolean {
        return withContext(Dispatchers.IO) {
            DatabaseFactory.getMmsDatabase(getApplication()).delete(item.messageId)
        }
    }

    fun forwardSelectedLinks(selectedItems: List<MediaOverviewLinkModel>): ArrayList<ForwardObject> {
        val forwards = arrayListOf<ForwardObject>()

        for (item in selectedItems) {
            var forwardOwnerToSend = item.forwardOwner
            val forwardOwner = getForwardOwner(item)

            // When getForwardOwner gives a non-empty value, that value is sent.
            // Otherwise the item's own forwardOwner is sent.
            if (TextUtils.isEmpty(forwardOwner)) {
                 forwardOwnerToSend = item.forwardOwner
            } else if (!TextUtils.isEmpty(forwardOwner)) {
                forwardOwnerToSend = forwardOwner
            }

            // One ForwardObject per item, in input order.
            forwards.add(ForwardObject(item.messageId, forwardOwnerToSend, true,item.isLinkPreview))
        }

        return forwards
    }


    /**
     * Chooses the owner by priority: a forwarded item with a non-empty forwardOwner gives that
     * owner; otherwise an outgoing item gives the local number; otherwise the recipient's
     * serialized address.
     */
    fun getForwardOwner(mediaOverviewLinkModel: MediaOverviewLinkModel): String {
        val application = getApplication<Application>()
        if (mediaOverviewLinkModel.isForward && !TextUtils.isEmpty(mediaOverviewLinkModel.forwardOwner)) {
            return mediaOverviewLinkModel.forwardOwner!!
        } else if (mediaOverviewLinkModel.outgoing) {
            return TextSecurePreferences.getLocalNumber(application)!!
        } else {
            return mediaOverviewLinkModel.recipient.address.serialize()!!
        }
    }

}

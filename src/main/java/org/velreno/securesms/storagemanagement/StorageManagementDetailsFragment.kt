/*
 * Shows how many messages of each type one conversation holds and how much space they use, and
 * lets the user delete chosen types or the whole thread. onCreateView copies the thread, recipient
 * and group flag from the activity-scoped StorageManagementViewModel and binds views and
 * listeners. onViewCreated then loads counts and sizes on an IO coroutine and writes them to the
 * views on the main thread. The delete button's tag switches between a browse state (0) and a
 * selection state (1). Deletion queues DeleteChatJob work, and DeleteChatEvent posts on EventBus
 * drive a progress dialog until the fragment pops itself off the back stack.
 */
package org.velreno.securesms.storagemanagement

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.google.protobuf.ByteString

import java.io.IOException
import java.util.HashSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.msb.vatan.R
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.DeleteChatJob
import org.velreno.securesms.mms.MmsException
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.whispersystems.signalservice.internal.push.SignalServiceProtos

/**
 * The fields below are shared by the IO loading coroutine, the checkbox and button listeners, and
 * the EventBus handler. They hold no state beyond this fragment instance.
 */
class StorageManagementDetailsFragment: Fragment() {

    /**
     * Fragment-scoped model that performs the leave-group step and reports failures back through
     * returnMessageToView.
     */
    private val viewModel by viewModels<StorageManagementDetailsViewModel>()
    /**
     * threadId, recipient and isGroupConversation are copied once in initializeThreadInfo, before
     * any query or job reads them.
     */
    private var threadId: Long = 0
    private var recipient: Recipient? = null
    private var isGroupConversation: Boolean = false
    private var supportActionBar: ActionBar? = null

    /**
     * Per-type counts are written by loadStorageDetails on the IO dispatcher and read by the
     * listeners on the main thread. A zero count makes setCheckBoxesIfCountNotNull disable that
     * type's checkbox.
     */
    internal var textCount: Int = 0
    internal var locationCount: Int = 0
    internal var imageCount: Int = 0
    internal var videoCount: Int = 0
    internal var audioCount: Int = 0
    internal var contactCount: Int = 0
    internal var documentCount: Int = 0

    /**
     * Sum of the seven counts. Comparing it with selectedMessageCount decides whether a group
     * conversation has everything selected, which routes deletion through the leave-group prompt.
     */
    internal var totalMessageCount: Long = 0
    /**
     * Running sum of the counts of checked types, kept by CheckBoxCheckedListener. It is
     * overwritten with the full total when selection mode starts.
     */
    private var selectedMessageCount: Int = 0

    /**
     * Per-type sizes, formatted with Util.getPrettyFileSize. Only image, video, audio, document
     * and the total have labels; text, contact and location sizes reach the screen only through
     * the total and the selection sums.
     */
    private var textSize: Long = 0
    internal var videoSize: Long = 0
    internal var audioSize: Long = 0
    internal var imageSize: Long = 0
    private var contactSize: Long = 0
    private var locationSize: Long = 0
    internal var documentSize: Long = 0

    /**
     * Running size of the checked types. It is shown in the button label and the confirm dialog,
     * and is passed to reduceFromConversationList.
     */
    private var selectedMessageSize: Long = 0
    internal var totalMessagesSizes: Long = 0

    /**
     * Tokens stored in checkedList. deleteSelectedMessageTypes maps every token except TEXT to the
     * same type string used by the count and size queries; TEXT gets its own job.
     */
    private val TEXT = "text"
    private val IMAGE = "image"
    private val VIDEO = "video"
    private val AUDIO = "audio"
    private val LOCATION = "location"
    private val DOCUMENT = "document"
    private val CONTACT = "contact"

    /**
     * Shared with the activity's other screens. It supplies the selected thread and receives the
     * reduce, delete and refresh calls, so the conversation list reflects deletions.
     */
    private val storageManagementViewModel by activityViewModels<StorageManagementViewModel>()
    internal lateinit var textMessagesCount: TextView
    internal lateinit var locationMessagesCount: TextView
    internal lateinit var imageMessagesCount: TextView
    internal lateinit var videoMessagesCount: TextView
    internal lateinit var audioMessagesCount: TextView
    internal lateinit var contactMessagesCount: TextView
    internal lateinit var documentMessagesCount: TextView
    internal lateinit var totalMessagesCounts: TextView
    internal lateinit var imageMessagesSize: TextView
    internal lateinit var videoMessagesSize: TextView
    internal lateinit var audioMessagesSize: TextView
    internal lateinit var documentMessagesSize: TextView
    internal lateinit var totalMessagesSize: TextView
    /**
     * The button's tag doubles as a mode flag: 0 while browsing, 1 once the checkboxes are shown.
     * The back handler and the click listener both cast it to Int.
     */
    private lateinit var deleteMessagesButton: Button

    private lateinit var textCheckBox: CheckBox
    private lateinit var locationCheckBox: CheckBox
    private lateinit var imageCheckBox: CheckBox
    private lateinit var videoCheckBox: CheckBox
    private lateinit var audioCheckBox: CheckBox
    private lateinit var documentCheckBox: CheckBox
    private lateinit var contactCheckBox: CheckBox
    /**
     * Mirrors whether every enabled type box is checked. When it is checked,
     * deleteSelectedMessageTypes deletes the whole thread instead of individual types.
     */
    private lateinit var totalCheckBox: CheckBox

    /**
     * Registered with viewLifecycleOwner, so it detaches with the view. The home button also calls
     * it directly.
     */
    private lateinit var backPressCallback:OnBackPressedCallback

    /**
     * The listener adds a token on check and removes it on uncheck. An empty list greys out the
     * delete button and makes it unclickable.
     */
    private val checkedList = ArrayList<String>()
    /**
     * A new dialog is created by showInformationDeletedSize before each delete or leave. onEvent
     * updates it from the EventBus thread.
     */
    private var deleteInformationProgress: ProgressDialog?= null


    /**
     * Runs after onCreateView, so threadId and the views are ready before loadStorageDetails
     * starts. selectedRecipient!! throws if the activity model holds no selection.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar
        supportActionBar?.title = storageManagementViewModel.selectedRecipient!!.toShortString()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadStorageDetails()
        initBackPressCallback()
    }
    /**
     * Two-step back. In selection mode it hides and unchecks all boxes and returns the button to
     * state 0. Otherwise it removes itself, restores the storage title and pops this fragment.
     */
    private fun initBackPressCallback() {
        backPressCallback = object : OnBackPressedCallback (true){
            override fun handleOnBackPressed() {
                // Tag 1 means the selection mode is active; leave it instead of closing the screen
                if(deleteMessagesButton.tag as Int==1) {
                    // Unchecking fires CheckBoxCheckedListener for each box that was checked,
                    // which empties checkedList and rewrites the button in the grey delete style.
                    // That is why the label, colour, icon and tag are set only after this call.
                    setAllCheckBoxesVisibilities(false,true)
                    deleteMessagesButton.text = getText(R.string.StorageManagementDetailsActivity_manage_messages)
                    deleteMessagesButton.setTextColor(ContextCompat.getColor(requireContext(),R.color.signal_primary))
                    deleteMessagesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings_blue_24dp,0,0,0)
                    deleteMessagesButton.tag=0
                    deleteMessagesButton.isClickable = true
                }
                else {
                    // Removed before popping, so later back presses reach the screen below rather
                    // than this handler.
                    remove()
                    supportActionBar?.setTitle(R.string.preferences__storage)
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    requireActivity().supportFragmentManager.popBackStack()
                }


            }

        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,backPressCallback)
    }

    /**
     * The order matters. Thread info must come before anything that reads threadId, and views must
     * be bound before listeners. initializeListeners also sets tag 0, which later code casts to
     * Int.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.storage_management_details_activity,container,false)

        initializeThreadInfo()
        initializeViews(rootView)
        initializeListeners()
        // Observes with the view lifecycle, so toasts stop once the view is destroyed.
        observeAllLiveData()

        return rootView
    }

    /**
     * Paired with the same guarded registration in onResume. The fragment stays subscribed while
     * stopped, so deletion progress still arrives; only onDestroy unregisters.
     */
    override fun onStart() {
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        super.onStart()
    }

    /**
     * After this, onEvent is no longer called for this instance.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Text, location and contact have count views but no size views. Their sizes appear only in
     * the total.
     */
    private fun initializeViews(rootView:View) {
        textMessagesCount = rootView.findViewById(R.id.text_messages_count)
        locationMessagesCount = rootView.findViewById(R.id.location_messages_count)
        imageMessagesCount = rootView.findViewById(R.id.image_messages_count)
        audioMessagesCount = rootView.findViewById(R.id.audio_messages_count)
        videoMessagesCount = rootView.findViewById(R.id.video_messages_count)
        documentMessagesCount = rootView.findViewById(R.id.document_messages_count)
        contactMessagesCount = rootView.findViewById(R.id.contact_messages_count)
        totalMessagesCounts = rootView.findViewById(R.id.total_messages_count)
        imageMessagesSize = rootView.findViewById(R.id.image_messages_size)
        audioMessagesSize = rootView.findViewById(R.id.audio_messages_size)
        videoMessagesSize = rootView.findViewById(R.id.video_messages_size)
        documentMessagesSize = rootView.findViewById(R.id.document_messages_size)
        totalMessagesSize = rootView.findViewById(R.id.total_messages_size)
        deleteMessagesButton = rootView.findViewById(R.id.delete_selected_messages_button)
        textCheckBox = rootView.findViewById(R.id.text_messages_checkbox)
        locationCheckBox = rootView.findViewById(R.id.location_messages_checkbox)
        imageCheckBox = rootView.findViewById(R.id.image_messages_checkbox)
        audioCheckBox = rootView.findViewById(R.id.audio_messages_checkbox)
        videoCheckBox = rootView.findViewById(R.id.video_messages_checkbox)
        documentCheckBox = rootView.findViewById(R.id.document_messages_checkbox)
        contactCheckBox = rootView.findViewById(R.id.contact_messages_checkbox)
        totalCheckBox = rootView.findViewById(R.id.total_messages_checkbox)
    }

    /**
     * Every checkbox gets its own listener instance, but all of them change the same fragment
     * fields.
     */
    private fun initializeListeners() {
        textCheckBox.setOnCheckedChangeListener(CheckBoxCheckedListener())
        locationCheckBox.setOnCheckedChangeListener(CheckBoxCheckedListener())
        imageCheckBox.setOnCheckedChangeListener(CheckBoxCheckedListener())
        audioCheckBox.setOnCheckedChangeListener(CheckBoxCheckedListener())
        videoCheckBox.setOnCheckedChangeListener(CheckBoxCheckedListener())
        documentCheckBox.setOnCheckedChangeListener(CheckBoxCheckedListener())
        contactCheckBox.setOnCheckedChangeListener(CheckBoxCheckedListener())
        totalCheckBox.setOnCheckedChangeListener(CheckBoxCheckedListener())
        deleteMessagesButton.setOnClickListener(DeleteContentClickListener())
        deleteMessagesButton.tag = 0
    }
    
    /**
     * Only the "LEAVE_PUSH_FAILED_MESSAGE" value produces a toast; any other value is ignored.
     */
    private fun observeAllLiveData() {
        viewModel.returnMessageToView.observe(viewLifecycleOwner){ returnMessage ->
            when(returnMessage){
                "LEAVE_PUSH_FAILED_MESSAGE" -> Toast.makeText(requireContext(),R.string.ConversationActivity_error_leaving_group, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Every query, job and list update in this fragment uses the threadId read here.
     */
    private fun initializeThreadInfo() {
        threadId = storageManagementViewModel.getSelectedThread()
        recipient = storageManagementViewModel.selectedRecipient
        isGroupConversation = storageManagementViewModel.isGroupRecipient
    }

    /**
     * The queries run on Dispatchers.IO in the view lifecycle scope, so the work is cancelled with
     * the view. Each count is the direct count plus the quoted count. For example, 5 texts, 2
     * images and a quote list of [1,1,0,0,0,0,0] give text 6, image 3 and a total of 9 when the
     * other types are zero.
     */
    private fun loadStorageDetails() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val mmsSmsDatabase = DatabaseFactory.getMmsSmsDatabase(requireContext())
            textCount = mmsSmsDatabase.getTextMessageCount(threadId)
            locationCount = mmsSmsDatabase.getMessageCountInThreadForType(threadId,"location")
            imageCount = mmsSmsDatabase.getMessageCountInThreadForType(threadId,"image/*")
            videoCount = mmsSmsDatabase.getMessageCountInThreadForType(threadId,"video/*")
            audioCount = mmsSmsDatabase.getMessageCountInThreadForType(threadId,"audio/*")
            documentCount = mmsSmsDatabase.getMessageCountInThreadForType(threadId,"application/unknown")
            contactCount = mmsSmsDatabase.getMessageCountInThreadForType(threadId,"contact")
            // Quoted messages: text, image, video, audio, location, contact, document
            var quoteList = mmsSmsDatabase.getQuoteMessageCountInThreadForType(threadId,"quote")
            // A non-empty list is indexed 0 through 6, so it must hold at least seven entries. An
            // empty list leaves the direct counts unchanged.
            if(!quoteList.isEmpty()) {
                textCount += quoteList[0]
                imageCount += quoteList[1]
                videoCount += quoteList[2]
                audioCount += quoteList[3]
                locationCount += quoteList[4]
                contactCount += quoteList[5]
                documentCount += quoteList[6]
            }
            totalMessageCount = (textCount + locationCount + imageCount + videoCount + audioCount + documentCount + contactCount).toLong()
            imageSize = mmsSmsDatabase.getMessageSizeInThreadForType(threadId,"image/*")
            videoSize = mmsSmsDatabase.getMessageSizeInThreadForType(threadId,"video/*")
            audioSize = mmsSmsDatabase.getMessageSizeInThreadForType(threadId,"audio/*")
            documentSize = mmsSmsDatabase.getMessageSizeInThreadForType(threadId,"application/unknown")
            contactSize = mmsSmsDatabase.getMessageSizeInThreadForType(threadId,"contact")
            locationSize = mmsSmsDatabase.getMessageSizeInThreadForType(threadId,"location")
            // Quoted message sizes: text, image, video, audio, document, contact, location
            var quoteSizeList = mmsSmsDatabase.getQuoteMessageSizeInThreadForType(threadId)
            // The list has the same seven-entry shape as the count list, applied in the order
            // given in the comment above.
            if(!quoteSizeList.isEmpty()) {
                textSize += quoteSizeList[0]
                imageSize += quoteSizeList[1]
                videoSize += quoteSizeList[2]
                audioSize += quoteSizeList[3]
                documentSize += quoteSizeList[4]
                contactSize += quoteSizeList[5]
                locationSize += quoteSizeList[6]
            }
            // Includes text, contact and location sizes, which have no label of their own.
            totalMessagesSizes = textSize+imageSize+videoSize+audioSize+documentSize+contactSize+locationSize
            // A child of the same scope, so the view writes happen on the main thread and are
            // skipped if the view is gone.
            launch(Dispatchers.Main) {
                textMessagesCount.text = textCount.toString()
                locationMessagesCount.text = locationCount.toString()
                imageMessagesCount.text = imageCount.toString()
                videoMessagesCount.text = videoCount.toString()
                audioMessagesCount.text = audioCount.toString()
                documentMessagesCount.text = documentCount.toString()
                contactMessagesCount.text = contactCount.toString()
                totalMessagesCounts.text = totalMessageCount.toString()
                imageMessagesSize.text = Util.getPrettyFileSize(imageSize)
                videoMessagesSize.text = Util.getPrettyFileSize(videoSize)
                audioMessagesSize.text = Util.getPrettyFileSize(audioSize)
                documentMessagesSize.text = Util.getPrettyFileSize(documentSize)
                totalMessagesSize.text = Util.getPrettyFileSize(totalMessagesSizes)
            }
        }
    }

    /**
     * The up button runs the same two-step back logic before the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home)
            backPressCallback.handleOnBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Registration is kept until onDestroy. This registers it if needed, and the check prevents
     * EventBus from rejecting a double registration after onStart.
     */
    override fun onResume() {
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        super.onResume()
    }

    /**
     * Offered when a group's every message is selected. Yes shows progress and asks the fragment
     * model to leave, passing whether the local user is the only admin. No still deletes, with
     * leaveProcess true: if the total box is checked, the whole-thread job runs and the list entry
     * is reduced rather than removed.
     */
    @SuppressLint("StaticFieldLeak")
    private fun handleLeavePushGroup(hasFavorite:Boolean) {
        if (recipient == null) {
            Toast.makeText(requireContext(), getString(R.string.ConversationActivity_invalid_recipient),
                    Toast.LENGTH_LONG).show()
            return
        }
        // isChannel changes only the prompt text.
        val isChannel = recipient!!.isChannel();

        val builder = AlertDialog.Builder(requireContext())
        builder.setIconAttribute(R.attr.dialog_info_icon)
        builder.setCancelable(true)
        builder.setTitle(requireContext().getString(R.string.ConversationActivity_leave_group))
        if(isChannel)
            builder.setMessage(requireContext().getString(R.string.StorageManagementDetailsActivity_whould_you_like_to_quit_from_channel))
        else
            builder.setMessage(requireContext().getString(R.string.StorageManagementDetailsActivity_whould_you_like_to_quit_from_group))
        builder.setPositiveButton(requireContext().getString(R.string.yes)) { dialog, w ->
            showInformationDeletedSize()
            viewModel.leavePushGroup(recipient!!, threadId,isLastGroupAdmin(),storageManagementViewModel)
        }
        builder.setNegativeButton(requireContext().getString(R.string.no)){ dialog,w ->
            deleteSelectedMessageTypes(true,hasFavorite)
        }

        builder.show()
    }
    /**
     * With favorites present, the dialog's answer becomes the hasFavorite flag forwarded to
     * DeleteChatJob: Yes is true, No is false. Without favorites the flag is true. A group with
     * everything selected, for example 40 of 40, goes to the leave prompt; any other case deletes
     * directly.
     */
    private fun handleDeleteMessages(hasFavorite:Boolean) {
        if(hasFavorite) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(requireActivity().getString(R.string.ConversationListActivity_permission_approval_do_not_delete_favorite))
            builder.setIconAttribute(R.attr.dialog_info_icon)
            builder.setCancelable(true)
            builder.setPositiveButton(R.string.yes){dialog,w ->
                if(isGroupConversation && selectedMessageCount.toLong()==totalMessageCount)
                    handleLeavePushGroup(true)
                else
                    deleteSelectedMessageTypes(false,true)
            }
            builder.setNegativeButton(requireContext().getString(R.string.no)){ dialog,w ->
                if(isGroupConversation && selectedMessageCount.toLong()==totalMessageCount)
                    handleLeavePushGroup(false)
                else
                    deleteSelectedMessageTypes(false,false)
            }
            builder.show()
        }
        else {
            if(isGroupConversation && selectedMessageCount.toLong()==totalMessageCount) {
                handleLeavePushGroup(true)
            }
            else {
                deleteSelectedMessageTypes(false,true)
            }
        }
    }
    /**
     * Returns true only when the local number is in the admin list and that list has exactly one
     * entry. It returns false for non-groups and for a missing group record. The read is
     * synchronous on the calling thread.
     */
    private fun isLastGroupAdmin() :Boolean{
        if(!isGroupConversation)
            return false
        val groupId = recipient!!.address.toGroupString()
        val groupDatabase = DatabaseFactory.getGroupDatabase(requireContext())
        val record = groupDatabase.getGroup(groupId)
        if (record.isPresent()) {
            val admins = record.get().admins
            val localAddress = Address.fromSerialized(TextSecurePreferences.getLocalNumber(requireContext()))
            if (admins.contains(localAddress) && admins.size == 1) {
                return true
            }
        }
        return false
    }
    /**
     * Disabled boxes, whose type has zero messages, are ignored. If only text and image have
     * messages and both are checked, this returns true even though the other five boxes are
     * unchecked.
     */
    private fun areAllChecked():Boolean {
        if((!textCheckBox.isChecked && textCheckBox.isEnabled) ||
                (!locationCheckBox.isChecked &&  locationCheckBox.isEnabled) ||
                (!imageCheckBox.isChecked && imageCheckBox.isEnabled) ||
                (!videoCheckBox.isChecked && videoCheckBox.isEnabled) ||
                (!audioCheckBox.isChecked && audioCheckBox.isEnabled) ||
                (!documentCheckBox.isChecked && documentCheckBox.isEnabled) ||
                (!contactCheckBox.isChecked && contactCheckBox.isEnabled))
            return false

        return true
    }
    /**
     * Checking the total pushes a check to every non-empty type. Unchecking clears them only if
     * all are still checked. When the user unchecks image, the listener drops the total box, which
     * calls this with false; areAllChecked is then false, so the other boxes stay checked.
     */
    private fun setTotalCheck(isChecked:Boolean) {
        totalCheckBox.isChecked = isChecked
        if(isChecked || areAllChecked()) {
            setCheckBoxesIfCountNotNull(isChecked)
        }
    }
    /**
     * Each box is passed to visible. With updateChecked, each box is also set to the same state,
     * which fires the listeners.
     */
    private fun setAllCheckBoxesVisibilities(isVisible:Boolean,updateChecked:Boolean) {
        visible(textCheckBox,isVisible)
        visible(locationCheckBox,isVisible)
        visible(imageCheckBox,isVisible)
        visible(videoCheckBox,isVisible)
        visible(audioCheckBox,isVisible)
        visible(documentCheckBox,isVisible)
        visible(contactCheckBox,isVisible)
        visible(totalCheckBox,isVisible)

        if(updateChecked) {
            textCheckBox.isChecked = isVisible
            locationCheckBox.isChecked = isVisible
            imageCheckBox.isChecked = isVisible
            videoCheckBox.isChecked = isVisible
            audioCheckBox.isChecked = isVisible
            documentCheckBox.isChecked = isVisible
            contactCheckBox.isChecked = isVisible
            totalCheckBox.isChecked = isVisible
        }
    }
    /**
     * The progress dialog appears first. With the total box checked, one job covers the whole
     * thread and the list entry is either reduced, when leaving was declined, or removed.
     * Otherwise it may insert an update message, queues a text job if text is selected, queues a
     * job for the other selected types, and reduces the list entry.
     */
    @SuppressLint("StaticFieldLeak")
    private fun deleteSelectedMessageTypes(leaveProcess:Boolean,hasFavorite: Boolean) {
        showInformationDeletedSize()

        if(totalCheckBox.isChecked) {
            val deleteJobList: MutableSet<Long> = HashSet()
            deleteJobList.add(threadId)
            // Queued through the application JobManager and run later. onEvent tracks it through
            // DeleteChatJob.DeleteChatEvent.
            ApplicationDependencies.getJobManager().add(DeleteChatJob(
                    deleteJobList,
                    hasFavorite,
                    0,
                    HashSet<String>(),
                    false,
                    HashSet<Address>(),
                    ""
            ))
            if(leaveProcess){
                storageManagementViewModel.reduceFromConversationList(threadId,selectedMessageSize)
            }
            else {
                storageManagementViewModel.deleteFromConversationList(threadId)
            }
            return
        }

        // leaveProcess is true only when the user declined to leave a group. An outgoing group
        // update record is then added to the thread before the type jobs are queued.
        if(leaveProcess)
            insertUpdateMessageToThread()

        if(checkedList.contains(TEXT)) {
            val deleteJobList: MutableSet<Long> = HashSet()
            deleteJobList.add(threadId)
            ApplicationDependencies.getJobManager().add(DeleteChatJob(
                    deleteJobList,
                    hasFavorite,
                    3,
                    HashSet<String>(),
                    leaveProcess,
                    HashSet<Address>(),
                    ""
            ))
        }

        // Maps each checked token to the type string used in the count and size queries.
        val deleteMessageJobList: MutableSet<String> = HashSet()
        if(checkedList.contains(IMAGE))
            deleteMessageJobList.add("image/*")
        if(checkedList.contains(VIDEO))
            deleteMessageJobList.add("video/*")
        if(checkedList.contains(AUDIO))
            deleteMessageJobList.add("audio/*")
        if(checkedList.contains(LOCATION))
            deleteMessageJobList.add("location")
        if(checkedList.contains(DOCUMENT))
            deleteMessageJobList.add("application/unknown")
        if(checkedList.contains(CONTACT))
            deleteMessageJobList.add("contact")

        val deleteJobList:MutableSet<Long> = HashSet()
        deleteJobList.add(threadId)
        ApplicationDependencies.getJobManager().add(DeleteChatJob(
                deleteJobList,
                hasFavorite,
                2,
                deleteMessageJobList,
                false,
                HashSet<Address>(),
                ""
        ))

        // The list entry is reduced immediately by the selected size, without waiting for the jobs
        // to finish.
        storageManagementViewModel.reduceFromConversationList(threadId, selectedMessageSize)
    }
    /**
     * ASYNC mode delivers events on a background thread, so the dismissal and pop are posted to
     * the main thread. The percentage uses integer division: 3 of 8 gives 300/8 = 37.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: DeleteChatJob.DeleteChatEvent) {
        if(!isAdded || isDetached)
            return
        if(!event.finishProcess && (event.totalSize!=0))
            deleteInformationProgress?.progress = event.currentSize*100/event.totalSize
        // The process finishes when totalSize is 0, when progress reaches 100 (8 of 8 gives 100
        // even without finishProcess), or when finishProcess is set. Each such event refreshes the
        // activity model.
        if((event.totalSize==0) || (deleteInformationProgress?.progress == 100) || event.finishProcess) {
            if (deleteInformationProgress?.progress != 100)
                deleteInformationProgress?.progress = 100
            storageManagementViewModel.refreshForDeletion()
            // The fragment may detach between posting and running, so the check is repeated on the
            // main thread.
            Util.runOnMain(Runnable {
                if(!isAdded || isDetached)
                    return@Runnable
                // Dismissal and the pop wait until the fragment is resumed.
                lifecycleScope.launchWhenResumed {
                    deleteInformationProgress?.dismiss()
                    if(requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                        supportActionBar?.setTitle(R.string.preferences__storage)
                        supportActionBar?.setDisplayHomeAsUpEnabled(true)
                        (requireActivity() as AppCompatActivity).supportFragmentManager.popBackStack()
                    }
                }
            })
        }
    }
    /**
     * Each call creates a new horizontal, non-cancelable dialog at 0 of 100 and replaces the
     * earlier reference.
     */
    @SuppressLint("StaticFieldLeak")
    private fun showInformationDeletedSize() {
        deleteInformationProgress = ProgressDialog(requireContext())
        deleteInformationProgress?.setTitle(resources.getString(R.string.StorageManagementDetailsActivity_cleaning_thread))
        deleteInformationProgress?.setMessage(resources.getString(R.string.StorageManagementDetailsActivity_s_please_wait))
        deleteInformationProgress?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        deleteInformationProgress?.setCancelable(false)
        deleteInformationProgress?.setMax(100)
        deleteInformationProgress?.setProgress(0)
        deleteInformationProgress?.show()
    }
    /**
     * Builds a GroupContext of type UPDATE with the decoded group id, wraps it in an
     * OutgoingGroupMediaMessage, writes it to the outbox in this thread and marks it sent. An
     * IOException or MmsException is caught with no action, and the caller continues with
     * deletion.
     */
    private fun insertUpdateMessageToThread() {
        val groupId = (recipient!!.address).toGroupString()
        try {
            val updateData = SignalServiceProtos.GroupContext.newBuilder()
                    .setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupId)))
                    .setType(SignalServiceProtos.GroupContext.Type.UPDATE).build()
            val timestamp = System.currentTimeMillis()
            val outgoingMessage = OutgoingGroupMediaMessage(recipient!!, updateData, null, timestamp, 0, null, null)
            val infoMessageId = DatabaseFactory.getMmsDatabase(context).insertMessageOutbox(null,
                outgoingMessage, threadId, null)
            DatabaseFactory.getMmsDatabase(context).markAsSent(infoMessageId, true)

        } catch (ioe: IOException) {
        } catch (mmse: MmsException) {
        }
    }
    /**
     * Types with a zero count are disabled instead of set, and their checked state is left
     * unchanged. Each change on a non-empty box fires CheckBoxCheckedListener, which updates
     * checkedList and the selected sums.
     */
    fun setCheckBoxesIfCountNotNull(isChecked: Boolean) {

        if(textCount!=0)
            textCheckBox.isChecked = isChecked
        else textCheckBox.isEnabled=false


        if(locationCount!=0)
            locationCheckBox.isChecked = isChecked
        else locationCheckBox.isEnabled = false


        if(imageCount!=0)
            imageCheckBox.isChecked = isChecked
        else imageCheckBox.isEnabled = false


        if(videoCount!=0)
            videoCheckBox.isChecked = isChecked
        else videoCheckBox.isEnabled = false


        if(audioCount!=0)
            audioCheckBox.isChecked = isChecked
        else audioCheckBox.isEnabled = false


        if(documentCount!=0)
            documentCheckBox.isChecked = isChecked
        else documentCheckBox.isEnabled = false


        if(contactCount!=0)
            contactCheckBox.isChecked = isChecked
        else contactCheckBox.isEnabled = false

    }


    /**
     * Checking a type adds its token, count and size; unchecking reverses all three. For example,
     * checking image (2048 bytes) and then video (1024 bytes) from zero gives selectedMessageSize
     * 3072, which the label shows formatted.
     */
    inner class CheckBoxCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Changing the total box here re-enters this listener for the total box, but only when
            // its value actually changes.
            totalCheckBox.isChecked = areAllChecked()
            when(buttonView.id){
                R.id.text_messages_checkbox -> {
                    if(isChecked) {
                        checkedList.add(TEXT)
                        selectedMessageCount += textCount
                        selectedMessageSize += textSize
                    }
                    else {
                        checkedList.remove(TEXT)
                        selectedMessageCount -= textCount
                        selectedMessageSize -= textSize
                    }
                }
                R.id.location_messages_checkbox -> {
                    if(isChecked) {
                        checkedList.add(LOCATION)
                        selectedMessageCount += locationCount
                        selectedMessageSize += locationSize
                    }
                    else {
                        checkedList.remove(LOCATION)
                        selectedMessageCount -= locationCount
                        selectedMessageSize -= locationSize
                    }
                }
                R.id.image_messages_checkbox -> {
                    if(isChecked) {
                        checkedList.add(IMAGE)
                        selectedMessageCount += imageCount
                        selectedMessageSize += imageSize
                    }
                    else {
                        checkedList.remove(IMAGE)
                        selectedMessageCount -= imageCount
                        selectedMessageSize -= imageSize
                    }
                }
                R.id.audio_messages_checkbox -> {
                    if(isChecked) {
                        checkedList.add(AUDIO)
                        selectedMessageCount += audioCount
                        selectedMessageSize += audioSize
                    }
                    else {
                        checkedList.remove(AUDIO)
                        selectedMessageCount -= audioCount
                        selectedMessageSize -= audioSize
                    }
                }
                R.id.video_messages_checkbox -> {
                    if(isChecked) {
                        checkedList.add(VIDEO)
                        selectedMessageCount += videoCount
                        selectedMessageSize += videoSize
                    }
                    else {
                        checkedList.remove(VIDEO)
                        selectedMessageCount -= videoCount
                        selectedMessageSize -= videoSize
                    }
                }
                R.id.document_messages_checkbox -> {
                    if(isChecked) {
                        checkedList.add(DOCUMENT)
                        selectedMessageCount += documentCount
                        selectedMessageSize += documentSize
                    }else {
                        checkedList.remove(DOCUMENT)
                        selectedMessageCount -= documentCount
                        selectedMessageSize -= documentSize
                    }
                }
                R.id.contact_messages_checkbox -> {
                    if (isChecked) {
                        checkedList.add(CONTACT)
                        selectedMessageCount += contactCount
                        selectedMessageSize += contactSize
                    } else {
                        checkedList.remove(CONTACT)
                        selectedMessageCount -= contactCount
                        selectedMessageSize -= contactSize
                    }
                }
                R.id.total_messages_checkbox -> {
                    setTotalCheck(isChecked)
                }
            }

            // An empty selection greys out the button and makes it unclickable.
            if(checkedList.isEmpty()) {
                deleteMessagesButton.setTextColor(Color.GRAY)
                deleteMessagesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_gray_24dp,0,0,0)
                deleteMessagesButton.isClickable=false
            }
            else {
                deleteMessagesButton.setTextColor(Color.RED)
                deleteMessagesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_red_24dp,0,0,0)
                deleteMessagesButton.isClickable=true
            }
            // The label is rewritten on every change, including changes to the total box.
            deleteMessagesButton.text = String.format(getString(R.string.StorageManagementDetailsActivity_s_detele_messages), Util.getPrettyFileSize(selectedMessageSize))
        }

    }
    /**
     * The first click (tag 0) enters selection mode with every non-empty type checked. Any later
     * click asks to confirm deleting the current selection.
     */
    inner class DeleteContentClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Skips the click once the fragment is no longer attached to an activity.
            if(isAdded) {
                // Tag 0: first click enters selection mode; otherwise confirm deletion
                if (deleteMessagesButton.tag as Int == 0) {
                    setAllCheckBoxesVisibilities(true, false)
                    setCheckBoxesIfCountNotNull(true)

                    totalCheckBox.isChecked = true;
                    // Checking the boxes above already fired the listeners, which added to both
                    // sums. Assigning the full totals here overwrites whatever they accumulated,
                    // so the sums equal the totals, for example 9 messages.
                    selectedMessageCount =
                            (textCount + imageCount + videoCount + audioCount + documentCount + locationCount + contactCount)
                    selectedMessageSize =
                            (textSize + imageSize + videoSize + audioSize + documentSize + locationSize + contactSize)

                    deleteMessagesButton.text = String.format(getString(R.string.StorageManagementDetailsActivity_s_detele_messages), Util.getPrettyFileSize(selectedMessageSize))

                    deleteMessagesButton.setTextColor(Color.RED)
                    deleteMessagesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_red_24dp, 0, 0, 0)
                    deleteMessagesButton.isClickable = true
                    deleteMessagesButton.tag = 1
                } else {
                    // The favorite check runs once, synchronously, before the dialog opens, and
                    // the lambda captures the result.
                    val hasFavorite:Boolean = DatabaseFactory.getMmsSmsDatabase(requireContext()).hasFavorite(threadId)
                    val alertDialogBuilder = AlertDialog.Builder(requireContext())
                            .setTitle(requireActivity().getString(R.string.StorageManagementDetailsActivity_clear_messages))
                            .setMessage(String.format(requireActivity().getString(R.string.StorageManagementDetailsActivity_clear_s_d_messages), Util.getPrettyFileSize(selectedMessageSize), selectedMessageCount))
                            .setNegativeButton(requireActivity().getString(android.R.string.cancel), null)
                            .setPositiveButton(requireActivity().getString(R.string.StorageManagementDetailsActivity_clear)) { _, _ ->
                                handleDeleteMessages(hasFavorite)
                            }
                    alertDialogBuilder.show()
                }
            }
        }

    }

}

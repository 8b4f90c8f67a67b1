/*
 * Collects a debug message from a form (text, long text, a link, picked gallery, audio and
 * document media, contacts and a location, each with a repeat count), checks it, and serializes it
 * into a string that the host activity reads. The attachment buttons start pickers on the host
 * activity, so that activity has to pass each result back into activityResult. activityResult
 * fills the three media lists, the contacts in debugMessage and place. handleSendMessages checks
 * that each kind of content has a count and each count has content. It then builds a fresh
 * DebugMessage, stores its serialized form and calls listener.onClick, after which
 * getDebugMessageObject returns that string. Text typed in the link field is fed to a
 * LinkPreviewViewModel, and a send with a link needs that model to hold a preview.
 */
package org.velreno.securesms.debugMessages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import org.ApplicationContext;
import org.msb.vatan.R;
import org.velreno.securesms.components.CircleColorImageView;
import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.contactshare.ContactShareEditActivity;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.linkPreview.LinkPreviewRepository;
import org.velreno.securesms.linkPreview.LinkPreviewViewModel;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.maps.PlacePickerActivity;
import org.velreno.securesms.mediasend.Media;
import org.velreno.securesms.mediasend.MediaSendActivityResult;
import org.velreno.securesms.mms.AttachmentManager;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.MediaUtil;
import org.velreno.securesms.util.ViewUtil;

public class DebugMessageFragment extends Fragment {

    /**
     * Carries the picked contacts from one send to the next. handleSendMessages replaces this
     * object on every successful send.
     */
    public DebugMessage debugMessage;
    public DebugMessageFragmentListener listener;

    public EditText textMessage, textMessageCount;
    public EditText longDebugMessageCount;
    public EditText linkDebugMessage, linkDebugMessageCount;
    public CircleColorImageView galleryButton, audioButton, documentButton, contactButton, locationButton;
    public EditText galleryCount, audioCount, documentCount, contactCount, locationCount;
    /**
     * Each Pair holds a URI string and the name of its AttachmentManager.MediaType. Each new
     * gallery pick replaces the gallery list, while each new audio pick is added to the audio
     * list.
     */
    public List<Pair<String, String>> galleryMediaMessages, audioMediaMessages;
    /**
     * Built at pick time with the file's display name and a placeholder count of 1. The count is
     * replaced when the message is sent.
     */
    public List<DebugMediaMessage> documentMediaMessages;
    public TextView selectedGalleryCount, selectedAudioCount, selectedDocumentCount, selectedContactCount, locationSelected;

    public CheckBox isLongMessageChecked, isVerifyMessageReceived, isSendMixedMessage;
    public Button sendMessageButton;

    /**
     * Serialized form of the last message that passed every check in handleSendMessages. It is an
     * empty string until then.
     */
    public String sharedDebugMessage;

    public TypingStatusTextWatcher typingTextWatcher;
    public LinkPreviewViewModel linkPreviewViewModel;

    /**
     * Null means no location has been picked. The send checks use this to decide whether a
     * location count is required.
     */
    public Place place;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilt on each send with picked contacts carried over, so picked contacts stay until
        // replaced.
        this.debugMessage = new DebugMessage();

        galleryMediaMessages = new ArrayList<>();
        audioMediaMessages = new ArrayList<>();
        documentMediaMessages = new ArrayList<>();

        // Created once here and attached to the link field in onCreateView, so every edit to that
        // field reaches the link preview view model.
        typingTextWatcher = new TypingStatusTextWatcher();

        this.sharedDebugMessage = "";
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.debug_message_fragment, container, false);

        textMessage = ViewUtil.findById(v, R.id.text_message);
        linkDebugMessage = ViewUtil.findById(v, R.id.link_debug_message);

        textMessageCount = ViewUtil.findById(v, R.id.text_message_count);
        longDebugMessageCount = ViewUtil.findById(v, R.id.long_debug_message_count);
        linkDebugMessageCount = ViewUtil.findById(v, R.id.link_debug_message_count);

        galleryButton = ViewUtil.findById(v, R.id.gallery_button);
        audioButton = ViewUtil.findById(v, R.id.audio_button);
        documentButton = ViewUtil.findById(v, R.id.document_button);
        contactButton = ViewUtil.findById(v, R.id.contact_button);
        locationButton = ViewUtil.findById(v, R.id.location_button);

        selectedGalleryCount = ViewUtil.findById(v, R.id.selected_gallery_count);
        selectedAudioCount = ViewUtil.findById(v, R.id.selected_audio_count);
        selectedDocumentCount = ViewUtil.findById(v, R.id.selected_document_count);
        selectedContactCount = ViewUtil.findById(v, R.id.selected_contact_count);
        locationSelected = ViewUtil.findById(v, R.id.location_selected);

        galleryCount = ViewUtil.findById(v, R.id.send_gallery_count);
        audioCount = ViewUtil.findById(v, R.id.send_audio_count);
        documentCount = ViewUtil.findById(v, R.id.send_document_count);
        contactCount = ViewUtil.findById(v, R.id.send_contact_count);
        locationCount = ViewUtil.findById(v, R.id.send_location_count);

        isLongMessageChecked = ViewUtil.findById(v, R.id.send_long_message_checkbox);
        isVerifyMessageReceived = ViewUtil.findById(v, R.id.verify_message_received_checkbox);
        isSendMixedMessage = ViewUtil.findById(v, R.id.send_mixed_message_checkbox);
        sendMessageButton = ViewUtil.findById(v, R.id.send_debug_message);

        // Request codes: 1 gallery, 3 audio, 2 document, 4 contact. The location button passes 6,
        // which handleAddAttachment maps to a picker that returns code 5.
        galleryButton.setOnClickListener(v1 -> handleAddAttachment(1));
        audioButton.setOnClickListener(v1 -> handleAddAttachment(3));
        documentButton.setOnClickListener(v1 -> handleAddAttachment(2));
        contactButton.setOnClickListener(v1 -> handleAddAttachment(4));
        locationButton.setOnClickListener(v1 -> handleAddAttachment(6));

        sendMessageButton.setOnClickListener(v12 -> handleSendMessages());

        // Has to run before the text watcher is attached on the next step, because
        // updateLinkPreviewState uses linkPreviewViewModel, which this call assigns.
        initializeLinkPreviewObserver();

        this.linkDebugMessage.addTextChangedListener(typingTextWatcher);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // DebugMessageFragmentListener.
        this.listener = (DebugMessageFragmentListener) activity;
    }


    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void activityResult(int requestCode, Intent data) {
        if (data != null) {
            switch (requestCode){

                // Gallery
                case 1:
                    MediaSendActivityResult result         = data.getParcelableExtra("result");
                    List<Uri>               mediaUris      = new ArrayList<>();
                    List<String>            mediaMimeTypes = new ArrayList<>();

                    for (Media media : result.getNonUploadedMedia()) {
                        mediaUris.add(media.getUri());
                        mediaMimeTypes.add(media.getMimeType());
                    }

                    // An empty selection leaves the earlier gallery picks as they were.
                    if(!mediaUris.isEmpty())
                    {
                        // More than 50 items shows the limit dialog and keeps the earlier gallery
                        // picks.
                        if (mediaUris.size() <= 50) {
                            AttachmentManager.MediaType[] mediaType = new AttachmentManager.MediaType[mediaUris.size()];

                            // Cleared so that each gallery pick replaces the last one, unlike the
                            // audio and document lists, which grow.
                            galleryMediaMessages.clear();
                            for (int i=0; i < mediaUris.size(); i++)
                            {
                                // GIF is checked first, then video, and anything else counts as an
                                // image. For example, image/gif gives GIF, video/mp4 gives VIDEO
                                // and image/png gives IMAGE.
                                if(MediaUtil.isGif(mediaMimeTypes.get(i))) {
                                    mediaType[i] = AttachmentManager.MediaType.GIF;
                                } else if (MediaUtil.isVideo(mediaMimeTypes.get(i))) {
                                    mediaType[i] = AttachmentManager.MediaType.VIDEO;
                                } else {
                                    mediaType[i] = AttachmentManager.MediaType.IMAGE;
                                }

                                galleryMediaMessages.add(new Pair<> (mediaUris.get(i).toString(), mediaType[i].toString()));

                                getContext().grantUriPermission(getContext().getPackageName(), mediaUris.get(i), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            // Shows how many items this pick returned. For example, 3 photos fill
                            // the selected-count format with 3.
                            selectedGalleryCount.setText(String.format(getContext().getString(R.string.debug_message_fragment_selected_this_many), mediaUris.size()));
                        } else {
                            mediaShareLimitDialog();
                        }
                    }
                    break;

                // Audio
                case 3:
                    setMedia(getMultipleData(data), AttachmentManager.MediaType.AUDIO, requestCode);
                    break;

                // Document
                case 2:
                    setMedia(getMultipleData(data), AttachmentManager.MediaType.DOCUMENT, requestCode);
                    break;

                // Contact picked, open the share editor
                case 4:
                    // First step of the contact flow. The picker's contact strings open the share
                    // editor, which returns Contact objects under request code 9.
                    openContactShareEditor(data.getStringArrayListExtra("contacts"));
                    break;

                // Contacts returned from the share editor
                case 9:
                    setContacts(data.getParcelableArrayListExtra("contacts"));
                    break;

                // Location
                case 5:
                    // The label only notes that a location is set. A new pick replaces the
                    // previous place.
                    this.place = new Place(PlacePickerActivity.addressFromData(data));
                    locationSelected.setText(getContext().getString(R.string.debug_message_fragment_location_selected));
                    break;
            }
        }
    }


    @SuppressLint("DefaultLocale")
    private void setContacts(List<Contact> contactUri) {
        this.debugMessage.setContactUri(contactUri);
        selectedContactCount.setText(String.format(getContext().getString(R.string.debug_message_fragment_selected_this_many), contactUri.size()));
    }


    private void openContactShareEditor(ArrayList<String> list) {
        Intent intent = ContactShareEditActivity.getIntent(getActivity(), list);
        ApplicationContext.setIsPassphraseRequired(false);
        // The result comes back to the activity with request code 9, and activityResult handles it
        // through setContacts.
        getActivity().startActivityForResult(intent, 9);
    }


    @SuppressLint("DefaultLocale")
    private void setMedia(Uri[] uri, AttachmentManager.MediaType mediaType, int requestPickAudio) {
        if (uri != null) {
            if (uri.length <= 50) {
                for (Uri uriPath : uri) {
                    if (requestPickAudio == 3) {
                        audioMediaMessages.add(new Pair<>(uriPath.toString(), mediaType.toString()));
                        // Set inside the loop, so after the loop it shows the full size of the
                        // list, earlier picks included.
                        selectedAudioCount.setText(String.format(getContext().getString(R.string.debug_message_fragment_selected_this_many), audioMediaMessages.size()));
                    } else if (requestPickAudio == 2) {
                        // The count of 1 is a placeholder. handleSendMessages builds new entries
                        // with the count from the document field.
                        documentMediaMessages.add(new DebugMediaMessage(uriPath.toString(), mediaType.toString(), 1, getFileName(uriPath)));
                        selectedDocumentCount.setText(String.format(getContext().getString(R.string.debug_message_fragment_selected_this_many), documentMediaMessages.size()));
                    }
                }
            }else{
                mediaShareLimitDialog();
            }
        }
    }


    /**
     * For a content URI, reads the _display_name column of the first row the content resolver
     * returns. If that gives nothing, or the scheme is not content, it falls back to the last path
     * segment. For example, the path /storage/docs/report.pdf gives report.pdf, and a path with no
     * '/' is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            try(Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
            }
        }

        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        Log.e("DebugMessageFragment", "FileNameResult " + result);
        return result;
    }


    /**
     * Reads the URIs from the three shapes a picker result can take, in this order: one URI from
     * getData, many from ClipData, or a "uris" string list extra. Returns null when none is
     * present, and setMedia then does nothing.
     */
    private Uri[] getMultipleData(Intent data){
        Uri[] uri = null;

        if(data.getData()!=null)
        {
            uri = new Uri[1];
            uri[0] = data.getData();

        }
        else if (data.getClipData()!=null)
        {
            ClipData clipData = data.getClipData();
            // One slot for each ClipData item, so a pick of 4 files gives an array of 4 URIs.
            uri = new Uri[clipData.getItemCount()];

            for(int i=0; i<clipData.getItemCount(); i++)
            {
                uri[i] = clipData.getItemAt(i).getUri();
            }
        }
        else if (data.getStringArrayListExtra("uris") != null)
        {
            ArrayList<String> longLinks = data.getStringArrayListExtra("uris");

            uri = new Uri[longLinks.size()];


            for (int i=0; i<longLinks.size(); i++)
            {
                uri[i] = Uri.parse(longLinks.get(i));
            }
        }

        return uri;
    }


    /**
     * This method is used when more than 50 media files have been
     * selected
     */
    private void mediaShareLimitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.ConversationActivity_you_can_not_share_more_than_50_media);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }


    /**
     * Codes: 1 gallery, 2 document, 3 audio, 4 contact, 5 location. Integer.parseInt throws on
     * empty or non-numeric text. handleSendMessages only calls this for kinds whose count field it
     * has already found non-empty.
     */
    private int getMediaCountForType(int mediaType) {
        switch (mediaType) {
            case 1:
                return Integer.parseInt(galleryCount.getText().toString());
            case 2:
                return Integer.parseInt(documentCount.getText().toString());
            case 3:
                return Integer.parseInt(audioCount.getText().toString());
            case 4:
                return Integer.parseInt(contactCount.getText().toString());
            case 5:
                return Integer.parseInt(locationCount.getText().toString());
            default:
                return 0;
        }
    }


    /**
     * Codes: 6 text, 7 long text, 8 link. Returns 0 when that kind of content is absent, so the
     * count stored on the message is then 0.
     */
    private int getMessageCountForType(int messageType) {
        switch (messageType)
        {
            // Text message
            case 6: {
                // Needs both the text and its count. Text with no count can still pass the checks
                // when the long-message box is ticked, and then the text count is 0.
                if (!textMessage.getText().toString().isEmpty() && !textMessageCount.getText().toString().isEmpty()) {
                    return Integer.parseInt(textMessageCount.getText().toString());
                }

                return 0;
            }
            // Long message
            case 7: {
                if (isLongMessageChecked.isChecked()) {
                    return Integer.parseInt(longDebugMessageCount.getText().toString());
                }
                return 0;
            }
            // Link message
            case 8: {
                if (!linkDebugMessage.getText().toString().isEmpty()) {
                    return Integer.parseInt(linkDebugMessageCount.getText().toString());
                }
                return 0;
            }
        }

        return 0;
    }


    /**
     * Starts each picker on the host activity with the request code that activityResult expects
     * for it. Codes with no case do nothing.
     */
    private void handleAddAttachment(int requestCode) {
        Log.w("DebugMessageFragment", "Selected: " + requestCode);

        switch (requestCode) {
            case 1:
                AttachmentManager.selectGallery(getActivity(), Recipient.UNKNOWN, "", 1);
                break;
            case 3:
                AttachmentManager.selectAudio(getActivity(), 3);
                break;
            case 2:
                AttachmentManager.selectInternalDocument(getActivity(), 2);
                break;
            case 4:
                AttachmentManager.selectContactInfo(getActivity(), 4);
                break;
            case 6:
                // The location result comes back with request code 5
                AttachmentManager.selectLocation(getActivity(), 5, false);
                break;
        }
    }


    /**
     * Runs the checks in order. The first one that fails shows a toast and returns, so nothing is
     * built and sharedDebugMessage keeps its old value. Only after every check passes does it
     * build, serialize and notify.
     */
    public final void handleSendMessages() {

        // Rejects a send with no content of any kind. The counts alone do not count as content.
        if(textMessage.getText().toString().isEmpty() && linkDebugMessage.getText().toString().isEmpty() && galleryMediaMessages.size() == 0
                && audioMediaMessages.size() == 0 && documentMediaMessages.size() == 0 && debugMessage.getContactUri().size() == 0 && place == null){
            Toast.makeText(getContext(), R.string.debug_message_fragment_no_content_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Text needs a count unless the long-message box is ticked, because the long message uses
        // the same text.
        if(!textMessage.getText().toString().isEmpty() && textMessageCount.getText().toString().isEmpty() && !isLongMessageChecked.isChecked()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_how_many_test_message, Toast.LENGTH_SHORT).show();
            return;
        }

        if(textMessage.getText().toString().isEmpty() && !textMessageCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_test_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // A link only passes once the view model reports a preview for it.
        if(!linkDebugMessage.getText().toString().isEmpty() && !linkPreviewViewModel.hasLinkPreview()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_valid_link, Toast.LENGTH_SHORT).show();
            return;
        }

        if(!linkDebugMessage.getText().toString().isEmpty() && linkDebugMessageCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_how_many_link, Toast.LENGTH_SHORT).show();
            return;
        }

        if(linkDebugMessage.getText().toString().isEmpty() && !linkDebugMessageCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_valid_link, Toast.LENGTH_SHORT).show();
            return;
        }

        // A long message needs text in the main text field as its body.
        if(isLongMessageChecked.isChecked() && textMessage.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_long_test_message, Toast.LENGTH_SHORT).show();
            return;
        }

        if(isLongMessageChecked.isChecked() && longDebugMessageCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_how_many_long_test_message, Toast.LENGTH_SHORT).show();
            return;
        }

        if(galleryMediaMessages.size() != 0 && galleryCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_how_many_for_gallery, Toast.LENGTH_SHORT).show();
            return;
        }

        if(galleryMediaMessages.size() == 0 && !galleryCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_content_for_gallery, Toast.LENGTH_SHORT).show();
            return;
        }

        if(documentMediaMessages.size() != 0 && documentCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_select_how_many_document_sent, Toast.LENGTH_SHORT).show();
            return;
        }

        if(documentMediaMessages.size() == 0 && !documentCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_add_document, Toast.LENGTH_SHORT).show();
            return;
        }

        if(audioMediaMessages.size() != 0 && audioCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_how_many_audio, Toast.LENGTH_SHORT).show();
            return;
        }

        if(audioMediaMessages.size() == 0 && !audioCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_add_content_audio, Toast.LENGTH_SHORT).show();
            return;
        }

        if(debugMessage.getContactUri().size() != 0 && contactCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_how_many_selected_contact, Toast.LENGTH_SHORT).show();
            return;
        }

        if(debugMessage.getContactUri().size() == 0 && !contactCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_add_content_contact, Toast.LENGTH_SHORT).show();
            return;
        }

        if(this.place != null && locationCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_how_many_location, Toast.LENGTH_SHORT).show();
            return;
        }

        if(this.place == null && !locationCount.getText().toString().isEmpty()){
            Toast.makeText(getContext(), R.string.debug_message_fragment_add_content_location, Toast.LENGTH_SHORT).show();
            return;
        }


        // Starting from a new DebugMessage keeps the media added on earlier sends from piling up.
        // Only the contacts are copied over, which is why contacts picked earlier stay selected.
        DebugMessage previousMessage = debugMessage;
        debugMessage = new DebugMessage();
        debugMessage.setContactUri(previousMessage.getContactUri());

        debugMessage.setTextMessage(textMessage.getText().toString());
        debugMessage.setTextMessageCount(getMessageCountForType(6));
        // Only the first active link preview is sent. The link is null when there is none.
        debugMessage.setLinkMessage(linkPreviewViewModel.getActiveLinkPreviews().isEmpty() ? null : (LinkPreview) linkPreviewViewModel.getActiveLinkPreviews().get(0));
        debugMessage.setLinkMessageCount(getMessageCountForType(8));
        debugMessage.setLongMessageChecked(isLongMessageChecked.isChecked());
        debugMessage.setLongMessageCount(getMessageCountForType(7));

        debugMessage.setVerifyMessageReceived(isVerifyMessageReceived.isChecked());
        debugMessage.setSendMixedMessage(isSendMixedMessage.isChecked());

        if(galleryMediaMessages.size() != 0){

            // Every gallery item gets the same count from the gallery field. For example, 3 images
            // with a count of 2 give three entries, each with count 2.
            for(int i=0; i<galleryMediaMessages.size(); i++)
            {
                debugMessage.addDebugMessages(new DebugMediaMessage(galleryMediaMessages.get(i).first, galleryMediaMessages.get(i).second,
                        getMediaCountForType(1), null));
            }
        }

        if(audioMediaMessages.size() != 0){
            for(int i=0; i<audioMediaMessages.size(); i++)
            {
                debugMessage.addDebugMessages(new DebugMediaMessage(audioMediaMessages.get(i).first, audioMediaMessages.get(i).second,
                        getMediaCountForType(3), null));
            }
        }

        if(documentMediaMessages.size() != 0){

            for(int i=0; i<documentMediaMessages.size(); i++)
            {
                // Keeps the file name resolved at pick time and replaces the placeholder count
                // with the document field's value.
                debugMessage.addDebugMessages(new DebugMediaMessage(documentMediaMessages.get(i).getMediaUri(), documentMediaMessages.get(i).getMediaType(),
                        getMediaCountForType(2), documentMediaMessages.get(i).getFileName()));
            }
        }

        if(debugMessage.getContactUri().size() != 0){

            debugMessage.setContactCount(getMediaCountForType(4));
        }

        if(this.place != null){

            debugMessage.setLocation(this.place);
            debugMessage.setLocationCount(getMediaCountForType(5));
        }

        // Stored before listener.onClick, so a host that calls getDebugMessageObject inside
        // onClick gets the new string.
        sharedDebugMessage = debugMessage.serialize();

        listener.onClick();
    }


    /**
     * Passes each change in the link field to the link preview view model as soon as the text
     * changes.
     */
    public class TypingStatusTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            updateLinkPreviewState(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    }


    private void initializeLinkPreviewObserver() {
        // Scoped to the activity, so the fragment shares the model with anything else that gets it
        // from the same activity. The factory is used only when no model exists there yet.
        linkPreviewViewModel = ViewModelProviders.of(getActivity(), new LinkPreviewViewModel.Factory(new LinkPreviewRepository())).get(LinkPreviewViewModel.class);
        // The observer does nothing. The send reads hasLinkPreview and getActiveLinkPreviews
        // straight from the model.
        linkPreviewViewModel.getLinkPreviewState().observe(getViewLifecycleOwner(), isLinkPreviewAdded -> { });
    }


    private void updateLinkPreviewState(String text) {
        // Enables previews before every text update, so each edit in the link field can produce a
        // preview.
        linkPreviewViewModel.onEnabled();
        linkPreviewViewModel.onTextChanged(text);
    }


    public interface DebugMessageFragmentListener {
        void onClick();
    }


    /**
     * Returns an empty string until a send has passed every check.
     */
    public String getDebugMessageObject() {
        return this.sharedDebugMessage;
    }
}

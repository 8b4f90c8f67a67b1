/*
 * Collects test-message content from form fields and system pickers, checks it, and packs it into
 * a DebugMessage whose serialized string the host activity can read. The buttons start pickers
 * through AttachmentManager on the host activity, each with a numeric request code. activityResult
 * then routes each result by that code into the gallery, audio and document lists, the contact
 * list or the place. Typing in the link field feeds LinkPreviewViewModel through
 * TypingStatusTextWatcher. The insert button runs an ordered chain of checks, builds a new
 * DebugMessage, stores its serialized form in sharedDebugMessage and calls back the listener,
 * which can then read getDebugMessageObject and isBulkInsert.
 */
package org.velreno.securesms.debugMessages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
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

public class DebugMessageDataInsertFragment extends Fragment {

    private static final String TAG = "DebugMessageDataInsertFragment";

    /**
     * Set in onAttach from the host activity and called once a DebugMessage has been serialized,
     * so the host must implement the interface before the fragment attaches.
     */
    public DebugMessageDataInsertFragmentListener listener;

    /**
     * Shared with the host activity through ViewModelProviders; it supplies the link preview used
     * for link messages and the validity check on the link field.
     */
    public LinkPreviewViewModel linkPreviewViewModel;
    public EditText textMessage;
    public EditText linkDebugMessage;
    public EditText textMessageCount;
    public EditText longDebugMessageCount;
    public EditText linkDebugMessageCount;
    public EditText bulkInsertCount;
    public CheckBox incomingMessageInsert;
    public CheckBox outgoingMessageInsert;
    public CheckBox isSendMixedMessage;
    public CircleColorImageView galleryButton;
    public CircleColorImageView audioButton;
    public CircleColorImageView documentButton;
    public CircleColorImageView contactButton;
    public CircleColorImageView locationButton;
    public TextView selectedGalleryCount;
    public TextView selectedAudioCount;
    public TextView selectedDocumentCount;
    public TextView selectedContactCount;
    public TextView locationSelected;
    public EditText galleryCount;
    public EditText audioCount;
    public EditText documentCount;
    public EditText contactCount;
    public EditText locationCount;
    public Button insertMessageButton;
    /**
     * Between inserts this holds only the selected contacts; handleInsertMessages replaces it with
     * a new instance that keeps just that list.
     */
    public DebugMessage debugMessage;
    public CheckBox isLongMessageChecked;
    public CheckBox bulkInsert;
    /**
     * Each pair holds a URI string and a MediaType name; a new gallery pick replaces the whole
     * list.
     */
    public List<Pair<String, String>> galleryMediaMessages;
    public List<Pair<String, String>> audioMediaMessages;
    /**
     * Documents keep a display file name as well, so they are held as DebugMediaMessage with a
     * placeholder count of 1 until the real count is applied at insert time.
     */
    public List<DebugMediaMessage> documentMediaMessages;
    public TypingStatusTextWatcher typingTextWatcher;
    /**
     * Null until a location result arrives; the insert checks treat null as no location chosen.
     */
    public Place place;
    /**
     * Starts empty and is only replaced after every insert check passes, so the host reads an
     * empty string if no insert has succeeded yet.
     */
    public String sharedDebugMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so that getContactUri and the media lists exist
        // before any picker result or insert press reads them.
        debugMessage = new DebugMessage();
        galleryMediaMessages = new ArrayList<>();
        audioMediaMessages = new ArrayList<>();
        documentMediaMessages = new ArrayList<>();
        typingTextWatcher = new TypingStatusTextWatcher();
        sharedDebugMessage = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_message_data_insert_fragment, container, false);

        textMessage = ViewUtil.findById(view, R.id.text_message);
        linkDebugMessage = ViewUtil.findById(view, R.id.link_debug_message);
        textMessageCount = ViewUtil.findById(view, R.id.text_message_count);
        longDebugMessageCount = ViewUtil.findById(view, R.id.long_debug_message_count);
        linkDebugMessageCount = ViewUtil.findById(view, R.id.link_debug_message_count);
        galleryButton = ViewUtil.findById(view, R.id.gallery_button);
        audioButton = ViewUtil.findById(view, R.id.audio_button);
        documentButton = ViewUtil.findById(view, R.id.document_button);
        contactButton = ViewUtil.findById(view, R.id.contact_button);
        locationButton = ViewUtil.findById(view, R.id.location_button);
        selectedGalleryCount = ViewUtil.findById(view, R.id.selected_gallery_count);
        selectedAudioCount = ViewUtil.findById(view, R.id.selected_audio_count);
        selectedDocumentCount = ViewUtil.findById(view, R.id.selected_document_count);
        selectedContactCount = ViewUtil.findById(view, R.id.selected_contact_count);
        locationSelected = ViewUtil.findById(view, R.id.location_selected);
        galleryCount = ViewUtil.findById(view, R.id.send_gallery_count);
        audioCount = ViewUtil.findById(view, R.id.send_audio_count);
        documentCount = ViewUtil.findById(view, R.id.send_document_count);
        contactCount = ViewUtil.findById(view, R.id.send_contact_count);
        locationCount = ViewUtil.findById(view, R.id.send_location_count);
        isLongMessageChecked = ViewUtil.findById(view, R.id.send_long_message_checkbox);
        bulkInsert = ViewUtil.findById(view, R.id.bulk_insert_checkbox);
        bulkInsertCount = ViewUtil.findById(view, R.id.bulk_insert_count);
        incomingMessageInsert = ViewUtil.findById(view, R.id.incoming_insert_checkbox);
        outgoingMessageInsert = ViewUtil.findById(view, R.id.outgoing_insert_checkbox);
        isSendMixedMessage =  ViewUtil.findById(view, R.id.send_mixed_message_checkbox);
        insertMessageButton = ViewUtil.findById(view, R.id.insert_debug_message);
        // Attachment selectors: 1 gallery, 2 document, 3 audio, 4 contact, 6 location
        galleryButton.setOnClickListener(v -> handleAddAttachment(1));
        audioButton.setOnClickListener(v -> handleAddAttachment(3));
        documentButton.setOnClickListener(v -> handleAddAttachment(2));
        contactButton.setOnClickListener(v -> handleAddAttachment(4));
        locationButton.setOnClickListener(v -> handleAddAttachment(6));
        // initializeLinkPreviewObserver uses getViewLifecycleOwner, so it must run here, after the
        // view has been inflated, and not in onCreate.
        insertMessageButton.setOnClickListener(v -> handleInsertMessages());
        initializeLinkPreviewObserver();
        // Added after the view model is set up because each keystroke calls
        // updateLinkPreviewState, which uses linkPreviewViewModel at once.
        linkDebugMessage.addTextChangedListener(typingTextWatcher);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // DebugMessageDataInsertFragmentListener, so a wrong host fails at attach time rather than
        // on the first insert.
        listener = (DebugMessageDataInsertFragmentListener) activity;
    }

    /**
     * The pickers are started on the host activity, so their results reach that activity; this
     * method takes the request code and result Intent and updates the matching selection. Codes 1
     * to 5 come from handleAddAttachment, and 9 from the contact editor.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void activityResult(int requestCode, Intent data) {
        // A cancelled picker usually returns no Intent; returning here leaves every earlier
        // selection as it was.
        if (data == null) return;

        switch (requestCode) {

            // Gallery
            case 1:
                // getNonUploadedMedia gives the picked media, and each item's URI and MIME type
                // are stored at the same index so the loop below can pair them.
                MediaSendActivityResult result = data.getParcelableExtra("result");
                ArrayList<Uri> uris =  new ArrayList<>();
                ArrayList<String> mimeType =  new ArrayList<>();

                for (Media media: result.getNonUploadedMedia()) {
                    uris.add(media.getUri());
                    mimeType.add(media.getMimeType());
                }

                if (!uris.isEmpty()) {

                    // Over 50 items shows the limit dialog; since the clear below sits in the
                    // other branch, the previous gallery selection survives. For example, 60 picks
                    // leave an earlier pick of 3 in place.
                    if (uris.size() > 50) {
                        mediaShareLimitDialog();
                    } else {
                        AttachmentManager.MediaType[] mediaTypes = new AttachmentManager.MediaType[uris.size()];
                        // Unlike audio and documents, gallery selections replace rather than
                        // accumulate, so the label always matches the latest pick.
                        galleryMediaMessages.clear();

                        for (int i = 0; i < uris.size(); i++) {
                            if (MediaUtil.isGif(mimeType.get(i))) {
                                mediaTypes[i] = AttachmentManager.MediaType.GIF;
                            } else if (MediaUtil.isVideo(mimeType.get(i))) {
                                mediaTypes[i] = AttachmentManager.MediaType.VIDEO;
                            } else {
                                mediaTypes[i] = AttachmentManager.MediaType.IMAGE;
                            }
                            // The MediaType is stored as its name string, so the pair holds only
                            // strings; for example, a video/mp4 item becomes (its URI string,
                            // "VIDEO").
                            Pair<String, String> debugMedia = new Pair<>(uris.get(i).toString(), mediaTypes[i].toString());
                            galleryMediaMessages.add(debugMedia);
                            // Grants read access on each URI to this app's own package name, using
                            // the URI as given by the picker.
                            getContext().grantUriPermission(getContext().getPackageName(), uris.get(i), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // Shows the count of the latest pick only, e.g. a pick of 4 shows 4 even
                        // if an earlier pick held 7.
                        selectedGalleryCount.setText(String.format(getContext().getString(R.string.debug_message_fragment_selected_this_many), uris.size()));
                    }
                }
                break;

            // Document
            case 2:
                setMedia(getMultipleData(data), AttachmentManager.MediaType.DOCUMENT, 2);
                break;

            // Audio
            case 3:
                setMedia(getMultipleData(data), AttachmentManager.MediaType.AUDIO, 3);
                break;

            // Contact info
            case 4:
                // Picked contacts are not stored directly; they go to the share editor, whose
                // result comes back as code 9.
                openContactShareEditor(data.getStringArrayListExtra("contacts"));
                break;

            // Location
            case 5:
                // Storing a non-null place is what marks a location as chosen for the insert
                // checks and for the count of type 5.
                place = new Place(PlacePickerActivity.addressFromData(data));
                locationSelected.setText(R.string.debug_message_fragment_location_selected);
                break;

            // Contact share edit
            case 9:
                // Request code 9 is the one openContactShareEditor uses when it launches the
                // editor.
                List<Contact> contacts = data.getParcelableArrayListExtra("contacts");
                setContacts(contacts);
        }
    }

    /**
     * Contacts replace, rather than add to, the previous list in debugMessage, and the label shows
     * the new list's size.
     */
    @SuppressLint("DefaultLocale")
    private void setContacts(List<Contact> contacts) {
        debugMessage.setContactUri(contacts);
        selectedContactCount.setText(String.format(getContext().getString(R.string.debug_message_fragment_selected_this_many), contacts.size()));
    }

    private void openContactShareEditor(ArrayList<String> contacts) {
        Intent intent = ContactShareEditActivity.getIntent(getActivity(), contacts);
        ApplicationContext.setIsPassphraseRequired(false);
        // Launched on the host activity with code 9, so the edited contacts come back through
        // activityResult case 9.
        getActivity().startActivityForResult(intent, 9);
    }

    /**
     * Adds picked audio or document URIs to their list; selectedIndex picks the list (3 audio, 2
     * document) and any other value stores nothing. A null array, as getMultipleData returns when
     * the Intent holds no URIs, is ignored.
     */
    @SuppressLint("DefaultLocale")
    public final void setMedia(Uri[] uris, AttachmentManager.MediaType mediaType, int selectedIndex) {
        if (uris != null) {

            // The limit is checked per pick, not on the running total, so two picks of 30
            // documents each are both accepted and give 60 entries.
            if (uris.length > 50) {
                mediaShareLimitDialog();
                return;
            }

            for (Uri uri : uris) {
                // Audio and document entries are appended, not cleared, so repeated picks
                // accumulate and the label shows them all.
                if (selectedIndex == 3) {
                    audioMediaMessages.add(new Pair<>(uri.toString(), mediaType.toString()));
                    selectedAudioCount.setText(String.format(getContext().getString(R.string.debug_message_fragment_selected_this_many), audioMediaMessages.size()));
                } else if (selectedIndex == 2) {
                    // The file name is read now, while the URI is fresh, because
                    // handleInsertMessages copies it into the final DebugMediaMessage.
                    documentMediaMessages.add(new DebugMediaMessage(uri.toString(), mediaType.toString(), 1, getFileName(uri)));
                    selectedDocumentCount.setText(String.format(getContext().getString(R.string.debug_message_fragment_selected_this_many), documentMediaMessages.size()));
                }
            }
        }
    }

    /**
     * Gives a display name for a URI: the provider's DISPLAY_NAME for content URIs, else the last
     * path segment. For example, content with DISPLAY_NAME "report.pdf" gives "report.pdf", and a
     * file URI with path "/sdcard/Download/a.txt" gives "a.txt".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            // try-with-resources closes the cursor even if reading the column fails.
            try (Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first row is read; a provider returning no rows leaves result null
                    // and falls through to the path.
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            // With no '/' in the path the whole path is kept; with one, the text after the last
            // '/' is taken, e.g. "/x/y.mp3" gives "y.mp3".
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        Log.e(TAG, "FileNameResult " + result);
        return result;
    }

    /**
     * Picker results can carry URIs three ways, and these are tried in order: a single data URI,
     * then ClipData for multi-select, then a "uris" string-list extra. The first present source
     * wins, so a data URI hides any ClipData in the same Intent.
     */
    private Uri[] getMultipleData(Intent data) {

        if (data.getData() != null) {
            return new Uri[]{data.getData()};
        }

        if (data.getClipData() != null) {
            ClipData clipData = data.getClipData();

            // Each ClipData item's URI goes to the same index, so the array length equals
            // getItemCount.
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }

        if (data.getStringArrayListExtra("uris") != null) {
            ArrayList<String> resultUris = data.getStringArrayListExtra("uris");

            Uri[] uris = new Uri[resultUris.size()];
            for (int i = 0; i < resultUris.size(); i++) {
                // Each string is parsed with Uri.parse, keeping the list's order.
                uris[i] = Uri.parse(resultUris.get(i));

            }
            return uris;
        }

        // No URI source present; setMedia treats null as nothing picked.
        return null;
    }

    /**
     * The same dialog serves gallery, audio and document picks that go over 50 items.
     */
    private void mediaShareLimitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(R.string.ConversationActivity_you_can_not_share_more_than_50_media);
        // Not cancelable, so it can only be closed with the OK button.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());
        alert.show();
    }

    // Types: 1 gallery, 2 document, 3 audio, 4 contact, 5 location
    public final int getMediaCountForType(int selectedCount) {
        // Reads how many times each picked item should be inserted, keyed 1 gallery, 2 document, 3
        // audio, 4 contact, 5 location; any other key gives 0. Integer.parseInt throws on empty or
        // non-numeric text, so callers reach this only after handleInsertMessages has checked that
        // the matching field is filled.
        int requiredCount = 0;

        switch (selectedCount) {
            case 1:
                requiredCount = Integer.parseInt(galleryCount.getText().toString());
                break;
            case 3:
                requiredCount = Integer.parseInt(audioCount.getText().toString());
                break;
            case 2:
                requiredCount = Integer.parseInt(documentCount.getText().toString());
                break;
            case 4:
                requiredCount = Integer.parseInt(contactCount.getText().toString());
                break;
            case 5:
                requiredCount = Integer.parseInt(locationCount.getText().toString());
                break;
        }
        return requiredCount;
    }

    // Types: 6 text, 7 long, 8 link, 10 bulk
    public final int getMessageCountForType(int messageCount) {
        // Unlike the media counts, each case checks that its content or checkbox is in use before
        // parsing, so an unused type gives 0. For example, with the text field empty, type 6
        // returns 0 even if a count is typed.
        int requiredCount = 0;

        switch (messageCount) {
            case 6:
                if (!textMessage.getText().toString().isEmpty() && !textMessageCount.getText().toString().isEmpty()) {
                    requiredCount = Integer.parseInt(textMessageCount.getText().toString());
                }
                break;
            case 7:
                // Only the checkbox is tested here, so this relies on handleInsertMessages having
                // rejected a checked box with an empty count.
                if (isLongMessageChecked.isChecked()) {
                    requiredCount = Integer.parseInt(longDebugMessageCount.getText().toString());
                }
                break;
            case 8:
                if (!linkDebugMessage.getText().toString().isEmpty()) {
                    requiredCount = Integer.parseInt(linkDebugMessageCount.getText().toString());
                }
                break;
            case 10:
                if (bulkInsert.isChecked()) {
                    requiredCount = Integer.parseInt(bulkInsertCount.getText().toString());
                }
                break;
        }
        return requiredCount;
    }


    /**
     * Maps a button type to a picker and a request code. These match the activityResult cases,
     * except that type 6 (location) starts its picker with request code 5.
     */
    public final void handleAddAttachment(final int type) {
        Log.w("ComposeMessageActivity", "Selected: " + type);
        switch (type) {
            case 1:
                // Recipient.UNKNOWN and an empty string are passed because no conversation is
                // involved; the result returns as code 1.
                AttachmentManager.selectGallery(getActivity(), Recipient.UNKNOWN, "", 1);
                break;
            case 2:
                AttachmentManager.selectInternalDocument(getActivity(), 2);
                break;
            case 3:
                AttachmentManager.selectAudio(getActivity(), 3);
                break;
            case 6:
                // Request code 5 is the one activityResult reads as a location result.
                AttachmentManager.selectLocation(getActivity(), 5, false);
                break;
            case 4:
                AttachmentManager.selectContactInfo(getActivity(), 4);
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows one toast and stops, so a user fixes one
     * problem per press. Only when all pass is a new DebugMessage built, serialized into
     * sharedDebugMessage, and the listener called.
     */
    public final void handleInsertMessages() {
        // Rejects a press with no content of any kind: no text, link, media, contacts or place.
        if (textMessage.getText().toString().isEmpty() && linkDebugMessage.getText().toString().isEmpty() && galleryMediaMessages.size() == 0 &&
                audioMediaMessages.size() == 0 && documentMediaMessages.size() == 0 && debugMessage.getContactUri().size() == 0 && place == null) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_no_content_selected, Toast.LENGTH_SHORT).show();
        } else if (!textMessage.getText().toString().isEmpty() && textMessageCount.getText().toString().isEmpty() && !isLongMessageChecked.isChecked()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_how_many_test_message, Toast.LENGTH_SHORT).show();
        } else if (textMessage.getText().toString().isEmpty() && !textMessageCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_test_message, Toast.LENGTH_SHORT).show();
        } else if (!linkDebugMessage.getText().toString().isEmpty() && !linkPreviewViewModel.hasLinkPreview()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_valid_link, Toast.LENGTH_SHORT).show();
        } else if (!linkDebugMessage.getText().toString().isEmpty() && linkDebugMessageCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_how_many_link, Toast.LENGTH_SHORT).show();
        } else if (linkDebugMessage.getText().toString().isEmpty() && !linkDebugMessageCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_valid_link, Toast.LENGTH_SHORT).show();
        } else if (isLongMessageChecked.isChecked() && textMessage.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_long_test_message, Toast.LENGTH_SHORT).show();
        } else if (isLongMessageChecked.isChecked() && longDebugMessageCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_how_many_long_test_message, Toast.LENGTH_SHORT).show();
        } else if (galleryMediaMessages.size() != 0 && galleryCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_how_many_for_gallery, Toast.LENGTH_SHORT).show();
        } else if (galleryMediaMessages.size() == 0 && !galleryCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_enter_content_for_gallery, Toast.LENGTH_SHORT).show();
        } else if (documentMediaMessages.size() != 0 && documentCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_select_how_many_document_sent, Toast.LENGTH_SHORT).show();
        } else if (documentMediaMessages.size() == 0 && !documentCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_add_document, Toast.LENGTH_SHORT).show();
        } else if (audioMediaMessages.size() != 0 && audioCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_how_many_audio, Toast.LENGTH_SHORT).show();
        } else if (audioMediaMessages.size() == 0 && !audioCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_add_content_audio, Toast.LENGTH_SHORT).show();
        } else if (debugMessage.getContactUri().size() != 0 && contactCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_how_many_selected_contact, Toast.LENGTH_SHORT).show();
        } else if (debugMessage.getContactUri().size() == 0 && !contactCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_add_content_contact, Toast.LENGTH_SHORT).show();
        } else if (place != null && locationCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_how_many_location, Toast.LENGTH_SHORT).show();
        } else if (place == null && !locationCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.debug_message_fragment_add_content_location, Toast.LENGTH_SHORT).show();
        } else if (bulkInsert.isChecked() && bulkInsertCount.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.preferences__debug_bulk_insert_how_many, Toast.LENGTH_SHORT).show();
        } else if (!incomingMessageInsert.isChecked() && !outgoingMessageInsert.isChecked()) {
            Toast.makeText(getContext(), R.string.preferences__debug_how_insert, Toast.LENGTH_SHORT).show();
        } else {
            // Only the contact list carries over from the previous object; every other field is
            // set again on the new instance, so repeated presses start from the current form
            // state.
            DebugMessage freshDebugMessage = new DebugMessage();
            freshDebugMessage.setContactUri(debugMessage.getContactUri());
            debugMessage = freshDebugMessage;
            debugMessage.setTextMessage(textMessage.getText().toString());
            debugMessage.setTextMessageCount(getMessageCountForType(6));
            // Only the first active link preview is used; with none it stays null, which the link
            // checks above allow only when the link field is empty.
            debugMessage.setLinkMessage(!linkPreviewViewModel.getActiveLinkPreviews().isEmpty() ? linkPreviewViewModel.getActiveLinkPreviews().get(0) : null);
            debugMessage.setLinkMessageCount(getMessageCountForType(8));
            debugMessage.setLongMessageChecked(isLongMessageChecked.isChecked());
            debugMessage.setLongMessageCount(getMessageCountForType(7));
            debugMessage.setBulkMessage(bulkInsert.isChecked());
            debugMessage.setBulkMessageCount(getMessageCountForType(10));
            debugMessage.setIncomingMessageInsert(incomingMessageInsert.isChecked());
            debugMessage.setOutgoingMessageInsert(outgoingMessageInsert.isChecked());
            debugMessage.setSendMixedMessage(isSendMixedMessage.isChecked());

            if (galleryMediaMessages.size() != 0) {
                for (int i = 0; i < galleryMediaMessages.size(); i++) {
                    // Every gallery item gets the same count from the gallery field, e.g. 3 picked
                    // items with a count of "2" give 3 entries, each with count 2, and no file
                    // name.
                    DebugMediaMessage debugMediaMessage = new DebugMediaMessage(galleryMediaMessages.get(i).first, galleryMediaMessages.get(i).second, getMediaCountForType(1), null);
                    debugMessage.addDebugMessages(debugMediaMessage);
                }
            }

            if (audioMediaMessages.size() != 0) {
                for (int i = 0; i < audioMediaMessages.size(); i++) {
                    DebugMediaMessage debugMediaMessage = new DebugMediaMessage(audioMediaMessages.get(i).first, audioMediaMessages.get(i).second, getMediaCountForType(3), null);
                    debugMessage.addDebugMessages(debugMediaMessage);
                }
            }

            if (documentMediaMessages.size() != 0) {
                for (int i = 0; i < documentMediaMessages.size(); i++) {
                    // The placeholder count of 1 stored at pick time is replaced by the document
                    // field's count, while the file name read at pick time is kept.
                    DebugMediaMessage debugMediaMessage = new DebugMediaMessage(documentMediaMessages.get(i).getMediaUri(), documentMediaMessages.get(i).getMediaType(), getMediaCountForType(2), documentMediaMessages.get(i).getFileName());
                    debugMessage.addDebugMessages(debugMediaMessage);
                }
            }

            // The contact count is parsed only when contacts exist, matching the checks above that
            // require it in that case.
            if (debugMessage.getContactUri().size() != 0) {
                debugMessage.setContactCount(getMediaCountForType(4));
            }

            if (place != null) {
                debugMessage.setLocation(place);
                debugMessage.setLocationCount(getMediaCountForType(5));
            }
            // The serialized string is stored before the callback, so the listener can read it
            // through getDebugMessageObject right away.
            sharedDebugMessage = debugMessage.serialize();
            listener.debugMessageDataInsertOnClick();
        }
    }

    private void initializeLinkPreviewObserver() {
        // Scoped to the activity, so this instance outlives the fragment's view and is shared with
        // anything else that asks the same activity for it.
        linkPreviewViewModel = ViewModelProviders.of(getActivity(), new LinkPreviewViewModel.Factory(new LinkPreviewRepository())).get(LinkPreviewViewModel.class);
        // Each state is ignored here; previews are read later through hasLinkPreview and
        // getActiveLinkPreviews.
        linkPreviewViewModel.getLinkPreviewState().observe(getViewLifecycleOwner(), state -> {});
    }

    /**
     * Enables previews on every call, then passes the full current text of the link field, not
     * just the changed part.
     */
    public final void updateLinkPreviewState(String message) {
        linkPreviewViewModel.onEnabled();
        linkPreviewViewModel.onTextChanged(message);
    }

    /**
     * Implemented by the host activity and called after a successful insert press.
     */
    public interface DebugMessageDataInsertFragmentListener {
        void debugMessageDataInsertOnClick();
    }

    /**
     * An inner class, so it can reach the fragment's view model through updateLinkPreviewState;
     * only onTextChanged acts.
     */
    public class TypingStatusTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLinkPreviewState(s.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Returns the last serialized DebugMessage, or an empty string before any insert has passed
     * the checks.
     */
    public String getDebugMessageObject(){
        return sharedDebugMessage;
    }

    /**
     * Reads the checkbox live, so it reflects the current box state, which may differ from what
     * was serialized if changed after the press.
     */
    public boolean isBulkInsert(){
        return bulkInsert.isChecked();
    }
}

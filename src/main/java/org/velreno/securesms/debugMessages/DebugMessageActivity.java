/*
 * The debug screen (from the conversation list's menu): its menu fragment opens the form that
 * sends test messages and the one that inserts test data. Pickers answer here and are handed to
 * the open form (the system's image picker answers in the media picker's form); when a form is
 * done, the contacts to send to or insert for are picked and the matching job
 * (DebugMessageSendJob, MockDataInsertJob or MockDataBulkInsertJob) is queued.
 */
package org.velreno.securesms.debugMessages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.PassphraseRequiredActivity;
import org.velreno.securesms.PushContactSelectionActivity;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobs.DebugMessageSendJob;
import org.velreno.securesms.jobs.MockDataBulkInsertJob;
import org.velreno.securesms.jobs.MockDataInsertJob;
import org.velreno.securesms.mediasend.Media;
import org.velreno.securesms.mediasend.MediaSendActivityResult;

/**
 * Shows one form at a time in debug_message_fragment_container; whichever form is shown when a
 * picker answers decides, in onActivityResult, where that answer goes and which job is built.
 */
public class DebugMessageActivity extends PassphraseRequiredActivity
    implements DebugMessageTestSelectionFragment.DebugMessageTestSelectionFragmentListener,
               DebugMessageFragment.DebugMessageFragmentListener,
               DebugMessageDataInsertFragment.DebugMessageDataInsertFragmentListener
{
  /**
   * PICK_GALLERY answers are converted before they are forwarded, PICK_RECIPIENTS answers start a
   * job, and any other request code goes to the form unchanged.
   */
  private static final int PICK_GALLERY    = 1;
  private static final int PICK_RECIPIENTS = 10;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(R.layout.debug_message_activity);
    // Only on first creation: after a restore the fragment manager brings its stack back by
    // itself, and adding the menu again would place a second one on top.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
                                 .replace(R.id.debug_message_fragment_container, new DebugMessageTestSelectionFragment())
                                 .commit();
    }
  }

  @Override
  public void startDebugMessageFragment() {
    show(new DebugMessageFragment());
  }

  @Override
  public void startDebugMessageDataInsertFragment() {
    show(new DebugMessageDataInsertFragment());
  }

  @Override
  public void startMessageCountFragment() {
    show(new MessageCountFragment());
  }

  /**
   * onClick is the send form's done callback and debugMessageDataInsertOnClick the insert form's;
   * both open the same contact picker.
   */
  @Override
  public void onClick() {
    pickRecipients();
  }

  @Override
  public void debugMessageDataInsertOnClick() {
    pickRecipients();
  }

  /**
   * The back stack entry lets Back return to the menu fragment.
   */
  private void show(Fragment fragment) {
    getSupportFragmentManager().beginTransaction()
                               .replace(R.id.debug_message_fragment_container, fragment)
                               .addToBackStack(null)
                               .commit();
  }

  private void pickRecipients() {
    startActivityForResult(new Intent(this, PushContactSelectionActivity.class), PICK_RECIPIENTS);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed picker is dropped without telling the form.
    if (resultCode != RESULT_OK) return;

    Fragment current = getSupportFragmentManager().findFragmentById(R.id.debug_message_fragment_container);

    // A PICK_GALLERY answer that already carries "result" is left as it is; any other is given one
    // built from its uris, so the forms read both kinds of answer the same way.
    if (requestCode == PICK_GALLERY && data != null && !data.hasExtra("result")) {
      data.putExtra("result", galleryResult(data));
    }

    // Non-recipient answers go to whichever form is shown; if neither form is shown, the answer is
    // dropped.
    if (requestCode != PICK_RECIPIENTS) {
      if (current instanceof DebugMessageFragment)           ((DebugMessageFragment) current).activityResult(requestCode, data);
      if (current instanceof DebugMessageDataInsertFragment) ((DebugMessageDataInsertFragment) current).activityResult(requestCode, data);
      return;
    }

    // A missing or empty "contacts" list queues nothing and shows no toast.
    ArrayList<String> recipients = data != null ? data.getStringArrayListExtra("contacts") : null;
    if (recipients == null || recipients.isEmpty()) return;

    // The form's serialized DebugMessage is read only now, so edits made while the contact picker
    // was open are included.
    if (current instanceof DebugMessageFragment) {
      String message = ((DebugMessageFragment) current).getDebugMessageObject();
      ApplicationDependencies.getJobManager().add(new DebugMessageSendJob(message, recipients));
      Toast.makeText(this, R.string.debug_message_activity_sending, Toast.LENGTH_SHORT).show();
    } else if (current instanceof DebugMessageDataInsertFragment) {
      DebugMessageDataInsertFragment insert  = (DebugMessageDataInsertFragment) current;
      String                         message = insert.getDebugMessageObject();
      // The insert form's bulk setting picks one of the two insert jobs; both get the same message
      // string and recipients.
      ApplicationDependencies.getJobManager().add(insert.isBulkInsert() ? new MockDataBulkInsertJob(message, recipients)
                                                                        : new MockDataInsertJob(message, recipients));
      Toast.makeText(this, R.string.debug_message_activity_inserting, Toast.LENGTH_SHORT).show();
    }
  }

  /** The system picker's images and videos in the form the forms read from the media picker. */
  private MediaSendActivityResult galleryResult(@NonNull Intent data) {
    // Collects the single uri from getData and every uri in the clip data, skipping repeats, since
    // one pick may fill both: getData A with clip items A and B gives [A, B].
    List<Uri> uris = new ArrayList<>();
    if (data.getData() != null) uris.add(data.getData());
    if (data.getClipData() != null) {
      for (int i = 0; i < data.getClipData().getItemCount(); i++) {
        Uri uri = data.getClipData().getItemAt(i).getUri();
        if (uri != null && !uris.contains(uri)) uris.add(uri);
      }
    }

    List<Media> media = new ArrayList<>();
    for (Uri uri : uris) {
      // When the resolver knows no type, image/jpeg is assumed; the time is now and the remaining
      // values are zero or null, because nothing is read from the files.
      String type = getContentResolver().getType(uri);
      media.add(new Media(uri, type != null ? type : "image/jpeg", System.currentTimeMillis(), 0, 0, 0, null));
    }
    return new MediaSendActivityResult(media);
  }
}

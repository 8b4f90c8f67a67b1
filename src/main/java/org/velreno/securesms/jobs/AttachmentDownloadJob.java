/*
 * Downloads the bytes of a received attachment pointer: its chunks come from the attachment store
 * over presigned urls (DownloadChunkManager), are opened with the pointer's key and stored as the
 * attachment's data. One download runs at a time (AttachmentDownloadJobPredicate); a manual one
 * (the user tapped it) goes first.
 */
package org.velreno.securesms.jobs;

import androidx.annotation.NonNull;

import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.attachments.ChunkedEncryptionService;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.attachments.DownloadChunkManager;
import org.velreno.securesms.database.AttachmentDatabase;
import org.velreno.securesms.database.ChunkTable;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.jobmanager.Data;
import org.velreno.securesms.jobmanager.Job;
import org.velreno.securesms.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class AttachmentDownloadJob extends BaseJob {

  public static final String KEY = "AttachmentDownloadJob";

  private static final String TAG = Log.tag(AttachmentDownloadJob.class);

  private static final String KEY_MESSAGE_ID = "message_id";
  private static final String KEY_ROW_ID     = "part_row_id";
  private static final String KEY_UNIQUE_ID  = "part_unique_id";
  private static final String KEY_MANUAL     = "manual";

  private final long         messageId;
  private final AttachmentId attachmentId;
  private final boolean      manual;

  public AttachmentDownloadJob(long messageId, @NonNull AttachmentId attachmentId, boolean manual) {
    // Each attachment gets its own queue from its row and unique ids: row 12 with unique id 345
    // gives "AttachmentDownloadJob12-345". The job waits for the NetworkConstraint, lives one day
    // and tries at most three times.
    this(new Job.Parameters.Builder()
                            .setQueue("AttachmentDownloadJob" + attachmentId.getRowId() + "-" + attachmentId.getUniqueId())
                            .addConstraint("NetworkConstraint")
                            .setLifespan(TimeUnit.DAYS.toMillis(1))
                            .setMaxAttempts(3)
                            .setMessageId(messageId)
                            .build(),
         messageId, attachmentId, manual);
  }

  /**
   * Used both by the public constructor and by Factory when a stored job is rebuilt.
   */
  private AttachmentDownloadJob(@NonNull Job.Parameters parameters, long messageId, @NonNull AttachmentId attachmentId, boolean manual) {
    super(parameters);
    this.messageId    = messageId;
    this.attachmentId = attachmentId;
    this.manual       = manual;
  }

  @Override
  public @NonNull Data serialize() {
    return new Data.Builder().putLong(KEY_MESSAGE_ID, messageId)
                             .putLong(KEY_ROW_ID, attachmentId.getRowId())
                             .putLong(KEY_UNIQUE_ID, attachmentId.getUniqueId())
                             .putBoolean(KEY_MANUAL, manual)
                             .build();
  }

  @Override
  public @NonNull String getFactoryKey() {
    return KEY;
  }

  @Override
  protected void onRun() throws Exception {
    AttachmentDatabase database   = DatabaseFactory.getAttachmentDatabase(context);
    DatabaseAttachment attachment = database.getAttachment(attachmentId);

    // A missing attachment, or one already marked done, ends the job without error, so repeating
    // the download of the same attachment does nothing.
    if (attachment == null || attachment.getTransferState() == AttachmentDatabase.TRANSFER_PROGRESS_DONE) return;
    // Without a server location and key there is nothing to fetch. The IOException is retried by
    // onShouldRetry until the attempts run out.
    if (attachment.getLocation() == null || attachment.getKey() == null) throw new IOException("No server copy of " + attachmentId);

    ChunkTable chunks = DatabaseFactory.getChunkTable(context);
    // Chunk rows are created only when none exist for this attachment, so a retried attempt keeps
    // the rows an earlier one left instead of adding a second set.
    if (chunks.getChunks(attachmentId.getRowId(), attachmentId.getUniqueId()).isEmpty()) {
      chunks.insertChunks(attachmentId.getRowId(), attachmentId.getUniqueId(), attachment.getLocation(), attachment.getKey(),
                          attachment.getSize(), ChunkedEncryptionService.CHUNK_SIZE);
    }

    // The state is set to started before any bytes move; onFailure sets it to failed if every
    // attempt fails.
    database.setTransferState(messageId, attachmentId, AttachmentDatabase.TRANSFER_PROGRESS_STARTED);

    long threadId = DatabaseFactory.getMmsDatabase(context).getThreadIdForMessage(messageId);
    // isCanceled is handed over as a lambda, so it is read each time it is called rather than once
    // here. try-with-resources closes the stream after its data is stored.
    try (InputStream in = new DownloadChunkManager().downloadChunksBlocking(context, attachmentId.getRowId(), attachmentId.getUniqueId(),
                                                                            null, attachment, threadId, () -> isCanceled()))
    {
      // A null stream means the download did not finish. Throwing IOException makes the attempt
      // retryable.
      if (in == null) throw new IOException("Download of " + attachmentId + " not finished");
      database.insertAttachmentData(messageId, attachmentId, in);
    }
  }

  @Override
  protected boolean onShouldRetry(@NonNull Exception e) {
    // Only IOExceptions are retried, and never after a cancel; any other exception is not retried.
    return e instanceof IOException && !isCanceled();
  }

  @Override
  public void onFailure() {
    Log.w(TAG, "Could not download " + attachmentId);
    DatabaseFactory.getAttachmentDatabase(context).setTransferState(messageId, attachmentId, AttachmentDatabase.TRANSFER_PROGRESS_FAILED);
  }

  public static final class Factory implements Job.Factory<AttachmentDownloadJob> {
    @Override
    public @NonNull AttachmentDownloadJob create(@NonNull Parameters parameters, @NonNull Data data) {
      // Rebuilds the job from the keys serialize writes. The queue and constraint come back in
      // parameters, not from the data.
      return new AttachmentDownloadJob(parameters, data.getLong(KEY_MESSAGE_ID),
                                       new AttachmentId(data.getLong(KEY_ROW_ID), data.getLong(KEY_UNIQUE_ID)),
                                       data.getBoolean(KEY_MANUAL));
    }
  }
}

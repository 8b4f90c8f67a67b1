/*
 * The factory of each job kind, by factory key, so JobManager can rebuild stored jobs after a
 * restart; and the predicates that gate some kinds.
 */
package org.velreno.securesms.jobs;

import android.app.Application;

import androidx.annotation.NonNull;

import org.velreno.securesms.jobmanager.Job;
import org.velreno.securesms.jobmanager.JobPredicate;

import java.util.HashMap;
import java.util.Map;

public final class JobManagerFactories {

  /**
   * A fresh HashMap is built on each call. Each key has to equal what that job's getFactoryKey()
   * returns, or a stored job of that kind has no factory to rebuild it. Classes whose
   * getFactoryKey() returns their KEY match by construction; keys written as string literals, such
   * as "RetrieveProfileJob", have to be kept equal by hand.
   */
  public static @NonNull Map<String, Job.Factory> getJobFactories(@NonNull Application application) {
    // A HashMap holds one factory per key, so putting the same key twice would leave only the
    // later factory.
    Map<String, Job.Factory> factories = new HashMap<>();
    factories.put("RetrieveProfileJob", new RetrieveProfileJob.Factory());
    factories.put(TrimThreadJob.KEY, new TrimThreadJob.Factory());
    factories.put(PushTextSendJob.KEY, new PushTextSendJob.Factory());
    factories.put(PushMediaSendJob.KEY, new PushMediaSendJob.Factory());
    factories.put(AttachmentUploadJob.KEY, new AttachmentUploadJob.Factory());
    factories.put(AttachmentDownloadJob.KEY, new AttachmentDownloadJob.Factory());
    factories.put(StatusColorRefreshJob.KEY, new StatusColorRefreshJob.Factory());
    factories.put(SetMessageReceiveTimestampJob.KEY, new SetMessageReceiveTimestampJob.Factory());
    factories.put(PushNotificationReceiveJob.KEY, new PushNotificationReceiveJob.Factory());
    factories.put("ForwardJob", new ForwardJob.Factory());
    factories.put(ShareExtensionSendJob.TAG, new ShareExtensionSendJob.Factory());
    factories.put("LinkPreviewAttachmentDownloadJob", new LinkPreviewAttachmentDownloadJob.Factory());
    factories.put(DirectoryRefreshJob.KEY, new DirectoryRefreshJob.Factory());
    factories.put(DeleteChatJob.KEY, new DeleteChatJob.Factory());
    factories.put("LocalSnapshotJob", new LocalSnapshotJob.Factory());
    factories.put(SendExportInfoLogJob.KEY, new SendExportInfoLogJob.Factory());
    factories.put(HtmlBackupJob.KEY, new HtmlBackupJob.Factory());
    factories.put(LocalBackupJob.KEY, new LocalBackupJob.Factory());
    factories.put(MultiDeviceProfileKeyUpdateJob.KEY, new MultiDeviceProfileKeyUpdateJob.Factory());
    factories.put("LicenseCheckJob", new LicenseCheckJob.Factory());
    factories.put("DebugMessageSendJob", new DebugMessageSendJob.Factory());
    factories.put("MockDataInsertJob", new MockDataInsertJob.Factory());
    factories.put("MockDataBulkInsertJob", new MockDataBulkInsertJob.Factory());
    factories.put(AttachmentCompressionJob.KEY, new AttachmentCompressionJob.Factory());
    factories.put("PushBroadcastMessageSendJob", new PushBroadcastMessageSendJob.Factory());
    factories.put(MultiDeviceReadReceiptUpdateJob.KEY, new MultiDeviceReadReceiptUpdateJob.Factory());
    factories.put(MessageLogSharingJob.KEY, new MessageLogSharingJob.Factory());
    factories.put(RefreshPreKeysJob.KEY, new RefreshPreKeysJob.Factory());
    return factories;
  }

  /**
   * Maps a factory key to the predicate that gates jobs of that kind; one predicate instance
   * serves all of its keys.
   */
  public static @NonNull Map<String, JobPredicate> getJobPredicates(@NonNull Application application) {
    Map<String, JobPredicate> predicates = new HashMap<>();

    // Each predicate is built once from the application and registered under every key in its
    // FACTORY_KEYS list.
    AttachmentCompressionJobPredicate compression = new AttachmentCompressionJobPredicate(application);
    for (String factoryKey : AttachmentCompressionJobPredicate.FACTORY_KEYS) predicates.put(factoryKey, compression);

    AttachmentDownloadJobPredicate download = new AttachmentDownloadJobPredicate(application);
    // Download keys are put after compression keys, so a key listed in both would end up with the
    // download predicate.
    for (String factoryKey : AttachmentDownloadJobPredicate.FACTORY_KEYS) predicates.put(factoryKey, download);

    return predicates;
  }
}

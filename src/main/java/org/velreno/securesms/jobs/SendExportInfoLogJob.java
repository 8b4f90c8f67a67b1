/*
 * Tells the server which conversations an HTML export covered: the sealed report HtmlBackupJob
 * built, sent once the network is up.
 */
package org.velreno.securesms.jobs;

import androidx.annotation.NonNull;

import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobmanager.Data;
import org.velreno.securesms.jobmanager.Job;
import org.velreno.securesms.jobmanager.impl.NetworkConstraint;
import org.velreno.securesms.util.Base64;
import org.whispersystems.signalservice.internal.push.CipherDTO;

import java.io.IOException;

/**
 * The CipherDTO is held in memory from construction until onRun; serialize keeps only its content
 * bytes, so a job restored by the Factory carries that content and nothing else.
 */
public class SendExportInfoLogJob extends BaseJob {

  public static final String KEY = "SendExportInfoLogJob";

  private static final String KEY_CONTENT = "content";

  private final CipherDTO cipher;

  public SendExportInfoLogJob(@NonNull CipherDTO cipher) {
    // Every job of this kind shares the KEY queue, waits for the network constraint and gets at
    // most three attempts.
    this(new Job.Parameters.Builder().setQueue(KEY).addConstraint(NetworkConstraint.KEY).setMaxAttempts(3).build(), cipher);
  }

  private SendExportInfoLogJob(@NonNull Job.Parameters parameters, @NonNull CipherDTO cipher) {
    super(parameters);
    this.cipher = cipher;
  }

  @Override
  public @NonNull Data serialize() {
    // Data holds strings, so the sealed bytes are stored as Base64; the Factory decodes them back.
    return new Data.Builder().putString(KEY_CONTENT, Base64.encodeBytes(cipher.getContent())).build();
  }

  @Override
  public @NonNull String getFactoryKey() {
    return KEY;
  }

  @Override
  protected void onRun() throws IOException {
    // An IOException thrown here goes to onShouldRetry, which sends the job back for another
    // attempt while attempts remain.
    ApplicationDependencies.getSignalServiceAccountManager().sendExportInfoLog(cipher);
  }

  @Override
  protected boolean onShouldRetry(@NonNull Exception e) {
    // Only network-type failures are retried; any other exception ends the job at once.
    return e instanceof IOException;
  }

  /**
   * Nothing is done when attempts run out.
   */
  @Override
  public void onFailure() {
  }

  public static final class Factory implements Job.Factory<SendExportInfoLogJob> {
    @Override
    public @NonNull SendExportInfoLogJob create(@NonNull Job.Parameters parameters, @NonNull Data data) {
      try {
        // The content read here is what serialize wrote, so decoding reverses that Base64 step.
        return new SendExportInfoLogJob(parameters, new CipherDTO(Base64.decode(data.getString(KEY_CONTENT))));
      } catch (IOException e) {
        // A decode failure is rethrown as an AssertionError, since stored data is expected to
        // decode.
        throw new AssertionError(e);
      }
    }
  }
}

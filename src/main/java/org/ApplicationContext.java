/*
 * The app's Application: sets up ApplicationDependencies (job manager, database observer,
 * network clients, service access) and fills the dangerous-link list when the process starts, and
 * holds the app-wide state the screens read through getInstance() (the message notifier, the timer
 * of disappearing messages, the online status sender, who is typing where). A push for this
 * install (the push stand-in) fetches the messages waiting on the service.
 */
package org;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import org.prisanex.call.pref.CallPreferencesProviderHolder;
import org.prisanex.call.watermark.WatermarkProviderHolder;
import org.velreno.securesms.backup.LocalSnapshotRecovery;
import org.velreno.securesms.broadcast.LocalSnapshotListener;
import org.velreno.securesms.broadcast.LicenseCheckListener;
import org.velreno.securesms.call.CallPreferencesProviderImpl;
import org.velreno.securesms.call.WatermarkProviderImpl;
import org.velreno.securesms.components.OnlineStatusSender;
import org.velreno.securesms.components.typing.TypingStatusRepository;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.dependencies.ApplicationDependencyProvider;
import org.velreno.securesms.jobs.PushNotificationReceiveJob;
import org.velreno.securesms.maliciouslink.MaliciousLinkDatabase;
import org.velreno.securesms.notifications.MessageNotifier;
import org.velreno.securesms.notifications.NotificationChannels;
import org.velreno.securesms.providers.BlobProvider;
import org.velreno.securesms.service.ExpiringMessageManager;
import org.velreno.securesms.util.TextSecurePreferences;
import org.whispersystems.signalservice.internal.server.PushService;

public class ApplicationContext extends Application {

  private static volatile boolean isPassphraseRequired = true;

  private static volatile List<LocalSnapshotRecovery.PendingDb> recoveryPending = Collections.emptyList();

  private MessageNotifier        messageNotifier;
  private ExpiringMessageManager expiringMessageManager;
  private OnlineStatusSender     onlineStatusSender;
  private TypingStatusRepository typingStatusRepository;

  public static @NonNull ApplicationContext getInstance(@NonNull Context context) {
    return (ApplicationContext) context.getApplicationContext();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    recoveryPending = LocalSnapshotRecovery.detectPending(this);
    ApplicationDependencies.init(this, new ApplicationDependencyProvider(this));
    messageNotifier        = new MessageNotifier();
    expiringMessageManager = new ExpiringMessageManager(this);
    onlineStatusSender     = new OnlineStatusSender();
    typingStatusRepository = new TypingStatusRepository();
    if (!isRecoveryPending()) {
      DatabaseFactory.getWritableDatabase(this);
      LocalSnapshotListener.schedule(this);
    }
    ApplicationDependencies.getAppForegroundObserver();
    ApplicationDependencies.getJobManager();
    NotificationChannels.create(this);
    BlobProvider.getInstance().onSessionStart(this);
    CallPreferencesProviderHolder.setProvider(new CallPreferencesProviderImpl());
    WatermarkProviderHolder.setProvider(new WatermarkProviderImpl(this));
    LicenseCheckListener.schedule(this);
    if (TextSecurePreferences.getFcmToken(this) == null) TextSecurePreferences.setFcmToken(this, PushService.newToken());
    PushService.register(TextSecurePreferences.getFcmToken(this), () -> ApplicationDependencies.getJobManager().add(new PushNotificationReceiveJob()));
    MaliciousLinkDatabase.seedIfNeededAsync(this);
  }

  public @NonNull MessageNotifier getMessageNotifier() {
    return messageNotifier;
  }

  public @NonNull ExpiringMessageManager getExpiringMessageManager() {
    return expiringMessageManager;
  }

  public @NonNull OnlineStatusSender getOnlineStatusSender() {
    return onlineStatusSender;
  }

  public @NonNull TypingStatusRepository getTypingStatusRepository() {
    return typingStatusRepository;
  }

  /** Whether one of the app's screens is on screen. */
  public boolean isAppVisible() {
    return ApplicationDependencies.getAppForegroundObserver().isForegrounded();
  }

  /**
   * Cleared before the app hands the user to another app (a picker, a viewer, the contacts app),
   * so coming back from there is not taken for a return from the background.
   */
  public static void setIsPassphraseRequired(boolean required) {
    isPassphraseRequired = required;
  }

  public static boolean isPassphraseRequired() {
    return isPassphraseRequired;
  }

  /** The databases found corrupt at start; until they are recovered the app opens none of them. */
  public static @NonNull List<LocalSnapshotRecovery.PendingDb> getRecoveryPending() {
    return recoveryPending;
  }

  public static boolean isRecoveryPending() {
    return !recoveryPending.isEmpty();
  }
}

/*
 * The app's notification channel for messages. A channel's sound, vibration and light can't be
 * changed once it exists, so a change makes the next version of the channel with the new setting
 * and deletes the old one.
 */
package org.velreno.securesms.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import org.msb.vatan.R;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.TextSecurePreferences;

public class NotificationChannels {

  private static final String TAG = Log.tag(NotificationChannels.class);

  /**
   * The channel id is this prefix plus a version number, e.g. messages_1 at first and messages_2
   * after one settings change.
   */
  private static final String MESSAGES_PREFIX        = "messages_";
  /**
   * Holds the current version in default shared preferences; absent means 1.
   */
  private static final String PREF_MESSAGES_VERSION  = "pref_notification_messages_channel_version";

  public static boolean supported() {
    return Build.VERSION.SDK_INT >= 26;
  }

  /** Makes the messages channel if it isn't there yet, from the stored notification settings. */
  public static synchronized void create(@NonNull Context context) {
    if (!supported()) return;

    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    // An existing channel keeps its settings; the stored preferences only seed a new one.
    if (notificationManager.getNotificationChannel(getMessagesChannel(context)) != null) return;

    notificationManager.createNotificationChannel(newMessagesChannel(context,
                                                                     getMessagesChannel(context),
                                                                     TextSecurePreferences.getNotificationRingtone(context),
                                                                     TextSecurePreferences.isNotificationVibrateEnabled(context),
                                                                     TextSecurePreferences.getNotificationLedColor(context)));
  }

  /**
   * Synchronized with the other channel methods on the class, so reading the version can't
   * interleave with a replace bumping it.
   */
  public static synchronized @NonNull String getMessagesChannel(@NonNull Context context) {
    return MESSAGES_PREFIX + PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_MESSAGES_VERSION, 1);
  }

  /**
   * Uri.EMPTY stands for no sound; newMessagesChannel turns it back into null.
   */
  public static synchronized @NonNull Uri getMessageRingtone(@NonNull Context context) {
    NotificationChannel channel = getOrCreateMessagesChannel(context);
    Uri                 sound   = channel.getSound();
    return sound != null ? sound : Uri.EMPTY;
  }

  public static synchronized boolean getMessageVibrate(@NonNull Context context) {
    return getOrCreateMessagesChannel(context).shouldVibrate();
  }

  /**
   * Each update reads the current channel, keeps its other two settings and swaps in a channel
   * with the one changed value; turning vibration off on messages_2 makes messages_3 with the same
   * sound and light.
   */
  public static synchronized void updateMessageRingtone(@NonNull Context context, @Nullable Uri uri) {
    NotificationChannel current = getOrCreateMessagesChannel(context);
    replaceMessagesChannel(context, uri, current.shouldVibrate(), ledColor(current));
  }

  public static synchronized void updateMessageVibrate(@NonNull Context context, boolean enabled) {
    NotificationChannel current = getOrCreateMessagesChannel(context);
    replaceMessagesChannel(context, current.getSound(), enabled, ledColor(current));
  }

  /**
   * The color is a string such as "#FF0000", or "none" to turn the light off.
   */
  public static synchronized void updateMessagesLedColor(@NonNull Context context, @NonNull String color) {
    NotificationChannel current = getOrCreateMessagesChannel(context);
    replaceMessagesChannel(context, current.getSound(), current.shouldVibrate(), color);
  }

  /** Renames the recipient's own notification channel, if it has one, after its name changed. */
  public static synchronized void updateContactChannelName(@NonNull Context context, @NonNull Recipient recipient) {
    if (!supported()) return;

    // Only recipients with a stored channel id are touched; a stored id whose channel no longer
    // exists is left alone.
    String channelId = DatabaseFactory.getRecipientDatabase(context).getNotificationChannel(recipient.getAddress());
    if (channelId == null) return;

    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    NotificationChannel channel             = notificationManager.getNotificationChannel(channelId);
    if (channel == null) return;

    // Creating an existing channel again updates its name but not its sound or vibration, so this
    // is enough to rename it.
    channel.setName(recipient.toShortString());
    notificationManager.createNotificationChannel(channel);
  }

  /** Opens the system settings of one channel. */
  public static void openChannelSettings(@NonNull Context context, @NonNull String channelId) {
    // If no activity handles the intent it is logged instead of thrown; NEW_TASK lets a
    // non-activity context start it.
    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.w(TAG, "No activity for the channel settings.", e);
    }
  }

  private static NotificationChannel getOrCreateMessagesChannel(@NonNull Context context) {
    // create makes the channel first if it is absent, so the lookup that follows finds it.
    create(context);
    return context.getSystemService(NotificationManager.class).getNotificationChannel(getMessagesChannel(context));
  }

  private static void replaceMessagesChannel(@NonNull Context context, @Nullable Uri sound, boolean vibrate, @NonNull String ledColor) {
    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    // The old id is read before the version is bumped so it can be deleted once the new channel
    // exists: from version 2, messages_3 is made and messages_2 deleted.
    String              oldId               = getMessagesChannel(context);
    int                 version             = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_MESSAGES_VERSION, 1) + 1;

    // apply updates the in-memory preferences at once, so getMessagesChannel below already sees
    // the new version.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_MESSAGES_VERSION, version).apply();

    notificationManager.createNotificationChannel(newMessagesChannel(context, getMessagesChannel(context), sound, vibrate, ledColor));
    // Deleting only after the new channel is made keeps a messages channel in place throughout the
    // swap.
    notificationManager.deleteNotificationChannel(oldId);
  }

  private static NotificationChannel newMessagesChannel(@NonNull Context context, @NonNull String id,
                                                        @Nullable Uri sound, boolean vibrate, @NonNull String ledColor)
  {
    NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.NotificationChannel_messages), NotificationManager.IMPORTANCE_HIGH);

    // Null and Uri.EMPTY both mean silent; the instant communication usage marks the sound as a
    // message alert.
    channel.setSound(sound == null || Uri.EMPTY.equals(sound) ? null : sound,
                     new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                                                  .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                                                  .build());
    channel.enableVibration(vibrate);

    // "none" turns the light off; any other string is parsed as a color.
    if ("none".equals(ledColor)) {
      channel.enableLights(false);
    } else {
      channel.enableLights(true);
      channel.setLightColor(parseColor(ledColor));
    }
    return channel;
  }

  private static @NonNull String ledColor(@NonNull NotificationChannel channel) {
    // Turns the light back into the setting string: the low 24 bits as six hex digits, so light
    // color 0xFF00FF00 gives "#00FF00"; lights off give "none".
    return channel.shouldShowLights() ? String.format("#%06X", 0xFFFFFF & channel.getLightColor()) : "none";
  }

  private static int parseColor(@NonNull String color) {
    try {
      // A string Color can't parse falls back to blue rather than failing the channel update.
      return Color.parseColor(color);
    } catch (IllegalArgumentException e) {
      return Color.BLUE;
    }
  }
}

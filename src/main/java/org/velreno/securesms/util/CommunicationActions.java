/*
 * What the contact, call log and group screens do for a person or a group: open the conversation,
 * or place a voice, video or group call through the call module once the microphone (and, for
 * video, the camera) may be used.
 */
package org.velreno.securesms.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import org.prisanex.call.CallManager;
import org.velreno.securesms.call.CallDatabaseProviderImpl;
import org.velreno.securesms.call.CallNotificationProviderImpl;
import org.velreno.securesms.call.CallPreferencesProviderImpl;
import org.velreno.securesms.call.RecipientProviderImpl;
import org.velreno.securesms.call.encryption.CallV3EncryptionProvider;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.permissions.Permissions;
import org.velreno.securesms.recipients.Recipient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static entry points: the voice, video and group call methods all pass through startCallInternal,
 * which puts placeCall behind a permission request, while startConversation starts the activity
 * directly.
 */
public class CommunicationActions {

  /**
   * The activity is started by a class-name string, so renaming that activity is not caught at
   * compile time.
   */
  private static final String CONVERSATION_ACTIVITY = "org.velreno.securesms.conversation.ConversationActivity";

  /** Opens the conversation with the recipient, with text ready to send when given. */
  public static void startConversation(@NonNull Context context, @NonNull Recipient recipient, @Nullable String text) {
    Intent intent = new Intent().setClassName(context, CONVERSATION_ACTIVITY);
    intent.putExtra("address", recipient.getAddress());
    // The thread id is looked up here, so the conversation receives it together with the address.
    intent.putExtra("thread_id", DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient));
    // Null text adds no extra at all, rather than an empty one.
    if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
    context.startActivity(intent);
  }

  public static void startVoiceCall(@NonNull FragmentActivity activity, @NonNull Recipient recipient) {
    // Null members and a null group id make this a one-to-one call.
    startCallInternal(activity, recipient, false, null, null);
  }

  public static void startVideoCall(@NonNull FragmentActivity activity, @NonNull Recipient recipient) {
    startCallInternal(activity, recipient, true, null, null);
  }

  /** Calls the members of the group (recipient), all at once. */
  public static void startGroupCall(@NonNull FragmentActivity activity, @NonNull Recipient recipient, @NonNull List<Recipient> members,
                                    boolean isVideoCall, @Nullable String groupId)
  {
    startCallInternal(activity, recipient, isVideoCall, members, groupId);
  }

  /** Places the call once the permissions it needs are granted; members null is a one-to-one call. */
  public static void startCallInternal(@NonNull FragmentActivity activity, @NonNull Recipient recipient, boolean isVideoCall,
                                       @Nullable List<Recipient> members, @Nullable String groupId)
  {
    // A video call needs the camera as well as the microphone; an audio-only call asks for
    // RECORD_AUDIO alone.
    String[] permissions = isVideoCall ? new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                                       : new String[] {Manifest.permission.RECORD_AUDIO};

    // ifNecessary skips the prompt when every permission is already held; placeCall runs only from
    // onAllGranted, and no denial handler is set here.
    Permissions.with(activity)
               .request(permissions)
               .ifNecessary()
               .onAllGranted(() -> placeCall(activity, recipient, isVideoCall, members, groupId))
               .execute();
  }

  private static void placeCall(@NonNull FragmentActivity activity, @NonNull Recipient recipient, boolean isVideoCall,
                                @Nullable List<Recipient> members, @Nullable String groupId)
  {
    // Participants are serialized addresses: every member for a group call, otherwise the
    // recipient alone.
    List<String> participants = new ArrayList<>();
    if (members != null) {
      for (Recipient member : members) participants.add(member.getAddress().serialize());
    } else {
      participants = Collections.singletonList(recipient.getAddress().serialize());
    }

    // Builds new provider instances on every call. The group flag is members != null, so an empty
    // but non-null member list still places a group call. The recipient's short name and address
    // identify the call, and the local number and conference setting come from
    // TextSecurePreferences.
    CallManager.getInstance(activity.getApplication(),
                            new CallV3EncryptionProvider(),
                            new CallDatabaseProviderImpl(),
                            new RecipientProviderImpl(),
                            new CallNotificationProviderImpl(),
                            new CallPreferencesProviderImpl())
               .startCall(participants,
                          isVideoCall,
                          members != null,
                          groupId,
                          recipient.toShortString(),
                          recipient.getAddress().serialize(),
                          null,
                          TextSecurePreferences.getLocalNumber(activity),
                          TextSecurePreferences.isConferenceCallActive(activity));
  }
}

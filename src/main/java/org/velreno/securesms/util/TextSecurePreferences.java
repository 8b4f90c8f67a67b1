/*
 * Every accessor reads or writes one key of the default SharedPreferences, which
 * getSharedPreferences looks up on each call; the class holds no state of its own. Getters hand
 * their default to SharedPreferences, so a key that was never written, or was cleared by storing a
 * null string, reads as that default. Setters go through apply, which updates the in-memory copy
 * at once and writes to disk later; only setInternetConnectionDisabledBlocking commits. Values
 * that are not plain types are kept as text: lists as JSON arrays, media types and download limits
 * as comma lists, the last HTML export as JSON, and the text size as a number string.
 */
package org.velreno.securesms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreno.securesms.backup.BackupProto;
import org.velreno.securesms.htmlBackup.HtmlBackupInfo;
import org.velreno.securesms.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The app's settings and small account state, kept in the default SharedPreferences. Keys shared
 * with the settings screens (pref_theme, pref_language, pref_message_body_text_size, the media
 * download keys, pref_led_color, ...) are the ones those screens read and write.
 *
 * Features that the account's organisation can switch off (calls, PTT, channels, broadcasts,
 * bots, tasks, emergency help, HTML export, linked devices, ...) read as on until switched off;
 * administration, debug and tracking settings read as off.
 */
public class TextSecurePreferences {

  /**
   * Tag for the warnings logged when a stored number, list or JSON value cannot be read, and for
   * each push-registration change.
   */
  private static final String TAG = Log.tag(TextSecurePreferences.class);

  // Account; these keys are the ones KeyValueDatabase takes over.
  private static final String LOCAL_NUMBER_PREF                 = "pref_local_number";
  /**
   * The key strings are what sits on disk: renaming one makes the value already stored under the
   * old string read as its default.
   */
  private static final String LOCAL_NAME_PREF                   = "pref_local_name";
  private static final String LOCAL_LASTNAME_PREF               = "pref_local_lastname";
  private static final String PROFILE_KEY_PREF                  = "pref_profile_key";
  private static final String PROFILE_NAME_PREF                 = "pref_profile_name";
  /**
   * This key is spelled without the pref_ prefix its neighbours have; existing values are stored
   * under exactly this string.
   */
  private static final String PROFILE_ABOUT_PREF               = "profile_about";
  private static final String SIGNATURE_PREF                    = "pref_signature";
  private static final String SIGNALING_KEY_PREF                = "pref_signaling_key";
  /**
   * Despite GCM in the constant's name, this key holds what getPushServerPassword and
   * setPushServerPassword read and write.
   */
  private static final String GCM_PASSWORD_PREF                 = "pref_gcm_password";
  private static final String BACKUP_PASSPHRASE_PREF            = "pref_backup_passphrase";
  private static final String GROUP_V1_IGNORED_PREF             = "pref_group_v1_ignored";
  private static final String BACKUP_KEY_PASSWORD_PREF          = "pref_backup_key_password";
  private static final String ENCRYPTED_BACKUP_PASSPHRASE_PREF  = "pref_encrypted_backup_passphrase";
  /**
   * Holds the token read and written by getFcmToken and setFcmToken.
   */
  private static final String GCM_REGISTRATION_ID_PREF          = "pref_gcm_registration_id";
  /**
   * This key and the password key below are kept as separate strings; either reads null until a
   * value is stored.
   */
  private static final String LINK_DEVICES_CODE_PREF            = "pref_baykar_link_devices_code";
  private static final String LINK_DEVICES_PASSWORD_PREF        = "pref_baykar_link_devices_password";
  private static final String LOCAL_REGISTRATION_ID_PREF        = "pref_local_registration_id";
  private static final String PROFILE_AVATAR_ID_PREF            = "pref_profile_avatar_id";
  /**
   * The key string says thumbnail_avatar while the constant says PROFILE_THUMBNAIL; the string is
   * what is stored.
   */
  private static final String PROFILE_THUMBNAIL_ID_PREF         = "pref_thumbnail_avatar_id";
  private static final String SIGNATURE_VERIFIED_PREF           = "pref_is_signature_verified";
  private static final String IS_ADMIN_PREF                     = "pref_is_admin";

  /**
   * Backs isPushRegistered; setPushRegistered logs every change before writing it.
   */
  private static final String REGISTERED_GCM_PREF               = "pref_gcm_registered";
  private static final String PROMPTED_PUSH_REGISTRATION_PREF   = "pref_prompted_push_registration";
  private static final String MULTI_DEVICE_PROVISIONED_PREF     = "pref_multi_device";
  private static final String GUEST_LOGIN_PREF                  = "pref_is_guest_login";
  private static final String LAST_LOGIN_AT_PREF                = "pref_last_login_at";
  private static final String DEVICE_INFO_PREF                  = "pref_device_info";
  private static final String LAST_SEEN_VERSION_PREF            = "pref_last_seen_version";
  private static final String IDENTITY_CONTACT_URI_PREF         = "pref_identity_contact_uri";
  private static final String NEEDS_SQLCIPHER_MIGRATION_PREF    = "pref_needs_sql_cipher_migration";
  private static final String ATTACHMENT_ENCRYPTED_SECRET_PREF  = "pref_attachment_encrypted_secret";
  private static final String ATTACHMENT_UNENCRYPTED_SECRET_PREF = "pref_attachment_unencrypted_secret";
  private static final String DATABASE_ENCRYPTED_SECRET_PREF    = "pref_database_encrypted_secret";
  private static final String DATABASE_UNENCRYPTED_SECRET_PREF  = "pref_database_unencrypted_secret";
  private static final String PROFILE_AVATAR_MIGRATED_PREF      = "pref_profile_avatar_migrated";
  private static final String PROFILE_THUMBNAIL_MIGRATED_PREF   = "pref_profile_thumbnail_migrated";
  /**
   * Stored as a JSON array through setStringListPreference, so the order of recent searches is
   * kept.
   */
  private static final String RECENT_SEARCHED_RECIPIENTS_PREF   = "pref_recent_searched_recipients";
  private static final String STATUS_PRIVACY_POLICY_PREF        = "pref_status_privacy_policy";
  /**
   * Also a JSON array, so contacts come back in the order they were stored, duplicates included.
   */
  private static final String EMERGENCY_CONTACTS_PREF           = "pref_emergency_contacts";
  private static final String KW_PREF                           = "pref_kw";
  private static final String KW2_TOFU_STARTED_AT_PREF          = "pref_kw2_tofu_started_at";
  private static final String KW2_TOFU_CLOSED_PREF              = "pref_kw2_tofu_closed";
  private static final String SUPPORT_NUMBER_PREF               = "pref_support_number";
  private static final String BASE_URL_PREF                     = "pref_base_url";
  /**
   * Unlike the other account flags, this one reads as true until a false value is stored (see
   * getIsServerServiceReady).
   */
  private static final String SERVER_SERVICE_READY_PREF         = "pref_is_server_service_ready";

  // Appearance and chats
  private static final String THEME_PREF                        = "pref_theme";
  private static final String LANGUAGE_PREF                     = "pref_language";
  /**
   * The settings screen writes this value as a string, which is why getMessageBodyTextSize parses
   * it rather than reading an int.
   */
  private static final String MESSAGE_BODY_TEXT_SIZE_PREF       = "pref_message_body_text_size";
  private static final String ENTER_SENDS_PREF                  = "pref_enter_sends";
  private static final String SYSTEM_EMOJI_PREF                 = "pref_system_emoji";
  /**
   * This key may be absent on purpose: hasShouldUseSoftwareAecPreference tells an unset value
   * apart from a stored false.
   */
  private static final String SOFTWARE_AEC_PREF                 = "pref_use_software_aec";
  private static final String ADVANCED_NOISE_ISOLATION_PREF     = "pref_advanced_noise_isolation";
  private static final String AUTO_REPLY_MESSAGE_PREF           = "pref_auto_reply_message";
  private static final String CONVERSATION_DARK_BACKGROUND_PREF = "pref_conversation_dark_background";
  private static final String CONVERSATION_LIGHT_BACKGROUND_PREF = "pref_conversation_light_background";
  /**
   * These two constants lack the _PREF suffix but are keys like the rest.
   */
  private static final String THREAD_TRIM_ENABLED               = "pref_trim_threads";
  /**
   * Read with getInt, so the value must be stored as an int; a string under this key makes getInt
   * throw ClassCastException.
   */
  private static final String THREAD_TRIM_LENGTH                = "pref_trim_length";

  // Notifications
  private static final String NOTIFICATION_PREF                 = "pref_key_enable_notifications";
  private static final String RINGTONE_PREF                     = "pref_key_ringtone";
  private static final String VIBRATE_PREF                      = "pref_key_vibrate";
  private static final String LED_COLOR_PREF                    = "pref_led_color";
  private static final String LED_BLINK_PREF                    = "pref_led_blink";
  private static final String NOTIFICATION_PRIVACY_PREF         = "pref_notification_privacy";
  private static final String CALL_NOTIFICATIONS_PREF           = "pref_call_notifications";
  private static final String CALL_RINGTONE_PREF                = "pref_call_ringtone";
  private static final String PENDING_MESSAGE_COUNT_PREF        = "pref_pending_message_count";
  private static final String PENDING_CALL_COUNT_PREF           = "pref_pending_call_count";
  private static final String DISMISS_CALL_COUNT_PREF           = "pref_dismiss_call_count";
  private static final String PENDING_SYSTEM_MESSAGES_COUNT_PREF   = "pref_pending_system_messages_count";
  private static final String PENDING_SYSTEM_MESSAGES_ENABLED_PREF = "pref_pending_system_messages_enabled";

  // Privacy
  private static final String SCREEN_LOCK_PREF                  = "pref_android_screen_lock";
  /**
   * Read and written as a long; a value of another type under this key makes getLong throw
   * ClassCastException.
   */
  private static final String SCREEN_LOCK_TIMEOUT_PREF          = "pref_android_screen_lock_timeout";
  private static final String DISABLE_PASSPHRASE_PREF           = "pref_disable_passphrase";
  private static final String INCOGNITO_KEYBOARD_PREF           = "pref_incognito_keyboard";
  /**
   * The key string pref_turn_only is what isTurnOnly and setTurnOnlyPref use; the constant's name
   * and its key differ.
   */
  private static final String ALWAYS_RELAY_CALLS_PREF           = "pref_turn_only";
  private static final String READ_RECEIPTS_PREF                = "pref_read_receipts";
  private static final String ONLINE_AND_LAST_SEEN_PREF         = "pref_online_and_last_seen";

  // Data and storage
  private static final String MEDIA_DOWNLOAD_MOBILE_PREF        = "pref_media_download_type_mobile";
  private static final String MEDIA_DOWNLOAD_WIFI_PREF          = "pref_media_download_type_wifi";
  private static final String MEDIA_DOWNLOAD_ROAMING_PREF       = "pref_media_download_type_roaming";
  /**
   * Comma-separated integers, one per media type; see getDownloadLimits for how they are read and
   * when the defaults take over.
   */
  private static final String DOWNLOAD_LIMIT_MOBILE_PREF        = "pref_attachment_download_length_mobile";
  private static final String DOWNLOAD_LIMIT_WIFI_PREF          = "pref_attachment_download_length_wifi";
  private static final String DOWNLOAD_LIMIT_ROAMING_PREF       = "pref_attachment_download_length_roaming";
  private static final String CALL_BANDWIDTH_MODE_PREF          = "pref_call_bandwidth_mode";
  private static final String LAST_HTML_BACKUP_PATH_PREF        = "pref_last_html_backup_path";
  /**
   * Holds an HtmlBackupInfo serialised to JSON, written only by setExportLastChat.
   */
  private static final String EXPORT_LAST_CHAT_PREF             = "pref_export_last_chat";

  // Backups
  private static final String BACKUP_ENABLED_PREF               = "pref_backup_enabled";
  private static final String NEXT_LOCAL_BACKUP_AT_PREF         = "pref_next_local_backup_at";
  private static final String BACKUP_SKIPPED_PREF               = "pref_backup_skipped";
  private static final String BACKUP_KEY_AUTO_PREF              = "pref_backup_key_auto";
  private static final String NEXT_BACKUP_TIME_PREF             = "pref_next_backup_time";
  private static final String LAST_LOCAL_SNAPSHOT_TIME_PREF     = "pref_last_local_snapshot_time";

  // Advanced
  private static final String BETA_USER_PREF                    = "pref_beta_user";
  private static final String SENTRY_PREF                       = "pref_sentry_logs";
  private static final String MESSAGE_LOG_SHARING_PREF          = "pref_message_log_sharing";
  private static final String DISABLE_INTERNET_PREF             = "pref_disable_internet_connection";
  private static final String OPTIONAL_LOCATION_TRACK_PREF      = "pref_optional_location_track";
  private static final String SHOW_DEBUG_SCREEN_PREF            = "pref_show_debug_screen";
  private static final String PHONE_STATE_REQUESTED_PREF        = "pref_phone_state_permission_requested";

  // Version updates
  private static final String LAST_APK_VERSION_ON_SERVER_PREF   = "pref_last_apk_version_on_server";
  private static final String LAST_APK_VERSION_DOWNLOADING_PREF = "pref_last_apk_version_downloading";
  private static final String UPDATE_APK_DOWNLOAD_ID_PREF       = "pref_update_apk_download_id";
  private static final String UPDATE_APK_VERSION_PREF           = "pref_update_apk_version";
  private static final String SKIP_THIS_VERSION_PREF            = "pref_skip_this_version";

  // Licence
  private static final String LICENSE_TOKEN_SEALED_PREF         = "pref_license_token_sealed";
  private static final String LICENSE_NO_VALID_DAYS_PREF        = "pref_license_no_valid_days";
  private static final String LICENSE_NO_VALID_REASON_PREF      = "pref_license_no_valid_reason";
  private static final String LICENSE_INVALID_TOKEN_PREF        = "pref_license_invalid_token_recorded";
  private static final String LICENSE_WARNING_PENDING_PREF      = "pref_license_warning_pending";
  private static final String LICENSE_CHECK_TIME_PREF           = "pref_license_check_time";
  private static final String LICENSE_CLOCK_FLOOR_PREF          = "pref_license_clock_floor";

  // Organisation policy: what the account may use
  private static final String ADMINISTRATION_ENABLED_PREF       = "pref_administration_enabled";
  private static final String PASSWORD_PROTECTION_FORCED_PREF   = "pref_force_password_protection";
  private static final String LDAP_RESET_PASSWORD_PREF          = "pref_ldap_reset_password";
  private static final String READ_RECEIPT_TOGGLE_PREF          = "pref_read_receipt_toggle";
  private static final String SCREENSHOT_PROTECTION_PREF        = "pref_screenshot_protection";
  private static final String WATERMARK_PREF                    = "pref_watermark_active";
  private static final String SAVE_ATTACHMENT_PREF              = "pref_save_attachment";
  private static final String SHOW_SERVER_IP_PREF               = "pref_show_server_ip_address";
  private static final String LOCATION_TRACK_PREF               = "pref_location_track";
  private static final String UNAUTHORIZED_RECEIVED_PREF        = "pref_unauthorized_received";
  private static final String LOCATION_TRACK_TOGGLE_PREF        = "pref_location_track_toggle";
  private static final String LOCATION_TRACK_PANEL_PREF         = "pref_location_track_request_from_panel";
  /**
   * Read as a long in milliseconds, unlike the boolean policy keys around it.
   */
  private static final String DELETE_MESSAGE_MAX_TIME_PREF      = "pref_delete_message_max_time";
  private static final String DELETE_FOR_EVERYONE_PREF          = "pref_delete_for_everyone";
  private static final String DELETE_FOR_ME_PREF                = "pref_delete_for_me";
  private static final String DELETE_FOR_ME_INCOMING_PREF       = "pref_delete_for_me_incoming";
  private static final String ONE_TO_ONE_CALL_PREF              = "pref_one_to_one_call_active";
  private static final String CONFERENCE_CALL_PREF              = "pref_conference_call_active";
  private static final String GUEST_CONFERENCE_PREF             = "pref_guest_conference";
  private static final String PTT_PREF                          = "pref_ptt_active";
  private static final String CHANNEL_PREF                      = "pref_channel_active";
  private static final String BROADCAST_PREF                    = "pref_broadcast_active";
  private static final String BOT_MESSAGE_PREF                  = "pref_bot_message";
  private static final String TASK_PREF                         = "pref_task_active";
  private static final String ABOUT_PREF                        = "pref_about_active";
  private static final String AUTO_REPLY_ACTIVE_PREF            = "pref_auto_reply_active";
  private static final String PINNED_MESSAGE_PREF               = "pref_pinned_message";
  private static final String DANGEROUS_LINKS_PREF              = "pref_dangerous_links";
  private static final String EMERGENCY_BUTTON_PREF             = "pref_emergency_button";
  private static final String GATE_QR_PREF                      = "pref_gate_qr";
  private static final String EXPORT_CHAT_AS_HTML_PREF          = "pref_export_chat_as_html";
  private static final String DESKTOP_APP_USAGE_PREF            = "pref_desktop_app_usage_permission";

  /** What each network downloads by itself until the user chooses. */
  private static final String DEFAULT_MEDIA_DOWNLOAD            = "image,audio,video,documents,location";
  /** Per-type download limits in MiB: image, audio, video, documents, location. */
  private static final String DEFAULT_DOWNLOAD_LIMITS           = "5,5,5,5,5";
  /**
   * The fewest comma parts getDownloadLimits accepts before it falls back to
   * DEFAULT_DOWNLOAD_LIMITS. A stored list with four or more parts is parsed as it stands,
   * whatever its length.
   */
  private static final int    DOWNLOAD_LIMIT_TYPES              = 4;

  // ---- account ----

  public static String getLocalNumber(Context context) {
    // The default passed is null, so this returns null until a number is stored.
    return getStringPreference(context, LOCAL_NUMBER_PREF, null);
  }

  public static void setLocalNumber(Context context, @Nullable String number) {
    setStringPreference(context, LOCAL_NUMBER_PREF, number);
  }

  public static String getLocalName(Context context) {
    return getStringPreference(context, LOCAL_NAME_PREF, null);
  }

  public static void setLocalName(Context context, @Nullable String name) {
    setStringPreference(context, LOCAL_NAME_PREF, name);
  }

  public static String getLocalLastname(Context context) {
    return getStringPreference(context, LOCAL_LASTNAME_PREF, null);
  }

  public static void setLocalLastname(Context context, @Nullable String lastname) {
    setStringPreference(context, LOCAL_LASTNAME_PREF, lastname);
  }

  public static @Nullable String getProfileKey(Context context) {
    return getStringPreference(context, PROFILE_KEY_PREF, null);
  }

  public static void setProfileKey(Context context, @Nullable String key) {
    setStringPreference(context, PROFILE_KEY_PREF, key);
  }

  public static String getProfileName(Context context) {
    return getStringPreference(context, PROFILE_NAME_PREF, null);
  }

  public static void setProfileName(Context context, @Nullable String name) {
    setStringPreference(context, PROFILE_NAME_PREF, name);
  }

  public static String getProfileAbout(Context context) {
    return getStringPreference(context, PROFILE_ABOUT_PREF, null);
  }

  public static void setProfileAbout(Context context, @Nullable String about) {
    setStringPreference(context, PROFILE_ABOUT_PREF, about);
  }

  public static int getProfileAvatarId(Context context) {
    // Returns 0 when no id has been stored, so an absent id and a stored 0 read the same.
    return getIntegerPreference(context, PROFILE_AVATAR_ID_PREF, 0);
  }

  public static void setProfileAvatarId(Context context, int id) {
    setIntegerPreference(context, PROFILE_AVATAR_ID_PREF, id);
  }

  public static void setProfileThumbnailIdPref(Context context, int id) {
    setIntegerPreference(context, PROFILE_THUMBNAIL_ID_PREF, id);
  }

  public static boolean hasMigratedAvatar(Context context) {
    // Reads false until setHasMigratedAvatar(true) is called, so a fresh install reports the
    // migration as not done.
    return getBooleanPreference(context, PROFILE_AVATAR_MIGRATED_PREF, false);
  }

  public static void setHasMigratedAvatar(Context context, boolean migrated) {
    setBooleanPreference(context, PROFILE_AVATAR_MIGRATED_PREF, migrated);
  }

  public static boolean hasMigratedThumbnail(Context context) {
    return getBooleanPreference(context, PROFILE_THUMBNAIL_MIGRATED_PREF, false);
  }

  public static void setHasMigratedThumbnail(Context context, boolean migrated) {
    setBooleanPreference(context, PROFILE_THUMBNAIL_MIGRATED_PREF, migrated);
  }

  public static @Nullable String getSignature(Context context) {
    return getStringPreference(context, SIGNATURE_PREF, null);
  }

  public static void setSignature(Context context, @Nullable String signature) {
    setStringPreference(context, SIGNATURE_PREF, signature);
  }

  /**
   * Returns only the last stored result; nothing here checks the signature again.
   */
  public static boolean isSignatureVerified(Context context) {
    return getBooleanPreference(context, SIGNATURE_VERIFIED_PREF, false);
  }

  public static void setSignatureVerified(Context context, boolean verified) {
    setBooleanPreference(context, SIGNATURE_VERIFIED_PREF, verified);
  }

  public static String getSignalingKey(Context context) {
    return getStringPreference(context, SIGNALING_KEY_PREF, null);
  }

  public static void setSignalingKey(Context context, @Nullable String signalingKey) {
    setStringPreference(context, SIGNALING_KEY_PREF, signalingKey);
  }

  public static @Nullable String getPushServerPassword(Context context) {
    return getStringPreference(context, GCM_PASSWORD_PREF, null);
  }

  public static void setPushServerPassword(Context context, @Nullable String password) {
    setStringPreference(context, GCM_PASSWORD_PREF, password);
  }

  public static @Nullable String getFcmToken(Context context) {
    return getStringPreference(context, GCM_REGISTRATION_ID_PREF, null);
  }

  public static void setFcmToken(Context context, @Nullable String token) {
    setStringPreference(context, GCM_REGISTRATION_ID_PREF, token);
  }

  public static int getLocalRegistrationId(Context context) {
    return getIntegerPreference(context, LOCAL_REGISTRATION_ID_PREF, 0);
  }

  public static void setLocalRegistrationId(Context context, int registrationId) {
    setIntegerPreference(context, LOCAL_REGISTRATION_ID_PREF, registrationId);
  }

  public static boolean isAdmin(Context context) {
    // Reads a stored flag only; false on a fresh install.
    return getBooleanPreference(context, IS_ADMIN_PREF, false);
  }

  public static void setIsAdmin(Context context, boolean isAdmin) {
    setBooleanPreference(context, IS_ADMIN_PREF, isAdmin);
  }

  public static boolean isPushRegistered(Context context) {
    return getBooleanPreference(context, REGISTERED_GCM_PREF, false);
  }

  public static void setPushRegistered(Context context, boolean registered) {
    // Logs on every call, including calls that store the value already held.
    Log.i(TAG, "Setting push registered: " + registered);
    setBooleanPreference(context, REGISTERED_GCM_PREF, registered);
  }

  public static void setPromptedPushRegistration(Context context, boolean prompted) {
    setBooleanPreference(context, PROMPTED_PUSH_REGISTRATION_PREF, prompted);
  }

  public static boolean isMultiDevice(Context context) {
    return getBooleanPreference(context, MULTI_DEVICE_PROVISIONED_PREF, false);
  }

  public static void setMultiDevice(Context context, boolean multiDevice) {
    setBooleanPreference(context, MULTI_DEVICE_PROVISIONED_PREF, multiDevice);
  }

  public static boolean isGuestLogin(Context context) {
    return getBooleanPreference(context, GUEST_LOGIN_PREF, false);
  }

  public static void setIsGuestLogin(Context context, boolean guest) {
    setBooleanPreference(context, GUEST_LOGIN_PREF, guest);
  }

  public static long getLastLoginAt(Context context) {
    return getLongPreference(context, LAST_LOGIN_AT_PREF, 0);
  }

  public static void setLastLoginAt(Context context, long lastLoginAt) {
    setLongPreference(context, LAST_LOGIN_AT_PREF, lastLoginAt);
  }

  public static String getDeviceInfo(Context context) {
    return getStringPreference(context, DEVICE_INFO_PREF, null);
  }

  public static void setDeviceInfo(Context context, @Nullable String deviceInfo) {
    setStringPreference(context, DEVICE_INFO_PREF, deviceInfo);
  }

  public static void setLastSeenVersion(Context context, @Nullable String version) {
    setStringPreference(context, LAST_SEEN_VERSION_PREF, version);
  }

  public static void setIdentityContactUri(Context context, @Nullable String uri) {
    setStringPreference(context, IDENTITY_CONTACT_URI_PREF, uri);
  }

  public static boolean getNeedsSqlCipherMigration(Context context) {
    // Reads false until a true value is stored under this key; this class has only the getter.
    return getBooleanPreference(context, NEEDS_SQLCIPHER_MIGRATION_PREF, false);
  }

  public static void setAttachmentEncryptedSecret(Context context, @Nullable String secret) {
    setStringPreference(context, ATTACHMENT_ENCRYPTED_SECRET_PREF, secret);
  }

  public static void setAttachmentUnencryptedSecret(Context context, @Nullable String secret) {
    setStringPreference(context, ATTACHMENT_UNENCRYPTED_SECRET_PREF, secret);
  }

  public static void setDatabaseEncryptedSecret(Context context, @Nullable String secret) {
    setStringPreference(context, DATABASE_ENCRYPTED_SECRET_PREF, secret);
  }

  public static void setDatabaseUnencryptedSecret(Context context, @Nullable String secret) {
    setStringPreference(context, DATABASE_UNENCRYPTED_SECRET_PREF, secret);
  }

  public static void setRecentSearchedRecipientsList(Context context, @NonNull List<String> addresses) {
    // Replaces the whole stored list: the addresses go in as one JSON array in the order given,
    // duplicates included.
    setStringListPreference(context, RECENT_SEARCHED_RECIPIENTS_PREF, addresses);
  }

  public static void setStatusPrivacyPolicy(Context context, boolean accepted) {
    setBooleanPreference(context, STATUS_PRIVACY_POLICY_PREF, accepted);
  }

  public static @NonNull List<String> getEmergencyContacts(Context context) {
    // Returns a new mutable list on each call; changes to it are not stored until they are passed
    // to setEmergencyContacts.
    return getStringListPreference(context, EMERGENCY_CONTACTS_PREF);
  }

  public static void setEmergencyContacts(Context context, @NonNull List<String> addresses) {
    setStringListPreference(context, EMERGENCY_CONTACTS_PREF, addresses);
  }

  public static boolean isKw(Context context) {
    return getBooleanPreference(context, KW_PREF, false);
  }

  public static long getKw2TofuStartedAt(Context context) {
    // Reads 0 until setKw2TofuStartedAt stores a value.
    return getLongPreference(context, KW2_TOFU_STARTED_AT_PREF, 0);
  }

  public static void setKw2TofuStartedAt(Context context, long startedAt) {
    setLongPreference(context, KW2_TOFU_STARTED_AT_PREF, startedAt);
  }

  public static boolean isKw2TofuClosed(Context context) {
    return getBooleanPreference(context, KW2_TOFU_CLOSED_PREF, false);
  }

  public static void setKw2TofuClosed(Context context, boolean closed) {
    setBooleanPreference(context, KW2_TOFU_CLOSED_PREF, closed);
  }

  public static String getSupportNumber(Context context) {
    return getStringPreference(context, SUPPORT_NUMBER_PREF, null);
  }

  public static @Nullable String getBaseUrl(Context context) {
    // Null until a base URL is stored, so callers must handle the absent case.
    return getStringPreference(context, BASE_URL_PREF, null);
  }

  public static boolean getIsServerServiceReady(Context context) {
    // Defaults to true: with nothing stored, the server service counts as ready.
    return getBooleanPreference(context, SERVER_SERVICE_READY_PREF, true);
  }

  public static String getBaykarLinkdevicesCode(Context context) {
    return getStringPreference(context, LINK_DEVICES_CODE_PREF, null);
  }

  public static void setBaykarLinkdevicesCode(Context context, @Nullable String code) {
    setStringPreference(context, LINK_DEVICES_CODE_PREF, code);
  }

  public static String getBaykarLinkdevicesPassword(Context context) {
    return getStringPreference(context, LINK_DEVICES_PASSWORD_PREF, null);
  }

  public static void setBaykarLinkdevicesPassword(Context context, @Nullable String password) {
    setStringPreference(context, LINK_DEVICES_PASSWORD_PREF, password);
  }

  // ---- appearance and chats ----

  public static String getTheme(Context context) {
    // With nothing stored this returns DynamicTheme.SYSTEM.
    return getStringPreference(context, THEME_PREF, DynamicTheme.SYSTEM);
  }

  public static void setTheme(Context context, String theme) {
    // Stores the value as given; nothing here checks it against the known theme names.
    setStringPreference(context, THEME_PREF, theme);
  }

  public static String getLanguage(Context context) {
    return getStringPreference(context, LANGUAGE_PREF, DynamicLanguage.DEFAULT);
  }

  public static void setLanguage(Context context, String language) {
    setStringPreference(context, LANGUAGE_PREF, language);
  }

  /**
   * The message text size in sp. The settings screen stores it as text.
   */
  public static int getMessageBodyTextSize(Context context) {
    try {
      // Example: a stored "18" gives 18, nothing stored gives 16 through the default, and a stored
      // "large" throws NumberFormatException, caught below.
      return Integer.parseInt(getStringPreference(context, MESSAGE_BODY_TEXT_SIZE_PREF, "16"));
    } catch (NumberFormatException e) {
      // The unreadable text stays stored, so each read logs again until the setting is rewritten.
      Log.w(TAG, e);
      return 16;
    }
  }

  public static boolean isEnterSendsEnabled(Context context) {
    return getBooleanPreference(context, ENTER_SENDS_PREF, false);
  }

  public static void setEnterSendsEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, ENTER_SENDS_PREF, enabled);
  }

  public static boolean isSystemEmojiPreferred(Context context) {
    return getBooleanPreference(context, SYSTEM_EMOJI_PREF, false);
  }

  public static void setSystemEmojiPreferred(Context context, boolean useSystemEmoji) {
    setBooleanPreference(context, SYSTEM_EMOJI_PREF, useSystemEmoji);
  }

  public static boolean hasShouldUseSoftwareAecPreference(Context context) {
    // contains tells a key that was never written from one that holds false, which
    // getBooleanPreference cannot.
    return getSharedPreferences(context).contains(SOFTWARE_AEC_PREF);
  }

  public static boolean shouldUseSoftwareAec(Context context, boolean defaultValue) {
    // The caller's defaultValue applies only while the key is absent.
    return getBooleanPreference(context, SOFTWARE_AEC_PREF, defaultValue);
  }

  public static void setShouldUseSoftwareAec(Context context, boolean useSoftwareAec) {
    setBooleanPreference(context, SOFTWARE_AEC_PREF, useSoftwareAec);
  }

  public static boolean isAdvancedNoiseIsolationEnabled(Context context) {
    return getBooleanPreference(context, ADVANCED_NOISE_ISOLATION_PREF, false);
  }

  public static void setAdvancedNoiseIsolationEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, ADVANCED_NOISE_ISOLATION_PREF, enabled);
  }

  public static String getAutoReplyMessage(Context context) {
    // Null until a message is stored. Whether auto-reply is allowed is a separate key, read by
    // isAutoReplyMessageActive.
    return getStringPreference(context, AUTO_REPLY_MESSAGE_PREF, null);
  }

  public static void setAutoReplyMessage(Context context, @Nullable String message) {
    setStringPreference(context, AUTO_REPLY_MESSAGE_PREF, message);
  }

  public static String getConversationDarkBackgroundName(Context context) {
    // Null until a name is stored; the dark and light backgrounds are kept under separate keys.
    return getStringPreference(context, CONVERSATION_DARK_BACKGROUND_PREF, null);
  }

  public static void setConversationDarkBackgroundName(Context context, @Nullable String name) {
    setStringPreference(context, CONVERSATION_DARK_BACKGROUND_PREF, name);
  }

  public static String getConversationLightBackgroundName(Context context) {
    return getStringPreference(context, CONVERSATION_LIGHT_BACKGROUND_PREF, null);
  }

  public static void setConversationLightBackgroundName(Context context, @Nullable String name) {
    setStringPreference(context, CONVERSATION_LIGHT_BACKGROUND_PREF, name);
  }

  public static boolean isThreadLengthTrimmingEnabled(Context context) {
    return getBooleanPreference(context, THREAD_TRIM_ENABLED, false);
  }

  /** How many messages a thread keeps when trimming is on. */
  public static int getThreadTrimLength(Context context) {
    // 500 with nothing stored.
    return getIntegerPreference(context, THREAD_TRIM_LENGTH, 500);
  }

  // ---- notifications ----

  public static boolean isNotificationsEnabled(Context context) {
    // Defaults to true: notifications stay on until turned off.
    return getBooleanPreference(context, NOTIFICATION_PREF, true);
  }

  public static void setNotificationsEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, NOTIFICATION_PREF, enabled);
  }

  /**
   * The message sound; an empty value (Uri.EMPTY) is silence.
   */
  public static @NonNull Uri getNotificationRingtone(Context context) {
    // With nothing stored this is the system default notification sound's URI. A stored string is
    // parsed as it is, with no check that it names a sound.
    return Uri.parse(getStringPreference(context, RINGTONE_PREF, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
  }

  public static void setNotificationRingtone(Context context, String ringtone) {
    setStringPreference(context, RINGTONE_PREF, ringtone);
  }

  public static void removeNotificationRingtone(Context context) {
    // Removing the key, unlike storing an empty value, brings back the system default sound on the
    // next read.
    getSharedPreferences(context).edit().remove(RINGTONE_PREF).apply();
  }

  public static boolean isNotificationVibrateEnabled(Context context) {
    return getBooleanPreference(context, VIBRATE_PREF, true);
  }

  public static void setNotificationVibrateEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, VIBRATE_PREF, enabled);
  }

  public static String getNotificationLedColor(Context context) {
    return getStringPreference(context, LED_COLOR_PREF, "blue");
  }

  public static String getNotificationLedPattern(Context context) {
    return getStringPreference(context, LED_BLINK_PREF, "500,2000");
  }

  public static String getNotificationPrivacy(Context context) {
    // With nothing stored this returns "all".
    return getStringPreference(context, NOTIFICATION_PRIVACY_PREF, "all");
  }

  public static void setNotificationPrivacy(Context context, String privacy) {
    setStringPreference(context, NOTIFICATION_PRIVACY_PREF, privacy);
  }

  public static boolean isCallNotificationsEnabled(Context context) {
    return getBooleanPreference(context, CALL_NOTIFICATIONS_PREF, true);
  }

  public static void setCallNotificationsEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, CALL_NOTIFICATIONS_PREF, enabled);
  }

  /**
   * The ringtone of incoming calls; an empty value (Uri.EMPTY) is silence.
   */
  public static @NonNull Uri getCallNotificationRingtone(Context context) {
    // With nothing stored this is the system default ringtone's URI.
    return Uri.parse(getStringPreference(context, CALL_RINGTONE_PREF, Settings.System.DEFAULT_RINGTONE_URI.toString()));
  }

  public static void setCallNotificationRingtone(Context context, String ringtone) {
    setStringPreference(context, CALL_RINGTONE_PREF, ringtone);
  }

  public static void removeCallNotificationRingtone(Context context) {
    // As with removeNotificationRingtone, after removal the next read gives the system default
    // ringtone, not silence.
    getSharedPreferences(context).edit().remove(CALL_RINGTONE_PREF).apply();
  }

  public static void setPendingMessageCount(Context context, int count) {
    setIntegerPreference(context, PENDING_MESSAGE_COUNT_PREF, count);
  }

  public static void setPendingCallCount(Context context, int count) {
    setIntegerPreference(context, PENDING_CALL_COUNT_PREF, count);
  }

  public static int getDismissCallCount(Context context) {
    return getIntegerPreference(context, DISMISS_CALL_COUNT_PREF, 0);
  }

  public static void setDismissCallCount(Context context, int count) {
    setIntegerPreference(context, DISMISS_CALL_COUNT_PREF, count);
  }

  public static int getPendingSystemMessagesCount(Context context) {
    return getIntegerPreference(context, PENDING_SYSTEM_MESSAGES_COUNT_PREF, 0);
  }

  public static void setPendingSystemMessagesCount(Context context, int count) {
    setIntegerPreference(context, PENDING_SYSTEM_MESSAGES_COUNT_PREF, count);
  }

  public static boolean isPendingSystemMessagesEnabled(Context context) {
    // Defaults to true, while the matching system message count defaults to 0.
    return getBooleanPreference(context, PENDING_SYSTEM_MESSAGES_ENABLED_PREF, true);
  }

  // ---- privacy ----

  public static boolean isScreenLockPreferenceEnabled(Context context) {
    return getBooleanPreference(context, SCREEN_LOCK_PREF, false);
  }

  public static void setScreenLockEnabled(Context context, boolean enabled) {
    // Stores only the switch; the timeout is a separate key and keeps its value when the lock is
    // turned off.
    setBooleanPreference(context, SCREEN_LOCK_PREF, enabled);
  }

  /** Seconds of inactivity before the screen lock shows; 0 locks at once. */
  public static long getScreenLockTimeout(Context context) {
    return getLongPreference(context, SCREEN_LOCK_TIMEOUT_PREF, 0);
  }

  public static void setScreenLockTimeout(Context context, long timeoutSeconds) {
    // Stored with no range check; whatever long is passed, a negative one included, is kept as
    // given.
    setLongPreference(context, SCREEN_LOCK_TIMEOUT_PREF, timeoutSeconds);
  }

  public static boolean isPasswordDisabled(Context context) {
    // Defaults to true: with nothing stored, the passphrase counts as disabled.
    return getBooleanPreference(context, DISABLE_PASSPHRASE_PREF, true);
  }

  public static void setPasswordDisabled(Context context, boolean disabled) {
    setBooleanPreference(context, DISABLE_PASSPHRASE_PREF, disabled);
  }

  public static boolean isIncognitoKeyboardEnabled(Context context) {
    return getBooleanPreference(context, INCOGNITO_KEYBOARD_PREF, false);
  }

  public static void setIncognitoKeyboardEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, INCOGNITO_KEYBOARD_PREF, enabled);
  }

  public static boolean isTurnOnly(Context context) {
    return getBooleanPreference(context, ALWAYS_RELAY_CALLS_PREF, false);
  }

  public static void setTurnOnlyPref(Context context, boolean turnOnly) {
    setBooleanPreference(context, ALWAYS_RELAY_CALLS_PREF, turnOnly);
  }

  public static boolean isReadReceiptsEnabled(Context context) {
    // Defaults to false, while the policy key read by isReadReceiptToggleEnabled defaults to true;
    // the two are stored apart.
    return getBooleanPreference(context, READ_RECEIPTS_PREF, false);
  }

  public static void setReadReceiptsEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, READ_RECEIPTS_PREF, enabled);
  }

  public static boolean isOnlineAndLastSeenEnabled(Context context) {
    // Defaults to true, and this class has no setter for it.
    return getBooleanPreference(context, ONLINE_AND_LAST_SEEN_PREF, true);
  }

  // ---- data and storage ----

  public static Set<String> getMobileMediaDownloadAllowed(Context context) {
    // With nothing stored this gives all five default types: image, audio, video, documents and
    // location.
    return getMediaDownloadAllowed(context, MEDIA_DOWNLOAD_MOBILE_PREF, DEFAULT_MEDIA_DOWNLOAD);
  }

  public static void setMobileMediaDownloadAllowed(Context context, List<String> types) {
    // Stores the types in list order with a trailing comma; for example, [image, video] becomes
    // "image,video,".
    setMediaDownloadAllowed(context, MEDIA_DOWNLOAD_MOBILE_PREF, types);
  }

  public static Set<String> getWifiMediaDownloadAllowed(Context context) {
    return getMediaDownloadAllowed(context, MEDIA_DOWNLOAD_WIFI_PREF, DEFAULT_MEDIA_DOWNLOAD);
  }

  public static void setWifiMediaDownloadAllowed(Context context, List<String> types) {
    setMediaDownloadAllowed(context, MEDIA_DOWNLOAD_WIFI_PREF, types);
  }

  public static Set<String> getRoamingMediaDownloadAllowed(Context context) {
    // Roaming passes the empty string as its default, so with nothing stored the set is empty.
    return getMediaDownloadAllowed(context, MEDIA_DOWNLOAD_ROAMING_PREF, "");
  }

  public static void setRoamingMediaDownloadAllowed(Context context, List<String> types) {
    // An empty list stores the empty string, which reads back as no types, the same as the roaming
    // default.
    setMediaDownloadAllowed(context, MEDIA_DOWNLOAD_ROAMING_PREF, types);
  }

  public static int[] getMobileDataAttachmentSizeLimit(Context context) {
    // Each call parses the stored text anew and returns a fresh array.
    return getDownloadLimits(context, DOWNLOAD_LIMIT_MOBILE_PREF);
  }

  public static void setMobileDataAttachmentSizeLimit(Context context, int[] limits) {
    // The limits are written in order, each followed by a comma; for example, {10,10,20,5,5}
    // becomes "10,10,20,5,5,".
    setDownloadLimits(context, DOWNLOAD_LIMIT_MOBILE_PREF, limits);
  }

  public static int[] getWifiAttachmentSizeLimit(Context context) {
    return getDownloadLimits(context, DOWNLOAD_LIMIT_WIFI_PREF);
  }

  public static void setWifiAttachmentSizeLimit(Context context, int[] limits) {
    setDownloadLimits(context, DOWNLOAD_LIMIT_WIFI_PREF, limits);
  }

  public static int[] getRoamingAttachmentSizeLimit(Context context) {
    return getDownloadLimits(context, DOWNLOAD_LIMIT_ROAMING_PREF);
  }

  public static void setRoamingAttachmentSizeLimit(Context context, int[] limits) {
    setDownloadLimits(context, DOWNLOAD_LIMIT_ROAMING_PREF, limits);
  }

  public static void setCallBandwidthMode(Context context, int code) {
    setIntegerPreference(context, CALL_BANDWIDTH_MODE_PREF, code);
  }

  public static String getLastHTMLBackupPath(Context context) {
    return getStringPreference(context, LAST_HTML_BACKUP_PATH_PREF, null);
  }

  public static void setLastHTMLBackupPath(Context context, @Nullable String path) {
    setStringPreference(context, LAST_HTML_BACKUP_PATH_PREF, path);
  }

  /** The last finished HTML export, absent until one finishes. */
  public static org.whispersystems.libsignal.util.guava.Optional<HtmlBackupInfo> getExportLastChat(Context context) {
    // Null means no export has been stored, which gives absent without any parsing.
    String json = getStringPreference(context, EXPORT_LAST_CHAT_PREF, null);
    try {
      // JsonUtils.fromJson maps the stored JSON to HtmlBackupInfo; text it cannot read ends in the
      // catch below.
      return org.whispersystems.libsignal.util.guava.Optional.fromNullable(json == null ? null : JsonUtils.fromJson(json, HtmlBackupInfo.class));
    } catch (java.io.IOException e) {
      Log.w(TAG, e);
      // The stored JSON is not removed, so every read logs again until setExportLastChat
      // overwrites it.
      return org.whispersystems.libsignal.util.guava.Optional.absent();
    }
  }

  public static void setExportLastChat(Context context, HtmlBackupInfo info) {
    try {
      // If serialising fails, the old value stays stored and the failure is only logged; the
      // caller is not told.
      setStringPreference(context, EXPORT_LAST_CHAT_PREF, JsonUtils.toJson(info));
    } catch (java.io.IOException e) {
      Log.w(TAG, e);
    }
  }

  // ---- backups ----

  /** Whether V1 groups are ignored now that V2 groups are active. */
  public static boolean isGroupV1Ignored(Context context) {
    return getBooleanPreference(context, GROUP_V1_IGNORED_PREF, false);
  }

  /** This account's name and credentials as a backup frame, for a restore on a new install. */
  public static BackupProto.Backup.Account.Builder getBackupRecord(Context context) {
    // A new builder on each call, returned unbuilt.
    BackupProto.Backup.Account.Builder account = BackupProto.Backup.Account.newBuilder();
    // Each value is read twice, once for the null check and once to set it. Fields with nothing
    // stored are left unset, because the generated protobuf setters do not accept null.
    if (getLocalName(context) != null)         account.setName(getLocalName(context));
    if (getLocalLastname(context) != null)     account.setLastname(getLocalLastname(context));
    if (getSignature(context) != null)         account.setSignature(getSignature(context));
    // The backup's auth token field takes the push server password.
    if (getPushServerPassword(context) != null) account.setAuthToken(getPushServerPassword(context));
    if (getSignalingKey(context) != null)      account.setSignalingKey(getSignalingKey(context));
    return account;
  }

  public static String getBackupPassphrase(Context context) {
    return getStringPreference(context, BACKUP_PASSPHRASE_PREF, null);
  }

  public static void setBackupPassphrase(Context context, @Nullable String passphrase) {
    setStringPreference(context, BACKUP_PASSPHRASE_PREF, passphrase);
  }

  public static @Nullable String getBackupKeyPassword(Context context) {
    return getStringPreference(context, BACKUP_KEY_PASSWORD_PREF, null);
  }

  public static void setBackupKeyPassword(Context context, @Nullable String password) {
    setStringPreference(context, BACKUP_KEY_PASSWORD_PREF, password);
  }

  public static String getEncryptedBackupPassphrase(Context context) {
    return getStringPreference(context, ENCRYPTED_BACKUP_PASSPHRASE_PREF, null);
  }

  public static boolean isBackupEnabled(Context context) {
    return getBooleanPreference(context, BACKUP_ENABLED_PREF, false);
  }

  /** When the automatic backup runs next (LocalBackupListener's alarm). */
  public static long getNextLocalBackupAt(Context context) {
    return getLongPreference(context, NEXT_LOCAL_BACKUP_AT_PREF, 0);
  }

  public static void setNextLocalBackupAt(Context context, long time) {
    setLongPreference(context, NEXT_LOCAL_BACKUP_AT_PREF, time);
  }

  public static void setBackupEnabled(Context context, boolean enabled) {
    // Stores only the switch; the next run time kept under NEXT_LOCAL_BACKUP_AT_PREF is left as it
    // was.
    setBooleanPreference(context, BACKUP_ENABLED_PREF, enabled);
  }

  public static void setBackupSkipped(Context context, boolean skipped) {
    setBooleanPreference(context, BACKUP_SKIPPED_PREF, skipped);
  }

  public static boolean isBackupKeyAuto(Context context) {
    return getBooleanPreference(context, BACKUP_KEY_AUTO_PREF, false);
  }

  public static void setBackupKeyAuto(Context context, boolean auto) {
    setBooleanPreference(context, BACKUP_KEY_AUTO_PREF, auto);
  }

  /**
   * The chosen backup interval in milliseconds; a week until one is chosen.
   */
  public static long getNextBackupTime(Context context) {
    // Example: with nothing stored, TimeUnit.DAYS.toMillis(7) gives 604,800,000 ms.
    return getLongPreference(context, NEXT_BACKUP_TIME_PREF, TimeUnit.DAYS.toMillis(7));
  }

  public static void setNextBackupTime(Context context, long time) {
    setLongPreference(context, NEXT_BACKUP_TIME_PREF, time);
  }

  public static long getLastLocalSnapshotTime(Context context) {
    return getLongPreference(context, LAST_LOCAL_SNAPSHOT_TIME_PREF, 0);
  }

  public static void setLastLocalSnapshotTime(Context context, long time) {
    setLongPreference(context, LAST_LOCAL_SNAPSHOT_TIME_PREF, time);
  }

  // ---- advanced ----

  public static boolean isBetaUserEnabled(Context context) {
    return getBooleanPreference(context, BETA_USER_PREF, false);
  }

  public static void setBetaUserEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, BETA_USER_PREF, enabled);
  }

  public static boolean isSentryEnabled(Context context) {
    return getBooleanPreference(context, SENTRY_PREF, false);
  }

  public static void setSentryEnabled(Context context, boolean enabled) {
    setBooleanPreference(context, SENTRY_PREF, enabled);
  }

  public static boolean isMessageLogSharing(Context context) {
    return getBooleanPreference(context, MESSAGE_LOG_SHARING_PREF, false);
  }

  public static void setMessageLogSharing(Context context, boolean enabled) {
    setBooleanPreference(context, MESSAGE_LOG_SHARING_PREF, enabled);
  }

  /** Whether the system has asked the user for the phone state permission at least once. */
  public static boolean isPhoneStatePermissionRequested(Context context) {
    return getBooleanPreference(context, PHONE_STATE_REQUESTED_PREF, false);
  }

  public static void setPhoneStatePermissionRequested(Context context, boolean requested) {
    setBooleanPreference(context, PHONE_STATE_REQUESTED_PREF, requested);
  }

  public static boolean isInternetConnectionDisabled(Context context) {
    // False with nothing stored: the connection stays allowed until disabled.
    return getBooleanPreference(context, DISABLE_INTERNET_PREF, false);
  }

  public static void setInternetConnectionDisabled(Context context, boolean disabled) {
    // Uses apply: the new value is visible to reads at once but reaches disk later.
    setBooleanPreference(context, DISABLE_INTERNET_PREF, disabled);
  }

  /**
   * Like setInternetConnectionDisabled, but written before it returns.
   */
  public static void setInternetConnectionDisabledBlocking(Context context, boolean disabled) {
    // commit does the disk write on the calling thread and returns false when the write fails;
    // that result is ignored here.
    getSharedPreferences(context).edit().putBoolean(DISABLE_INTERNET_PREF, disabled).commit();
  }

  public static boolean isOptionalLocationTrackActive(Context context) {
    return getBooleanPreference(context, OPTIONAL_LOCATION_TRACK_PREF, false);
  }

  public static void setOptionalLocationTrack(Context context, boolean active) {
    setBooleanPreference(context, OPTIONAL_LOCATION_TRACK_PREF, active);
  }

  /** Set once the server refuses this device's credentials; the conversation list then says so. */
  public static boolean isUnauthorizedReceived(Context context) {
    return getBooleanPreference(context, UNAUTHORIZED_RECEIVED_PREF, false);
  }

  public static void setUnauthorizedReceived(Context context, boolean value) {
    // The flag stays set until false is stored; nothing else in this class clears it.
    setBooleanPreference(context, UNAUTHORIZED_RECEIVED_PREF, value);
  }

  public static boolean showDebugScreen(Context context) {
    return getBooleanPreference(context, SHOW_DEBUG_SCREEN_PREF, false);
  }

  public static void setShowDebugScreen(Context context, boolean show) {
    setBooleanPreference(context, SHOW_DEBUG_SCREEN_PREF, show);
  }

  // ---- version updates ----

  /** The version info last fetched from the server, as JSON. */
  public static String getLastApkVersionOnServer(Context context) {
    // Returns the raw JSON text, or null when nothing has been stored; parsing is left to the
    // caller.
    return getStringPreference(context, LAST_APK_VERSION_ON_SERVER_PREF, null);
  }

  public static void setLastApkVersionOnServer(Context context, @Nullable String versionInfoJson) {
    setStringPreference(context, LAST_APK_VERSION_ON_SERVER_PREF, versionInfoJson);
  }

  public static void setLastApkVersionDownloading(Context context, boolean downloading) {
    setBooleanPreference(context, LAST_APK_VERSION_DOWNLOADING_PREF, downloading);
  }

  /** The DownloadManager id of the update being downloaded, or -1. */
  public static long getUpdateApkDownloadId(Context context) {
    return getLongPreference(context, UPDATE_APK_DOWNLOAD_ID_PREF, -1);
  }

  public static void setUpdateApkDownloadId(Context context, long downloadId) {
    setLongPreference(context, UPDATE_APK_DOWNLOAD_ID_PREF, downloadId);
  }

  public static String getUpdateApkVersion(Context context) {
    return getStringPreference(context, UPDATE_APK_VERSION_PREF, null);
  }

  public static void setUpdateApkVersion(Context context, @Nullable String version) {
    setStringPreference(context, UPDATE_APK_VERSION_PREF, version);
  }

  public static void setSkipThisVersion(Context context, @Nullable String version) {
    // Storing null clears the skipped version, so the getter-less key reads as absent again.
    setStringPreference(context, SKIP_THIS_VERSION_PREF, version);
  }

  // ---- licence ----

  public static @Nullable String getLicenseTokenSealed(Context context) {
    // Returns the stored text as it is; this class neither unseals nor checks it.
    return getStringPreference(context, LICENSE_TOKEN_SEALED_PREF, null);
  }

  public static void setLicenseTokenSealed(Context context, @Nullable String sealed) {
    setStringPreference(context, LICENSE_TOKEN_SEALED_PREF, sealed);
  }

  /** The days without a valid licence, in the order they were recorded. */
  public static @NonNull List<String> getLicenseNoValidDays(Context context) {
    // Nothing stored gives an empty list, never null.
    return getStringListPreference(context, LICENSE_NO_VALID_DAYS_PREF);
  }

  public static void setLicenseNoValidDays(Context context, @NonNull List<String> days) {
    // Replaces the whole list, so adding a day means reading the list, appending, and storing it
    // back.
    setStringListPreference(context, LICENSE_NO_VALID_DAYS_PREF, days);
  }

  public static @Nullable String getLicenseNoValidReason(Context context) {
    return getStringPreference(context, LICENSE_NO_VALID_REASON_PREF, null);
  }

  public static void setLicenseNoValidReason(Context context, @Nullable String reason) {
    setStringPreference(context, LICENSE_NO_VALID_REASON_PREF, reason);
  }

  public static boolean getLicenseInvalidTokenRecorded(Context context) {
    return getBooleanPreference(context, LICENSE_INVALID_TOKEN_PREF, false);
  }

  public static void setLicenseInvalidTokenRecorded(Context context, boolean recorded) {
    setBooleanPreference(context, LICENSE_INVALID_TOKEN_PREF, recorded);
  }

  public static boolean isLicenseWarningPending(Context context) {
    return getBooleanPreference(context, LICENSE_WARNING_PENDING_PREF, false);
  }

  public static void setLicenseWarningPending(Context context, boolean pending) {
    setBooleanPreference(context, LICENSE_WARNING_PENDING_PREF, pending);
  }

  public static long getLicenseCheckTime(Context context) {
    return getLongPreference(context, LICENSE_CHECK_TIME_PREF, 0);
  }

  public static void setLicenseCheckTime(Context context, long time) {
    setLongPreference(context, LICENSE_CHECK_TIME_PREF, time);
  }

  /** The latest server time seen, in milliseconds: the licence clock never goes below it. */
  public static long getLicenseClockFloor(Context context) {
    return getLongPreference(context, LICENSE_CLOCK_FLOOR_PREF, 0);
  }

  public static void setLicenseClockFloor(Context context, long time) {
    // Overwrites the floor with any value, lower ones included; this setter does not compare
    // against the stored floor.
    setLongPreference(context, LICENSE_CLOCK_FLOOR_PREF, time);
  }

  // ---- organisation policy ----

  public static boolean isAdministrationEnabled(Context context) {
    // False with nothing stored, so administration stays off until a true value is stored.
    return getBooleanPreference(context, ADMINISTRATION_ENABLED_PREF, false);
  }

  public static boolean isForcePasswordProtectionEnabled(Context context) {
    // False with nothing stored. Among the policy flags before getDeleteMessageMaxTime, only the
    // read receipt toggle and attachment saving read true by default.
    return getBooleanPreference(context, PASSWORD_PROTECTION_FORCED_PREF, false);
  }

  public static boolean isLDAPResetPasswordEnabled(Context context) {
    return getBooleanPreference(context, LDAP_RESET_PASSWORD_PREF, false);
  }

  public static boolean isReadReceiptToggleEnabled(Context context) {
    return getBooleanPreference(context, READ_RECEIPT_TOGGLE_PREF, true);
  }

  public static boolean isScreenShotProtectionEnabled(Context context) {
    return getBooleanPreference(context, SCREENSHOT_PROTECTION_PREF, false);
  }

  public static boolean isWatermarkActive(Context context) {
    return getBooleanPreference(context, WATERMARK_PREF, false);
  }

  public static boolean isSaveAttachmentEnabled(Context context) {
    // True with nothing stored: saving attachments is allowed until the policy switches it off.
    return getBooleanPreference(context, SAVE_ATTACHMENT_PREF, true);
  }

  public static boolean isShowServerIpAddressEnabled(Context context) {
    return getBooleanPreference(context, SHOW_SERVER_IP_PREF, false);
  }

  public static boolean isLocationTrackEnabled(Context context) {
    return getBooleanPreference(context, LOCATION_TRACK_PREF, false);
  }

  public static boolean isLocationTrackToggleEnabled(Context context) {
    // A separate key from isLocationTrackEnabled and isOptionalLocationTrackActive. Each reads
    // false with nothing stored, and none of them implies another.
    return getBooleanPreference(context, LOCATION_TRACK_TOGGLE_PREF, false);
  }

  public static boolean isLocationTrackRequestFromPanelEnabled(Context context) {
    return getBooleanPreference(context, LOCATION_TRACK_PANEL_PREF, false);
  }

  /** How long after sending a message may be deleted for everyone, in ms; below 0 is no limit. */
  public static long getDeleteMessageMaxTime(Context context) {
    // Example: a stored 3,600,000 allows deletion for everyone during the first hour after
    // sending; with nothing stored this returns -1.
    return getLongPreference(context, DELETE_MESSAGE_MAX_TIME_PREF, -1);
  }

  public static boolean isDeleteForEveryoneEnabled(Context context) {
    return getBooleanPreference(context, DELETE_FOR_EVERYONE_PREF, true);
  }

  public static boolean isDeleteForMeEnabled(Context context) {
    // Own and incoming messages have separate delete-for-me keys; both read true with nothing
    // stored.
    return getBooleanPreference(context, DELETE_FOR_ME_PREF, true);
  }

  public static boolean isDeleteForMeIncomingEnabled(Context context) {
    return getBooleanPreference(context, DELETE_FOR_ME_INCOMING_PREF, true);
  }

  public static boolean isOneToOneCallActive(Context context) {
    // Each feature switch from here to the end of the policy section reads true with nothing
    // stored, so the feature stays available until a false is stored.
    return getBooleanPreference(context, ONE_TO_ONE_CALL_PREF, true);
  }

  public static boolean isConferenceCallActive(Context context) {
    return getBooleanPreference(context, CONFERENCE_CALL_PREF, true);
  }

  public static boolean isGuestConferenceEnabled(Context context) {
    return getBooleanPreference(context, GUEST_CONFERENCE_PREF, true);
  }

  public static boolean isPTTActive(Context context) {
    return getBooleanPreference(context, PTT_PREF, true);
  }

  public static boolean isChannelActive(Context context) {
    return getBooleanPreference(context, CHANNEL_PREF, true);
  }

  public static boolean isBroadcastActive(Context context) {
    return getBooleanPreference(context, BROADCAST_PREF, true);
  }

  public static boolean isBotMessageEnabled(Context context) {
    return getBooleanPreference(context, BOT_MESSAGE_PREF, true);
  }

  public static boolean isTaskActive(Context context) {
    return getBooleanPreference(context, TASK_PREF, true);
  }

  public static boolean isAboutActive(Context context) {
    return getBooleanPreference(context, ABOUT_PREF, true);
  }

  public static boolean isAutoReplyMessageActive(Context context) {
    return getBooleanPreference(context, AUTO_REPLY_ACTIVE_PREF, true);
  }

  public static boolean isPinnedMessageEnabled(Context context) {
    return getBooleanPreference(context, PINNED_MESSAGE_PREF, true);
  }

  public static boolean isDangerousLinksEnabled(Context context) {
    return getBooleanPreference(context, DANGEROUS_LINKS_PREF, true);
  }

  public static boolean isEmergencyButtonEnabled(Context context) {
    return getBooleanPreference(context, EMERGENCY_BUTTON_PREF, true);
  }

  public static boolean isGateQREnabled(Context context) {
    return getBooleanPreference(context, GATE_QR_PREF, true);
  }

  public static boolean isExportChatAsHtmlEnabled(Context context) {
    return getBooleanPreference(context, EXPORT_CHAT_AS_HTML_PREF, true);
  }

  public static boolean isDesktopAppUsagePermissionEnabled(Context context) {
    return getBooleanPreference(context, DESKTOP_APP_USAGE_PREF, true);
  }

  // ---- plain access ----

  public static String getStringPreference(Context context, String key, String defaultValue) {
    // Public, unlike the other typed helpers, so callers can read any key directly; a key holding
    // another type makes getString throw ClassCastException.
    return getSharedPreferences(context).getString(key, defaultValue);
  }

  public static void setStringPreference(Context context, String key, @Nullable String value) {
    // A null value removes the key, so the next read returns whatever default its getter passes.
    getSharedPreferences(context).edit().putString(key, value).apply();
  }

  private static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
    // getBoolean throws ClassCastException when the key holds a value that is not a boolean.
    return getSharedPreferences(context).getBoolean(key, defaultValue);
  }

  private static void setBooleanPreference(Context context, String key, boolean value) {
    // apply returns at once; a read right after it sees the new value from memory.
    getSharedPreferences(context).edit().putBoolean(key, value).apply();
  }

  private static int getIntegerPreference(Context context, String key, int defaultValue) {
    return getSharedPreferences(context).getInt(key, defaultValue);
  }

  private static void setIntegerPreference(Context context, String key, int value) {
    getSharedPreferences(context).edit().putInt(key, value).apply();
  }

  private static long getLongPreference(Context context, String key, long defaultValue) {
    // getLong returns the default only when the key is absent; a key holding an int throws
    // ClassCastException rather than widening.
    return getSharedPreferences(context).getLong(key, defaultValue);
  }

  private static void setLongPreference(Context context, String key, long value) {
    getSharedPreferences(context).edit().putLong(key, value).apply();
  }

  /**
   * A list kept as a JSON array of strings, so order and duplicates survive. Unreadable text
   * reads as an empty list.
   */
  private static @NonNull List<String> getStringListPreference(Context context, String key) {
    // Null means the list was never stored or was cleared; either way the result is an empty list.
    String json = getStringPreference(context, key, null);
    if (json == null) return new ArrayList<>();

    try {
      // JSONArray parses the whole text first; text that is not a JSON array throws JSONException
      // here.
      JSONArray    array  = new JSONArray(json);
      List<String> result = new ArrayList<>(array.length());
      for (int i = 0; i < array.length(); i++) {
        // Entries come back in array order, and getString turns JSON numbers or booleans into
        // their text.
        result.add(array.getString(i));
      }
      return result;
    } catch (JSONException e) {
      // The unreadable text stays stored, so each later read logs again and still returns an empty
      // list.
      Log.w(TAG, "Unreadable list in " + key, e);
      return new ArrayList<>();
    }
  }

  private static void setStringListPreference(Context context, String key, @NonNull List<String> values) {
    // new JSONArray(values) keeps the list order. An empty list stores "[]", which reads back as
    // an empty list.
    setStringPreference(context, key, new JSONArray(values).toString());
  }

  /**
   * The media types a network downloads by itself, kept as comma-separated tokens (the form the
   * data and storage screen writes, with or without a trailing comma).
   */
  private static Set<String> getMediaDownloadAllowed(Context context, String key, String defaultValue) {
    // A set, so duplicate tokens collapse and the stored order is not kept.
    Set<String> types = new HashSet<>();
    // Example: "image,audio," splits to [image, audio] because split drops trailing empty strings,
    // and ",video" gives an empty first token that is skipped. A stored empty string gives no
    // types, while a missing key gives defaultValue.
    for (String token : getStringPreference(context, key, defaultValue).split(",")) {
      if (!token.isEmpty()) types.add(token);
    }
    return types;
  }

  private static void setMediaDownloadAllowed(Context context, String key, List<String> types) {
    // Empty type names are skipped, so an empty list stores the empty string, which reads back as
    // an empty set rather than the defaults.
    StringBuilder value = new StringBuilder();
    for (String type : types) {
      if (!type.isEmpty()) value.append(type).append(',');
    }
    setStringPreference(context, key, value.toString());
  }

  /**
   * Per-type download limits in MiB, comma-separated. Text with fewer than one limit per media
   * type, or one that is not a number, gives the defaults.
   */
  private static int[] getDownloadLimits(Context context, String key) {
    // Example: "10,10,20,5,5," splits to five parts. "10" alone gives one part and falls back to
    // DEFAULT_DOWNLOAD_LIMITS, as does an empty stored string.
    String[] parts = getStringPreference(context, key, DEFAULT_DOWNLOAD_LIMITS).split(",");
    // Only the count is checked here, so a list with four or more parts keeps its own length in
    // the returned array.
    if (parts.length < DOWNLOAD_LIMIT_TYPES) parts = DEFAULT_DOWNLOAD_LIMITS.split(",");

    try {
      int[] limits = new int[parts.length];
      for (int i = 0; i < parts.length; i++) {
        // trim lets " 20" through. An empty part, as in "10,,20,5,5", makes parseInt throw and
        // sends the whole list to the defaults.
        limits[i] = Integer.parseInt(parts[i].trim());
      }
      return limits;
    } catch (NumberFormatException e) {
      Log.w(TAG, "Unreadable download limits in " + key, e);
      // Parses the default text again, giving five limits of 5 MiB in a fresh array each time.
      return Arrays.stream(DEFAULT_DOWNLOAD_LIMITS.split(",")).mapToInt(Integer::parseInt).toArray();
    }
  }

  private static void setDownloadLimits(Context context, String key, int[] limits) {
    StringBuilder value = new StringBuilder();
    for (int limit : limits) {
      // Each limit gets a trailing comma; for example, {5,5} becomes "5,5,", whose empty last part
      // the reader's split drops. An empty array stores "", which reads back as the defaults.
      value.append(limit).append(',');
    }
    setStringPreference(context, key, value.toString());
  }

  private static SharedPreferences getSharedPreferences(Context context) {
    // Looked up on each call rather than held in a field. The framework keeps one instance per
    // preferences file, so a value written with apply is seen at once by every reader.
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}

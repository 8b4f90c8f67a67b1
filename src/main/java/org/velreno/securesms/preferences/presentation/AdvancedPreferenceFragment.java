/*
 * Builds the advanced settings screen from preferences_advanced and wires each entry to an action:
 * switches for internet access, beta, message log sharing and optional location tracking, plus
 * click actions for version updates, key refresh, chat export, device settings and choosing an
 * identity contact. A version check fetches data off the main thread through SimpleTask and hands
 * the result to showVersionUpdateDialog. That dialog offers a stable or a test build and passes
 * the pick through handleVersionUpdate to updateVersion. Turning internet off goes through
 * onDisableInternetConnectionPreferencesChange, whose blocking dialog either stores the flag and
 * restarts the app or flips the switch back. The progress dialog and the confirmation dialog are
 * kept in fields so onPause can dismiss them or undo an unconfirmed disable.
 */
package org.velreno.securesms.preferences.presentation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import java.io.File;
import java.io.IOException;

import org.ApplicationContext;
import org.msb.vatan.R;
import org.velreno.securesms.ProcessPhoenix;
import org.velreno.securesms.VersionUpdateActivity;
import org.velreno.securesms.broadcast.StartLocationServiceListener;
import org.velreno.securesms.components.reminder.DeviceSpecificSettingsActivity;
import org.velreno.securesms.contacts.ContactAccessor;
import org.velreno.securesms.contacts.ContactIdentityManager;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.htmlBackup.HtmlBackupActivity;
import org.velreno.securesms.jobs.MessageLogSharingJob;
import org.velreno.securesms.jobs.RefreshPreKeysJob;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.permissions.Permissions;
import org.velreno.securesms.push.AccountManagerFactory;
import org.velreno.securesms.util.JsonUtils;
import org.velreno.securesms.util.ServiceUtil;
import org.velreno.securesms.util.StorageUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.concurrent.SignalExecutors;
import org.velreno.securesms.util.concurrent.SimpleTask;
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.VersionInfo;

public class AdvancedPreferenceFragment extends CorrectedPreferenceFragment {
    /**
     * Created anew on every version-check click and read by the background lambda of that same
     * click.
     */
    public SignalServiceAccountManager accountManager;
    /**
     * Spinner shown while version info is fetched; kept in a field so both the result callback and
     * onPause can dismiss it.
     */
    public ProgressDialog versionConnectionDialog;
    /**
     * Cached in onCreate so onPause can uncheck it without looking it up again.
     */
    public SwitchPreference disableInternet;
    /**
     * The non-cancellable confirmation for disabling internet; onPause checks whether it is still
     * showing.
     */
    public AlertDialog disableConnectionAlertDialog;
    /**
     * Set only by the OK button of the disable dialog; while false, onPause treats a showing
     * dialog as unconfirmed and rolls the disable back.
     */
    public boolean isConnectionDisabled = false;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created, not later from a click handler.
     */
    public ActivityResultLauncher<Intent> pickIdentityContactResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled pick or one with no returned intent is ignored, so the stored
                // identity stays as it was.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    handleIdentitySelection(result.getData());
                }
            }
    );

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The lookups below depend on preferences_advanced having been inflated by
        // onCreatePreferences before this point; a missing key would make findPreference return
        // null here.
        findPreference("pref_version_update").setOnPreferenceClickListener(new VersionUpdateListener());
        findPreference("pref_refresh_prekey").setOnPreferenceClickListener(new RefreshPrekeyListener());
        findPreference("pref_message_log_sharing").setOnPreferenceChangeListener(new MessageLogSharing());
        // The same app name feeds the title and both summary variants so they read consistently.
        String appName = getString(R.string.app_name_gradle);
        disableInternet = (SwitchPreference) findPreference("pref_disable_internet_connection");

        disableInternet.setOnPreferenceChangeListener((preference, newValue) -> {
            // Returning true lets the switch keep its new state even while the confirmation dialog
            // is still open; the dialog's buttons decide what happens next.
            onDisableInternetConnectionPreferencesChange(preference, (Boolean) newValue);
            return true;
        });
        disableInternet.setVisible(true);
        // The summary describes the action the switch would take: when the stored flag says
        // disabled it shows the enable text, otherwise the disable text.
        String preferenceBody = TextSecurePreferences.isInternetConnectionDisabled(getActivity()) ? getString(R.string.preferences_enable_internet_connection, appName) : getString(R.string.preferences_disable_internet_connection, appName);
        disableInternet.setTitle(getString(R.string.preferences_disable, appName));
        disableInternet.setSummary(preferenceBody);
        findPreference("pref_sentry_logs").setVisible(false);

        // The export entry is hidden unless the feature flag is on, but its click listener is
        // still attached on the next line.
        if (!TextSecurePreferences.isExportChatAsHtmlEnabled(getContext())) {
            findPreference("pref_export_chats").setVisible(false);
        }
        findPreference("pref_export_chats").setOnPreferenceClickListener(new ExportChatsListener());

        Preference betaPref = findPreference("pref_beta_user");
        betaPref.setSummary(TextSecurePreferences.isBetaUserEnabled(getActivity()) ?
                getString(R.string.preferences__beta_disable_explanation) : getString(R.string.preferences__beta_explanation));
        betaPref.setVisible(true);
        // Only the summary changes here; returning true leaves saving the value to the preference
        // itself.
        betaPref.setOnPreferenceChangeListener((preference, newValue) -> {
            // The new value arrives as an Object, so it goes through toString and parseBoolean
            // rather than a cast.
            betaPref.setSummary(Boolean.parseBoolean(newValue.toString()) ? getString(R.string.preferences__beta_disable_explanation) : getString(R.string.preferences__beta_explanation));
            return true;
        });

        findPreference("pref_device_settings").setOnPreferenceClickListener(new DeviceSettingsClickListener());

        Preference locationUpdatePreference = findPreference("pref_optional_location_track");
        // Get current save state from SharedPreferences
        locationUpdatePreference.setSummary(TextSecurePreferences.isOptionalLocationTrackActive(getActivity()) ? getString(R.string.AdvancedPreferenceFragment__location_summary_checked) : getString(R.string.AdvancedPreferenceFragment__location_summary_unchecked));
        // The entry is visible only when the location toggle feature is enabled, yet its summary
        // is still set so it is correct if the entry is shown.
        locationUpdatePreference.setVisible(TextSecurePreferences.isLocationTrackToggleEnabled(getContext()));
        locationUpdatePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = Boolean.parseBoolean(newValue.toString());
            locationUpdatePreference.setSummary(value ? getString(R.string.AdvancedPreferenceFragment__location_summary_checked) : getString(R.string.AdvancedPreferenceFragment__location_summary_unchecked));
            TextSecurePreferences.setOptionalLocationTrack(getActivity(), value);
            // Turning tracking off also cancels the location listener; this needs an attached
            // activity, so a detached fragment only stores the flag.
            if(!value)
                if(getActivity()!=null)
                    StartLocationServiceListener.cancel(getActivity());

            return true;
        });


    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_advanced);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitleForFragment(getString(R.string.preferences__advanced), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the spinner from outliving the screen while the version
        // request is still running.
        if (versionConnectionDialog != null && versionConnectionDialog.isShowing()) {
            versionConnectionDialog.dismiss();
        }

        // The disable dialog cannot be cancelled, so leaving the screen while it is open is the
        // only way out besides its buttons. Unless OK set isConnectionDisabled in this instance, a
        // disabled state that the open dialog has not confirmed is set back to enabled here and
        // the switch is unchecked.
        if (!isConnectionDisabled && disableConnectionAlertDialog != null && disableConnectionAlertDialog.isShowing()
            && TextSecurePreferences.isInternetConnectionDisabled(requireContext())) {
            TextSecurePreferences.setInternetConnectionDisabled(requireContext(), false);
            disableInternet.setChecked(false);
            if (disableConnectionAlertDialog != null && disableConnectionAlertDialog.isShowing()) {
                disableConnectionAlertDialog.dismiss();
            }
        }

        ((MainActivity) requireActivity()).setToolbarTitleForFragment(null, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets the Permissions request built in showVersionUpdateDialog receive the
        // result and run its onAllGranted callback.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Either removes the identity entry when the own contact is detected automatically, or shows
     * the chosen contact's name and attaches the picker click listener.
     */
    public final void initializeIdentitySelection() {
        ContactIdentityManager contactIdentityManager = ContactIdentityManager.getInstance(getActivity());
        Preference identityPref = this.findPreference("pref_choose_identity");

        if (contactIdentityManager.isSelfIdentityAutoDetected()) {
            // Removing the preference and returning early means no listener or summary is set for
            // it.
            getPreferenceScreen().removePreference(identityPref);
            return;
        }

        Uri identityUri = contactIdentityManager.getSelfIdentityUri();
        // With no stored identity URI the summary keeps its default text.
        if (identityUri != null) {
            String contactName = ContactAccessor.getInstance().getNameFromContact(getActivity(), identityUri);
            identityPref.setSummary(String.format(getString(R.string.ApplicationPreferences_currently_s), contactName));
        }

        identityPref.setOnPreferenceClickListener(new IdentityPreferenceClickListener());
    }

    /**
     * Stores the picked contact URI as a string and re-runs initializeIdentitySelection so the
     * summary shows the new name at once.
     */
    public final void handleIdentitySelection(Intent intent) {
        Uri contactUri = intent.getData();
        if (contactUri != null) {
            TextSecurePreferences.setIdentityContactUri(getActivity(), contactUri.toString());
            initializeIdentitySelection();
        }
    }

    public class IdentityPreferenceClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
            pickContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // The passphrase requirement flag is cleared before leaving the app for the system
            // contact picker.
            ApplicationContext.setIsPassphraseRequired(false);

            pickIdentityContactResultLauncher.launch(pickContactIntent);
            return true;
        }
    }

    public class VersionUpdateListener implements Preference.OnPreferenceClickListener {


        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The account manager is built at click time and used from the background lambda
            // below, so a second click replaces the field.
            accountManager = AccountManagerFactory.createManager(getContext());
            versionConnectionDialog = ProgressDialog.show(getContext(), null, null);
            // ProgressDialog.show with null title and message is only a shell; the spinner layout
            // replaces its content.
            versionConnectionDialog.setContentView(R.layout.version_connection_spinner_dialog);
            SimpleTask.run(
                    () -> {
                        try {
                            // The network call runs in SimpleTask's background step; an
                            // IOException becomes null, which the main-thread step turns into the
                            // connection-error toast.
                            return accountManager.getVersionInfo();
                        } catch (IOException e) {
                            return null;
                        }
                    },
                    versionInfo -> {
                        // The screen may have been left while the request ran.
                        if (!isAdded()) return;
                        try {
                            versionConnectionDialog.dismiss();
                            // showVersionUpdateDialog throws IOException for a null result, so a
                            // failed fetch ends in the catch below after the spinner is already
                            // dismissed.
                            showVersionUpdateDialog(versionInfo);
                        } catch (IOException e) {
                            Toast.makeText(getContext(), getString(R.string.preferences_advanced__connection_error), Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            return true;
        }
    }

    /**
     * Saves the server answer as JSON, then shows a two-item chooser: item 0 is the stable build
     * labelled with the minimum valid version, item 1 the test build labelled with the latest
     * version.
     */
    public void showVersionUpdateDialog(VersionInfo versionInfo) throws IOException {
        // A null result stands for a failed fetch and is reported through the exception the caller
        // catches.
        if (versionInfo == null) throw new IOException();

        TextSecurePreferences.setLastApkVersionOnServer(getContext(), JsonUtils.toJson(versionInfo));

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Two-slot holder filled by handleVersionUpdate: slot 0 gets the chosen version string and
        // slot 1 its download link.
        final String[] validVersion = new String[]{null, null};
        CharSequence[] items = new CharSequence[]{getString(R.string.preferences_advanced__stable_version) + " (" + versionInfo.getMinimumValidVersion() + ")", getString(R.string.preferences_advanced__test_version) + " (" + versionInfo.getVersion() + ")"};
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(requireContext());
        builder1.setTitle(R.string.preferences_advanced__choose_version);
        builder1.setCancelable(true);
        builder1.setItems(items, (dialog, item) -> {
            // With write access already available the pick is handled at once; otherwise
            // WRITE_EXTERNAL_STORAGE is requested and the same call runs only if it is granted.
            if (StorageUtil.canWriteToMediaStore()) {
                handleVersionUpdate(builder, versionInfo, validVersion, item);
                return;
            }

            Permissions.with(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .ifNecessary()
                    .withRationaleDialog(getString(R.string.RegistrationActivity_signal_needs_access_to_your_contacts_and_media_in_order_to_connect_with_friends), R.drawable.ic_folder_white_48dp)
                    .withPermanentDenialDialog(getString(R.string.ConversationListActivity_storage_reject_message))
                    .onAllGranted(() -> handleVersionUpdate(builder, versionInfo, validVersion, item))
                    .execute();
        });
        builder1.show();
    }

    /**
     * Fills validVersion for the chosen item, configures the shared builder, and shows a confirm
     * dialog only when the version compares above the fixed threshold; otherwise it shows an
     * up-to-date toast.
     */
    public final void handleVersionUpdate(AlertDialog.Builder builder, VersionInfo versionInfo, String[] validVersion, int item) {
        if (item == 0) { // stable version
            validVersion[0] = versionInfo.getMinimumValidVersion();
            validVersion[1] = versionInfo.getValidVersionLink();
            // Expected download path for the stable build: a folder named after app_name under
            // external storage, holding app_name-version.apk, for example app_name-3.0.0.1.apk for
            // version 3.0.0.1.
            File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getContext().getString(R.string.app_name), getContext().getString(R.string.app_name) + "-" + validVersion[0] + ".apk");
            builder.setIconAttribute(R.attr.dialog_info_icon);
            // Yes starts the update with isStable true; No only closes the dialog.
            builder.setPositiveButton(R.string.yes, (dialog, which) -> updateVersion(true))
                    .setNegativeButton(R.string.no, null);
            builder.setTitle(R.string.preferences_advanced__app_update);
            // Only a positive Util.versionCompare result against the fixed string opens the
            // dialog; zero or a negative result falls through to the up-to-date toast.
            if (Util.versionCompare(validVersion[0], "2.1.0.38") > 0) {
                // An existing file at the download path picks the message about an unfinished
                // update instead of the new-version message.
                if (!dest.exists())
                    builder.setMessage(R.string.preferences_advanced__new_version_available);
                else
                    builder.setMessage(R.string.preferences_advanced__uncompleted_version_update);

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Toast.makeText(getContext(), R.string.preferences_advanced__uptodate_version, Toast.LENGTH_SHORT).show();
            }
        } else { // test version
            // The test branch does not check for a leftover file; it always uses the
            // unstable-version message when the version passes the comparison.
            validVersion[0] = versionInfo.getVersion();
            validVersion[1] = versionInfo.getLink();
            builder.setIconAttribute(R.attr.dialog_info_icon);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> updateVersion(false))
                    .setNegativeButton(R.string.no, null);
            builder.setTitle(R.string.preferences_advanced__app_update);
            if (Util.versionCompare(validVersion[0], "2.1.0.38") > 0) {
                builder.setMessage(R.string.preferences_advanced__new_unstable_version_available);

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Toast.makeText(getContext(), R.string.preferences_advanced__uptodate_version, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void updateVersion(boolean isStable) {
        // A detached fragment has no activity to start from, so a Yes tapped after leaving the
        // screen does nothing.
        if (getActivity() == null) return;

        Intent versionUpdateIntent = new Intent(getActivity(), VersionUpdateActivity.class);
        // The boolean tells VersionUpdateActivity which build was chosen; the second extra marks
        // the update as started by hand from this screen.
        versionUpdateIntent.putExtra("update_version", isStable);
        versionUpdateIntent.putExtra("version_update_manual", true);
        getActivity().startActivity(versionUpdateIntent);
    }

    public class DeviceSettingsClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            startActivity(new Intent(getActivity(), DeviceSpecificSettingsActivity.class));
            return true;
        }
    }

    public class ExportChatsListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // From Android 11 (API R) the export needs all-files access; without it the user is
            // sent to the system page for this package and must tap the entry again after
            // granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), HtmlBackupActivity.class));
                }
            } else {
                startActivity(new Intent(getActivity(), HtmlBackupActivity.class));
            }
            return true;
        }
    }

    public class RefreshPrekeyListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Nothing is refreshed until the user confirms; cancel and back only close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(getString(R.string.app_name));
            builder.setIconAttribute(R.attr.dialog_info_icon);
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.preferences_advanced__would_you_like_action));
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                // Adding the job runs on a background executor, and the toast is posted back to
                // the main thread once the job is added, not when it finishes.
                SignalExecutors.BOUNDED.execute(() -> {
                    ApplicationDependencies.getJobManager().add(new RefreshPreKeysJob(true));
                    // getActivity is called inside the posted runnable, so it relies on the
                    // fragment still being attached when the toast is shown.
                    Util.runOnMain(() -> Toast.makeText(getActivity(), getActivity().getString(R.string.preferences_advanced__process_completed), Toast.LENGTH_LONG).show());
                });
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();

            return true;
        }
    }

    public class MessageLogSharing implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The unboxed comparison enqueues a job only when the switch value differs from the
            // stored setting, so a repeated value causes no work.
            Boolean newLoggingValue = (Boolean) newValue;
            if (newLoggingValue != TextSecurePreferences.isMessageLogSharing(getContext())) {
                ApplicationDependencies.getJobManager().add(new MessageLogSharingJob(newLoggingValue));
            }

            // Returning true lets the switch persist the new value whether or not a job was added.
            return true;
        }
    }

    @SuppressLint("RestrictedApi")
    public final void onDisableInternetConnectionPreferencesChange(Preference preference, Boolean newValue) {
        String appName = getString(R.string.app_name_gradle);
        String preferenceTitle = newValue ? getString(R.string.preferences_enable_internet_connection, appName) : getString(R.string.preferences_disable_internet_connection, appName);
        preference.setSummary(preferenceTitle);

        if (newValue != TextSecurePreferences.isInternetConnectionDisabled(getContext())) {
            if (newValue) {
                // setCancelable(false) leaves OK, Cancel or leaving the screen as the only ways to
                // close the dialog.
                disableConnectionAlertDialog = new AlertDialog.Builder(requireContext()).setIconAttribute(R.attr.dialog_alert_icon).setTitle(getString(R.string.preferences_disable_internet_connection, appName)).setMessage(getString(R.string.preferences_disable_internet_connection_body, appName)).setCancelable(false).setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The flag is written and isConnectionDisabled set before the restart, so
                    // onPause during teardown does not roll the change back.
                    TextSecurePreferences.setInternetConnectionDisabled(requireContext(), true);
                    isConnectionDisabled = true;
                    //Restart App for disable/enable internet connection.
                    Intent intent = new Intent(requireContext(), MainActivity.class);

                    // Use ProcessPhoenix only for API >= 35
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        Log.i("AdvancedPreferenceFragment", "Restarting app with ProcessPhoenix (API 35+).");
                        ProcessPhoenix.triggerRebirth(requireContext(), intent);
                    } else {
                        Log.i("AdvancedPreferenceFragment", "Restarting app via AlarmManager (pre-API 35).");

                        // FLAG_IMMUTABLE is required for PendingIntents on recent Android
                        // versions, and the intent needs no changes later.
                        PendingIntent pi = PendingIntent.getActivity(requireContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        // The alarm relaunches MainActivity about 100 ms after now, after
                        // finishAffinity below has closed every activity in this task.
                        ServiceUtil.getAlarmManager(requireContext()).set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
                        if (getActivity() != null) {
                            getActivity().finishAffinity();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // performClick toggles the switch back to unchecked and calls this method
                    // again with false; when the stored flag still reads enabled, nothing is
                    // written and only the summary is reset.
                    preference.performClick();
                }).create();
                disableConnectionAlertDialog.show();
            } else {
                // Enabling needs no confirmation or restart here; the flag is simply cleared.
                TextSecurePreferences.setInternetConnectionDisabled(requireContext(), false);
            }
        }
    }
}

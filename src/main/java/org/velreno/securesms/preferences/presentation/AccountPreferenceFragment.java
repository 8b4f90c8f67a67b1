/*
 * Runs the account settings screen inside MainActivity. It loads the account preference rows, sets
 * the toolbar title while visible, and wires three rows to click listeners. Delete and logout both
 * end in handleAccountProcess, which does the server call and local data removal in a SimpleTask,
 * then on success clears stored secrets and registration preferences, shows a close-app dialog
 * that restarts into RegistrationActivity, and runs a package-manager clear. Logout first asks the
 * server for its backup list to decide between logging out and opening the backup screen. The
 * dialog fields are shared by the listeners, onPause and recreateApp so that any open dialog can
 * be dismissed.
 */
package org.velreno.securesms.preferences.presentation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ApplicationContext;
import org.msb.vatan.R;
import org.velreno.securesms.ProcessPhoenix;
import org.velreno.securesms.RegistrationActivity;
import org.velreno.securesms.crypto.IdentityKeyUtil;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.GroupDatabase;
import org.velreno.securesms.groupsv2.GroupActionTypes;
import org.velreno.securesms.groupsv2.GroupManagerV2;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.push.AccountManagerFactory;
import org.velreno.securesms.push.GroupManagerFactory;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.service.KeyCachingService;
import org.velreno.securesms.util.ExceptionHandlerUtil;
import org.velreno.securesms.util.ServiceUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.concurrent.SimpleTask;
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity;
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.AccountActivityType;

public class AccountPreferenceFragment extends ListSummaryPreferenceFragment {
    private static final String TAG = AccountPreferenceFragment.class.getSimpleName();
    /**
     * Kept as fields so onPause and recreateApp can close whichever confirmation dialog a listener
     * last created; either may still be null.
     */
    public AlertDialog deleteAccountDialog,logoutAccountDialog;
    /**
     * Assigned by handleAccountProcess and dismissed either on failure or by recreateApp before
     * the restart dialog appears.
     */
    public ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle paramBundle) {
        // Listeners are attached only after super.onCreate, because findPreference can only find
        // rows once the account XML has been added.
        super.onCreate(paramBundle);
        // The key passed here must match a case in CategoryClickListener's switch, or a click
        // throws AssertionError.
        this.findPreference("preference_category_app_protection").setOnPreferenceClickListener(new AccountPreferenceFragment.CategoryClickListener("preference_category_app_protection"));
        // Each listener's constructor builds its own account manager now, from the activity the
        // fragment is attached to at creation.
        this.findPreference("pref_delete_account").setOnPreferenceClickListener(new AccountPreferenceFragment.DeleteAccountListener());
        this.findPreference("pref_logout_account").setOnPreferenceClickListener(new AccountPreferenceFragment.LogoutAccountListener());
    }

    public void onCreatePreferences(Bundle paramBundle, String paramString) {
        this.addPreferencesFromResource(R.xml.preferences_account);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs are closed when the screen pauses, so none stays showing over another
        // screen.
        if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
            deleteAccountDialog.dismiss();
        }
        if (logoutAccountDialog != null && logoutAccountDialog.isShowing()) {
            logoutAccountDialog.dismiss();
        }
        ((MainActivity) requireActivity()).setToolbarTitleForFragment(null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).setToolbarTitleForFragment(getString(R.string.preferences__account), true);
    }


    /**
     * Removes children before their parent, since File.delete does not remove a non-empty
     * directory. Any exception, such as listFiles returning null, is caught and quietly ends the
     * walk.
     */
    public void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            // The boolean result of delete is not checked, so entries that cannot be removed
            // simply remain.
            fileOrDirectory.delete();
        } catch (Exception e) {

        }
    }

    private void handleClearPassphrase() {
        // Asks KeyCachingService to drop its cached key through the action string; the service is
        // started only while an activity is attached.
        Intent intent = new Intent(getActivity(), KeyCachingService.class);
        intent.setAction("org.msb.vatan.service.action.CLEAR_KEY");
        if (getActivity() != null) getActivity().startService(intent);
    }

    /**
     * With isDelete true it leaves all groups, stops online status and deletes the server account;
     * otherwise it only reports a LOGOUT activity. Both paths then delete the app-named folder on
     * external storage and the database. Any exception shows a toast on the main thread and
     * returns false, leaving local preferences untouched.
     */
    private void handleAccountProcess(Context context, SignalServiceAccountManager accountManager, boolean isDelete) {
        progressDialog = ProgressDialog.show(context,
                context.getString(R.string.ApplicationPreferences_unregistering),
                context.getString(R.string.ApplicationPreferences_unregistering_from_signal_messages_and_calls));

        SimpleTask.run(() -> {
            try {
                progressDialog.show();
                if (isDelete) {
                    // Groups are left before the server account is deleted; an IOException from
                    // exitGroups aborts the task before deleteAccount is reached.
                    exitGroups(context);
                    ApplicationContext.getInstance(context).getOnlineStatusSender().onOnlineStopped();
                    accountManager.deleteAccount();
                } else {
                    accountManager.logAccountActivity(AccountActivityType.LOGOUT);
                }
                // Builds the external storage root, a separator and the app_name string into one
                // path, then deletes that folder tree.
                deleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+context.getString(R.string.app_name)));
                DatabaseFactory.getInstance(context).delete(context);
                return true;
            } catch (Exception e) {
                Util.runOnMain(() -> Toast.makeText(context, R.string.RegistrationActivity_error_connecting_to_service, Toast.LENGTH_SHORT).show());
                return false;
            }
        }, result -> {
            // Only a fully successful task clears local state; the failure branch just closes the
            // progress dialog.
            if (result) {
                // The four attachment and database secrets are nulled before the database is
                // reset.
                TextSecurePreferences.setAttachmentEncryptedSecret(context, null);
                TextSecurePreferences.setAttachmentUnencryptedSecret(context, null);
                TextSecurePreferences.setDatabaseEncryptedSecret(context, null);
                TextSecurePreferences.setDatabaseUnencryptedSecret(context, null);

                DatabaseFactory.getInstance(context).reset(context);

                // The store is built from the registration ID before it is set to 0 further down,
                // so this order matters.
                InMemorySignalProtocolStore inMemoryProtocolStore = new InMemorySignalProtocolStore(IdentityKeyUtil.getIdentityKeyPair(context), TextSecurePreferences.getLocalRegistrationId(context));
                inMemoryProtocolStore.deleteAllSessions(null);

                // Registration, login and profile preferences go back to their unregistered
                // values; note that the password is marked disabled.
                TextSecurePreferences.setPushRegistered(context, false);
                TextSecurePreferences.setPromptedPushRegistration(context, false);
                TextSecurePreferences.setLocalRegistrationId(context, 0);
                TextSecurePreferences.setFcmToken(context, null);
                TextSecurePreferences.setSignatureVerified(context, false);
                TextSecurePreferences.setIsAdmin(context, false);
                TextSecurePreferences.setPasswordDisabled(context, true);
                TextSecurePreferences.setLocalName(context, null);
                TextSecurePreferences.setLocalLastname(context, null);
                TextSecurePreferences.setLocalNumber(context, null);
                TextSecurePreferences.setLastSeenVersion(context, null);
                TextSecurePreferences.setSignature(context, null);
                TextSecurePreferences.setDeviceInfo(context, null);
                TextSecurePreferences.setProfileKey(context, null);
                TextSecurePreferences.setProfileName(context, null);
                TextSecurePreferences.setIsGuestLogin(context, false);
                TextSecurePreferences.setRecentSearchedRecipientsList(context,new ArrayList<>());
                TextSecurePreferences.setProfileAbout(context,null);
                TextSecurePreferences.setLastLoginAt(context,0);
                // The admin key lives in its own preferences file; putString with null removes the
                // entry, and commit writes it synchronously before the restart.
                SharedPreferences sharedPreferences = context.getSharedPreferences("admin_key", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pref_admin_key", null);
                editor.commit();
                // The passphrase is cleared and the restart dialog shown, and refreshApp then runs
                // immediately rather than waiting for the dialog's button.
                handleClearPassphrase();
                recreateApp();
                refreshApp(context);

            } else {
                // On failure the progress dialog closes, so the screen can be used again.
                progressDialog.dismiss();
            }
        });
    }
    // Wipes all app data through the package manager
    private void refreshApp(Context contex) {
        try {
            // Runs the shell command "pm clear" followed by the package name, which wipes this
            // app's data; a failure is only reported and logged.
            String packageName = contex.getApplicationInfo().packageName;
            Runtime.getRuntime().exec("pm clear " + packageName);
        } catch (Exception e) {
            ExceptionHandlerUtil.captureExtraLog("Exception occurred while app fresh starting: "+e);
            Log.e(TAG,e);
        }
    }
    /**
     * True only when the admin list has exactly one entry and that entry is the local number. For
     * example, admins [local] gives true, [local, other] gives false, and a group missing from the
     * database gives false.
     */
    private boolean isLastGroupAdmin(Context context, Recipient recipient) {
        String groupId = recipient.getAddress().toGroupString();
        Optional<GroupDatabase.GroupRecord> groupRecord = DatabaseFactory.getGroupDatabase(context).getGroup(groupId);
        if (groupRecord.isPresent()) {
            List<Address> participants = groupRecord.get().getAdmins();
            if (participants.contains(Address.fromSerialized(TextSecurePreferences.getLocalNumber(context))) && participants.size() == 1) {
                return true;
            }
        }
        return false;
    }
    /**
     * Walks every stored group and sends a leave for each; try-with-resources closes the reader
     * even when an exception escapes.
     */
    private void exitGroups(Context context) throws IOException {
        try (GroupDatabase.Reader groupsReader = DatabaseFactory.getGroupDatabase(context).getGroups()) {
            GroupDatabase.GroupRecord groupRecord;
            while ((groupRecord = groupsReader.getNext()) != null) {
                String groupId = groupRecord.getEncodedId();
                if (isLastGroupAdmin(context, Recipient.from(context, Address.fromExternal(context, groupId), false))) {
                    // As the only admin, hand the group over to the first member when leaving
                    List<Recipient> membersData = DatabaseFactory.getGroupDatabase(context).getGroupMembers(groupId, false);
                    // A sole admin with no members left sends nothing, so that group is skipped.
                    if (!membersData.isEmpty()) {
                        String newAdminNumber = membersData.get(0).getAddress().serialize();
                        // V2 groups send the same LEAVE_GROUP update as in the non-admin branch;
                        // the chosen newAdminNumber is not passed here.
                        if (groupRecord.isV2()) {
                            GroupManagerV2.processOutgoingUpdateMessageBase(context, groupId, null, GroupActionTypes.LEAVE_GROUP, groupRecord.isRestricted(), null, null);
                        } else {
                            GroupManagerFactory.createManager(context).leaveGroup(groupId, newAdminNumber);
                        }
                    }
                } else {
                    if (groupRecord.isV2()) {
                        GroupManagerV2.processOutgoingUpdateMessageBase(context, groupId, null, GroupActionTypes.LEAVE_GROUP, groupRecord.isRestricted(), null, null);
                    } else {
                        // The empty string stands for no successor, since this member is not the
                        // last admin.
                        GroupManagerFactory.createManager(context).leaveGroup(groupId, "");
                    }
                }
            }
        } catch (IOException ioException) {
            ExceptionHandlerUtil.captureException(ioException);
            // The exception is reported and then rethrown, so handleAccountProcess's catch turns
            // it into a failed result.
            throw ioException;
        }
    }


    /**
     * Closes every dialog this fragment may have open, then shows a non-cancelable dialog whose OK
     * button restarts into RegistrationActivity.
     */
    private void recreateApp() {
        if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
            deleteAccountDialog.dismiss();
        }
        if (logoutAccountDialog != null && logoutAccountDialog.isShowing()) {
            logoutAccountDialog.dismiss();
        }
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setIconAttribute(R.attr.dialog_alert_icon)
                .setTitle(R.string.registration_activity__close_app)
                .setMessage(R.string.registration_activity__close_app_body)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, i) -> {
                    Intent intent = new Intent(requireContext(), RegistrationActivity.class);
                    // On API 35 and newer the process is restarted through ProcessPhoenix. Older
                    // versions schedule the activity with AlarmManager 100 ms ahead and then
                    // finish every activity in the task.
                    if (Build.VERSION.SDK_INT >= 35) {
                        Log.i(TAG, "Restarting app with ProcessPhoenix (API 35+).");
                        ProcessPhoenix.triggerRebirth(requireContext(), intent);
                        return;
                    } else {
                        Log.i(TAG, "Restarting app via AlarmManager (pre-API 35).");
                        // FLAG_IMMUTABLE is set because newer Android versions require a
                        // mutability flag on PendingIntents.
                        PendingIntent pendingIntent = PendingIntent.getActivity(requireContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        ServiceUtil.getAlarmManager(requireContext()).set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                        if (getActivity() != null) getActivity().finishAffinity();
                    }
                })
                .show();
    }


    /**
     * The action ID must be valid from this fragment's destination in the nav graph, otherwise
     * NavController.navigate throws.
     */
    private void navigate(Integer navigatorResID) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(navigatorResID);
    }

    /**
     * Shows a confirmation dialog; its OK button starts the delete path of handleAccountProcess.
     */
    private class DeleteAccountListener implements Preference.OnPreferenceClickListener {

        private SignalServiceAccountManager accountManager;

        private DeleteAccountListener() {
            accountManager = AccountManagerFactory.createManager(getActivity());
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returning false leaves the click unhandled when the fragment has no activity.
            if (getActivity() == null) return false;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIconAttribute(R.attr.dialog_info_icon);
            builder.setTitle(R.string.ApplicationPreferences_disable_signal_messages_and_calls);
            builder.setMessage(R.string.ApplicationPreferences_disable_signal_messages_and_calls_by_unregistering);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, (d, w) -> {
                handleAccountProcess(getActivity(), accountManager, true);
            });
            deleteAccountDialog = builder.create();
            deleteAccountDialog.show();
            return true;
        }
    }


    /**
     * Checks the server backup list in the background, then shows either a logout confirmation or
     * a prompt leading to the backup screen.
     */
    private class LogoutAccountListener implements Preference.OnPreferenceClickListener {

        private SignalServiceAccountManager accountManager;

        private LogoutAccountListener() {
            accountManager = AccountManagerFactory.createManager(getActivity());
        }


        @Override
        public boolean onPreferenceClick(Preference preference) {
            SimpleTask.run(() -> {
                try {
                    // Any backup at all (length 1 or more) gives true. An IOException is reported
                    // and treated as no backups, so the user sees the backup prompt instead of
                    // logout.
                    int backupCount = accountManager.getBackupList().length;
                    if (backupCount > 0) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (IOException e) {
                    ExceptionHandlerUtil.captureException(e);
                    return false;
                }
            }, result -> {
                // The screen may have been left while the lookup ran.
                if (!isAdded()) return;
                String message, title;
                if (result) {
                    title = requireActivity().getString(R.string.AccountPreferencesFragment_logout_title);
                    message = requireActivity().getString(R.string.AccountPreferencesFragment_logout_message);
                } else {
                    title = requireActivity().getString(R.string.AccountPreferencesFragment_delete_title);
                    message = requireActivity().getString(R.string.AccountPreferencesFragment_delete_message);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setIconAttribute(R.attr.dialog_info_icon);
                builder.setTitle(title).setMessage(message);
                builder.setNegativeButton(android.R.string.cancel, null);
                // With backups the button confirms a logout; without them it carries the delete
                // title but opens the backup screen rather than deleting anything.
                builder.setPositiveButton(result ? android.R.string.ok : R.string.AccountPreferencesFragment_delete_title, (x, y) -> {
                    if (result) {
                        handleAccountProcess(getActivity(), accountManager, false);

                    } else {
                        navigate(R.id.action_accountPreferenceFragment_to_backupActivity);
                    }
                });
                // Stored in the shared field so onPause and recreateApp can dismiss it.
                logoutAccountDialog = builder.create();
                logoutAccountDialog.show();
            });
            return true;
        }
    }


    /**
     * Maps a preference key to a navigation action; onCreate registers it only for the app
     * protection category.
     */
    private class CategoryClickListener implements Preference.OnPreferenceClickListener {

        private final String category;
        CategoryClickListener(String category) {
            this.category = category;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (category) {
                case "preference_category_app_protection":
                    navigate(R.id.action_accountPreferenceFragment_to_appProtectionPreferenceFragment);
                    break;
                default:
                    // Any key without a case fails loudly at click time.
                    throw new AssertionError();
            }
            return true;
        }
    }
}

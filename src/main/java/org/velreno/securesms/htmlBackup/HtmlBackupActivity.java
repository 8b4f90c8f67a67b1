/*
 * Runs the chat export flow. A list screen (HtmlBackupListFragment) is shown first. Its add button
 * leads, after a running-job check and a storage permission check, to HtmlBackupAddFragment on the
 * back stack. Choices made in the fragments live in an HtmlBackupViewModel scoped to this
 * activity. When that state reports that next was clicked, the activity opens the system folder
 * picker. The picked folder and the current state become an HtmlBackupJob on the job manager,
 * after which the activity finishes and starts a new instance of itself.
 */
package org.velreno.securesms.htmlBackup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import org.msb.vatan.R;
import org.velreno.securesms.PassphraseRequiredActivity;
import org.velreno.securesms.database.JobDatabase;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobmanager.JobTracker;
import org.velreno.securesms.jobs.HtmlBackupJob;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.permissions.Permissions;
import org.velreno.securesms.util.DynamicLanguage;
import org.velreno.securesms.util.DynamicTheme;
import org.velreno.securesms.util.MediaStoreUtil;
import org.velreno.securesms.util.StorageUtil;
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity;

/**
 * Activity to manage html backup
 */
public class HtmlBackupActivity extends PassphraseRequiredActivity {
  /**
   * Shared with both fragments and the bottom sheet, which fetch it through ViewModelProvider on
   * this activity, so all of them read and write the same state.
   */
  public HtmlBackupViewModel          viewModel;
  /**
   * Created once per onCreate and reused each time the add screen is opened; clear() resets it
   * before each showing.
   */
  public HtmlBackupAddFragment        backupAddFragment;
  public HtmlBackupListFragment       backupListFragment;
  public final DynamicTheme           dynamicTheme    = new DynamicTheme();
  public final DynamicLanguage        dynamicLanguage = new DynamicLanguage();

  @Override
  public void onPreCreate() {
    dynamicTheme.onCreate(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState, boolean isReady) {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.AndroidManifest__export_chats);

    viewModel = new ViewModelProvider(this).get(HtmlBackupViewModel.class);
    // Runs on every state change. Whenever the next-clicked flag is true, the folder picker is
    // opened, so the bottom sheet's next button drives this step.
    viewModel.getState().observe(this, htmlBackupState -> {
      if (htmlBackupState.getOnNextClicked()) {
        addBackup();
      }
    });

    backupAddFragment = new HtmlBackupAddFragment();

    FragmentManager fragmentManager = getSupportFragmentManager();
    // After recreation the fragment manager restores the list fragment under its class-name tag,
    // and looking it up avoids adding a second copy. The click listener is a lambda held only in
    // memory, so it is set again in both branches.
    backupListFragment              = (HtmlBackupListFragment) fragmentManager.findFragmentByTag(HtmlBackupListFragment.class.getName());

    if (backupListFragment == null) {
      backupListFragment = new HtmlBackupListFragment();
      backupListFragment.setAddBackupButtonListener(v -> onBackupButtonClicked());

      fragmentManager.beginTransaction()
              .replace(android.R.id.content,
                      backupListFragment,
                      HtmlBackupListFragment.class.getName())
              .commitAllowingStateLoss();
    } else {
      backupListFragment.setAddBackupButtonListener(v -> onBackupButtonClicked());
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    dynamicTheme.onResume(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();

    if (itemId == android.R.id.home) {
      finish();
      return true;
    }
    return false;
  }

  @Override
  public void finish() {
    // When this activity is the only one in its task, closing it would leave the app's task empty,
    // so MainActivity is started first and the user lands back in the app.
    if (isTaskRoot()) {
      startActivity(new Intent(this, MainActivity.class));
    }
    super.finish();
  }

  public final void onBackupButtonClicked() {
    final Context               context        = getApplicationContext();
    final JobDatabase           jobsDatabase   = JobDatabase.getInstance(context);
    // A missing id gives a null state, which counts the same as no backup in progress.
    final String                id             = jobsDatabase.getJobIdForKey("HtmlBackupJob");
    final JobTracker.JobState   jobState       = (id != null) ? ApplicationDependencies.getJobManager().getState(id): null;

    // Only RUNNING or PENDING blocks a new backup. A job in any other state, or no job at all,
    // lets the user continue.
    if (jobState == JobTracker.JobState.RUNNING || jobState == JobTracker.JobState.PENDING) {
      Toast.makeText(this, R.string.HtmlBackupActivity__you_can_only_take_one_backup_at_a_time, Toast.LENGTH_SHORT).show();
    } else if (StorageUtil.canWriteToMediaStore()) {
      handleOpenBackupAddFragment();
    } else {
      Permissions.with(this)
              .request("android.permission.WRITE_EXTERNAL_STORAGE")
              .ifNecessary()
              .onAllGranted(() -> handleOpenBackupAddFragment())
              .withPermanentDenialDialog(getString(R.string.ChatsPreferenceFragment_signal_requires_external_storage_permission_in_order_to_create_backups))
              .execute();
    }
  }

  private void handleOpenBackupAddFragment() {
    Log.w("HtmlBackupActivity", "Queing backup...");
    // The same fragment instance is reused, so adapters and selected contacts from an earlier
    // opening are dropped before it is shown.
    backupAddFragment.clear();

    // Added to the back stack so Back returns to the list fragment.
    getSupportFragmentManager().beginTransaction()
            .replace(android.R.id.content, backupAddFragment)
            .addToBackStack(null)
            .commitAllowingStateLoss();
  }

  @Override
  @SuppressLint("MissingSuperCall")
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Hands results to the Permissions helper, which runs the onAllGranted callback registered in
    // onBackupButtonClicked.
    Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  @Override
  @SuppressLint("StaticFieldLeak")
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // The five content flags and the address list all come from the shared view model. With no
    // state value, the picker result is ignored.
    HtmlBackupState state = viewModel.getState().getValue();
    if (state != null) {
      boolean message = state.isMessage();
      boolean image   = state.isImage();
      boolean video   = state.isVideo();
      boolean audio   = state.isAudio();
      boolean doc     = state.isDocument();

      Log.w("HtmlBackupActivity", "onActivityResult called: " + requestCode + ", " + resultCode + " , " + data);
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 1 matches the one used in addBackup. Null data, as when the picker is
      // cancelled, starts nothing.
      if (requestCode == 1) {
        if (data != null) {
          final String      currentDirectoryUri   = data.getData().toString();
          final Uri         currentDirectoryFolder= Uri.parse(currentDirectoryUri);

          // Read and write grants on the picked tree are persisted so the job can write files
          // under that folder after this activity is gone.
          getContentResolver().takePersistableUriPermission(currentDirectoryFolder,
                             Intent.FLAG_GRANT_READ_URI_PERMISSION |
                             Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          // The address list is copied into a new ArrayList, so later changes to the view model's
          // list do not change the job's list. The folder URI string is passed in both directory
          // arguments.
          ApplicationDependencies.getJobManager().add(new HtmlBackupJob(new ArrayList<>(state.getAddress()), currentDirectoryUri, currentDirectoryFolder.toString(), message, image, video, audio, doc));

          // The sheet is dismissed, then the activity finishes and a fresh instance is started,
          // which opens on the list fragment.
          backupAddFragment.dismissBottomSheetDialogFragment();
          finish();
          startActivity(new Intent(getApplicationContext(), HtmlBackupActivity.class));
        }
      }
    }
  }

  public final void addBackup() {
    // From this method the user selects a folder where to directly put html backup
    // It will be saved to the user storage.
    HtmlBackupState state = viewModel.getState().getValue();
    if (state == null) {
      return;
    }

    boolean message = state.isMessage();
    boolean image   = state.isImage();
    boolean video   = state.isVideo();
    boolean audio   = state.isAudio();
    boolean doc     = state.isDocument();

    Intent  intent = MediaStoreUtil.isSupportSdkMediaStore() ? new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE) : new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    // The chosen tree comes back in onActivityResult under request code 1.
    startActivityForResult(intent, 1);
  }
}

/*
 * Shows an app update screen: it fills its texts from version info cached in preferences,
 * refreshes that info from the server, and lets the user download the update APK through
 * DownloadManager, cancel the download, or pass the finished file to an install flow. The download
 * id is stored in preferences, so a running or paused download is picked up again when the screen
 * is created. StatusCheckerTask polls DownloadManager on a worker thread every 200 ms, feeds
 * progress to the views, and when polling ends turns the final status into a button state. One
 * button does all three jobs, chosen by VersionButtonState. The isStableVersion flag picks the
 * same link, version and change list wherever they are used.
 */
package org.velreno.securesms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dd.CircularProgressButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.ApplicationContext;
import org.msb.vatan.R;
import org.velreno.securesms.broadcast.UpdateApkReadyListener;
import org.velreno.securesms.components.AppProgressDialog;
import org.velreno.securesms.components.ProgressBarAnimation;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.permissions.Permissions;
import org.velreno.securesms.push.AccountManagerFactory;
import org.velreno.securesms.util.DynamicTheme;
import org.velreno.securesms.util.ExceptionHandlerUtil;
import org.velreno.securesms.util.FileUtils;
import org.velreno.securesms.util.JsonUtils;
import org.velreno.securesms.util.MediaStoreUtil;
import org.velreno.securesms.util.ResourceExtensionsKt;
import org.velreno.securesms.util.ServiceUtil;
import org.velreno.securesms.util.StatusBarUtil;
import org.velreno.securesms.util.StorageUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.ThemeUtil;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.concurrent.SimpleTask;
import org.velreno.securesms.v2.base.FlavorsValue;
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.VersionInfo;

public class VersionUpdateActivity extends BaseActivity {

  /**
   * Assigned to this activity in initializeResources. continueDownloadManager,
   * initializeDeviceVideo and the DownloadManager helpers read it, so they must run after that
   * assignment.
   */
  private Context context;
  private SignalServiceAccountManager accountManager;
  private final DynamicTheme dynamicTheme = new DynamicTheme();
  private static final String TAG = "VersionUpdateActivity";
  /**
   * Intent extra keys, read once in initializeResources. When an extra is absent, the matching
   * flag keeps its field default.
   */
  private static final String BETA_VERSION_INTENT = "beta_version";
  private static final String STABLE_VERSION_INTENT = "update_version";
  private static final String MANUAL_UPDATE_INTENT = "version_update_manual";
  private TextView versionInfoText;
  private TextView versionInformationTitle;
  private TextView headerText;
  private TextView helpButton;
  private ImageView appLogoText;
  private View downloadStatusView;
  private CircularProgressButton downloadButton;
  private ProgressBar downloadProgress;
  private VideoView videoView;
  private TextView percentText;
  private TextView downloadSizeText;
  private TextView downloadingText;
  private ProgressBarAnimation downloadProgressBarAnimation;
  /**
   * Selects what a tap on downloadButton does. STATE_DOWNLOAD enqueues a new download,
   * STATE_CANCEL stops polling and removes the download, and STATE_UPDATE installs the file, but
   * only while isDownloadComplete is also true.
   */
  private enum VersionButtonState { STATE_DOWNLOAD, STATE_CANCEL, STATE_UPDATE }
  private VersionButtonState state = VersionButtonState.STATE_DOWNLOAD;
  /**
   * The poller for the current download. A new one replaces it on each enqueue or resume. While it
   * is null, a cancel tap does nothing.
   */
  private StatusCheckerTask statusCheckerTask = null;
  private VersionInfo versionInfo;
  /**
   * True selects the valid-version link, minimum valid version and valid-version changes. False
   * selects the plain link, version and changes.
   */
  private boolean isStableVersion = true;
  private boolean isManualUpdate = false;
  /**
   * Set only by showUpdateButton and cleared by showDownloadButton and showCancelButton, so it
   * follows the button state.
   */
  private boolean isDownloadComplete = false;
  private boolean isBetaVersion = false;
  /**
   * Last value handed to the progress bar animation, used to drop repeated values.
   */
  private int downloadProgressValue = 0;
  /**
   * Free-space shortfall text built by checkCache, such as "50 mb", and shown in the toast when
   * installing is blocked.
   */
  private String message = "";
  /**
   * Package opened by the alternative download button. When it has no launch intent, the link
   * below is opened in a viewer instead.
   */
  private final String kargoPackageName = "tr.gov.jandarma.kargo";
  private final String kargoAppLink = "https://downloads.example/";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The theme is applied before setContentView so the inflated layout picks it up.
    dynamicTheme.onCreate(this);
    setContentView(R.layout.activity_version_update);
    ApplicationContext.setIsPassphraseRequired(false);

    // Must run first: it binds the views, sets context and reads the intent flags that the next
    // calls and the video setup depend on.
    initializeResources();
    initializeToolbar();
    initializeStatusBar();
    initializeDeviceVideo();
  }

  private void initializeStatusBar() {
    // The status bar color matches the screen background for the current dark or light theme.
    StatusBarUtil.changeStatusBarColor(
            VersionUpdateActivity.this,
            ContextCompat.getColor(VersionUpdateActivity.this, ThemeUtil.isDarkTheme(VersionUpdateActivity.this) ? R.color.version_update_activity_background_color_dark : R.color.version_update_activity_background_color_light));
    StatusBarUtil.changeStatusBarIconColor(VersionUpdateActivity.this, !ThemeUtil.isDarkTheme(VersionUpdateActivity.this));
  }

  @Override
  public void onBackPressed() {
    // Back closes the screen only when it was opened as a manual update. Otherwise the press is
    // ignored and super is never called, so the screen cannot be left this way.
    if (isManualUpdate){
      finish();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Toolbar up navigation follows the same back rule.
    onBackPressed();
    return true;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.w(TAG, "onNewIntent()");
  }

  @SuppressLint("MissingSuperCall")
  @Override
  public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
    // Hands results to the Permissions helper, which then runs the onAllGranted or onAnyDenied
    // callbacks set up on the download button.
    Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  private void initializeToolbar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.hide();
  }

  private void initializeResources() {
    downloadStatusView = findViewById(R.id.download_container);
    downloadProgress = findViewById(R.id.download_progress);
    downloadButton = findViewById(R.id.download_button);
    versionInfoText = findViewById(R.id.version_info_text);
    versionInformationTitle = findViewById(R.id.activity_version_update_information_title);
    headerText = findViewById(R.id.software_header);
    appLogoText = findViewById(R.id.activity_version_update_app_text);
    videoView = findViewById(R.id.activity_version_update_video_view);
    percentText = findViewById(R.id.percent_text);
    downloadSizeText = findViewById(R.id.download_size);
    downloadingText = findViewById(R.id.downloading_text);
    helpButton = findViewById(R.id.software_help_explanation);
    TextView alternativeDownloadButton = findViewById(R.id.alternative_download_link);
    // Made visible only for these two flavor values. For any other flavor, its visibility is
    // whatever the layout sets.
    if (FlavorsValue.equals("zaptiye") || FlavorsValue.equals("zaptiyeTest")) {
      alternativeDownloadButton.setVisibility(View.VISIBLE);
    }

    context = VersionUpdateActivity.this;

    // The flags are read before any text is built, because updateVersionInfo and getVersionNumber
    // depend on isStableVersion and isBetaVersion.
    setStableVersion();
    setManualUpdate();
    setBetaUpdate();
    setAppLogoText();

    this.accountManager = AccountManagerFactory.createManager(this);

    // JSON saved by the last server check. It fills the screen until retrieveVersionInfo returns.
    String lastVersionInfo = TextSecurePreferences.getLastApkVersionOnServer(this);

    // If parsing fails, the cached value is cleared and the screen closes, so the same bad JSON is
    // not parsed again next time.
    try {
      versionInfo = JsonUtils.fromJson(lastVersionInfo, VersionInfo.class);
    } catch (IOException e) {
      Log.w(TAG, "Cached version info could not be parsed, closing the screen", e);
      ExceptionHandlerUtil.captureException(e);
      TextSecurePreferences.setLastApkVersionOnServer(this, null);
      finish();
      return;
    }
    // Shows the cached info with the progress area hidden. continueDownloadManager may show that
    // area again if a stored download is still active.
    updateVersionInfo();
    showDownloadContainer(false);

    retrieveVersionInfo();

    continueDownloadManager();

    downloadButton.setOnClickListener(v -> {
      // A tap needs media store write access. Otherwise READ_EXTERNAL_STORAGE is requested, and
      // versionButton runs only after it is granted. A denial shows a toast and leaves the state
      // as it was.
      if (StorageUtil.canWriteToMediaStore()) {
        versionButton();
      } else {
        Log.i(TAG, "Storage permission is missing, requesting it before the update");
        Permissions.with(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).ifNecessary().withRationaleDialog(getString(R.string.VersionUpdateActivity_to_version_update_allow__access_to_the_storage), R.drawable.ic_storage_24dp).withPermanentDenialDialog(getString(R.string.VersionUpdateActivity_storage_reject_message)).onAllGranted(VersionUpdateActivity.this::versionButton).onAnyDenied(() -> {
          Log.w(TAG, "Storage permission denied, the update cannot start");
          Toast.makeText(this, R.string.VersionUpdateActivity_needs_storage_permissions_to_version_update, Toast.LENGTH_LONG).show();
        }).execute();
      }
    });

    helpButton.setOnClickListener(v -> {
      // For a beta update, updateVersionInfo labels this button as skip, so it opens the skip
      // dialog. Otherwise it opens the help screen.
      if (!isBetaVersion) {
        startActivity(new Intent(this, VersionUpdateHelperActivity.class));
      } else {
        skipThisBetaVersion();
      }
    });

    alternativeDownloadButton.setOnClickListener(view -> {
      try {
        Intent intent;
        PackageManager packageManager = getPackageManager();
        // Null means the package has no launch intent on this device. The user then gets a toast
        // and a view intent for the web link. Any failure to start either activity is caught and
        // shown as a toast.
        intent = packageManager.getLaunchIntentForPackage(kargoPackageName);
        if (intent == null) {
          Toast.makeText(this,
                  R.string.VersionUpdateActivity_app_not_found_error_message,
                  Toast.LENGTH_SHORT).show();

          Uri kargoPageUri = Uri.parse(kargoAppLink);
          intent = new Intent(Intent.ACTION_VIEW, kargoPageUri);
        }

        startActivity(intent);
      } catch (Exception e) {
        Toast.makeText(this,
                R.string.VersionUpdateActivity_open_kargo_error_message,
                Toast.LENGTH_SHORT).show();
        Log.w(TAG, e);
      }
    });
  }

  private void setAppLogoText() {
    // The white icon variant is used on the dark theme.
    appLogoText.setImageResource(ThemeUtil.isDarkTheme(this) ? R.drawable.ic_icon_conversation_list_white : R.drawable.ic_icon_conversation_list);
  }

  /**
   * Checks whether a previously started APK download is still running or paused in
   * {@link DownloadManager} and, if so, resumes progress polling.
   */
  @SuppressLint("Range")
  private void continueDownloadManager() {
    long storedDownloadId = TextSecurePreferences.getUpdateApkDownloadId(context);

    // -1 means no update download id was ever stored, so there is nothing to resume.
    if (storedDownloadId == -1) {
      Log.i(TAG, "continueDownloadManager() no stored downloadId");
      return;
    }

    DownloadManager downloadManager = ServiceUtil.getDownloadManager(context);
    DownloadManager.Query query = new DownloadManager.Query();
    query.setFilterById(storedDownloadId);

    try (Cursor cursor = downloadManager.query(query)) {
      cursor.moveToFirst();
      // A removed download yields an empty cursor. moveToFirst then just returns false, and this
      // check ends the method before any column is read.
      if (cursor.getCount() <= 0) {
        Log.w(TAG, "continueDownloadManager() stored downloadId=" + storedDownloadId + " is not in DownloadManager anymore");
        return;
      }

      int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
      Log.i(TAG, "continueDownloadManager() found a download, id=" + storedDownloadId +
                 " status=" + status +
                 " reason=" + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)) +
                 " bytes=" + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) +
                 "/" + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));

      // Polling restarts only for RUNNING or PAUSED. A finished download is found instead by
      // checkVersionLoaded once the server fetch returns. A failed or pending one leaves the
      // screen in its download state.
      if (status != DownloadManager.STATUS_RUNNING && status != DownloadManager.STATUS_PAUSED) {
        Log.w(TAG, "continueDownloadManager() polling is not restarted for status=" + status + ", id=" + storedDownloadId);
        logNetworkState("continue");
        return;
      }

      // Same UI switch as a fresh download: show the progress area, start a poller for the stored
      // id, and turn the button into cancel.
      showDownloadContainer(true);
      statusCheckerTask = new StatusCheckerTask(this, downloadManager, storedDownloadId);
      statusCheckerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      showCancelButton();
    } catch (Exception e) {
      Log.w(TAG, "continueDownloadManager() failed, id=" + storedDownloadId, e);
    }
  }

  private void checkVersionLoaded() {
    // Called after a successful server fetch. It turns the button into the update button when the
    // stored download is complete for the current target version.
    if (versionIsLoaded()) {
      showUpdateButton();
    }
  }

  private boolean versionIsLoaded() {
    // Uses the same link choice as downloadApk, so only a download for the current track can
    // match.
    DownloadStatus downloadStatus = getDownloadStatus(isStableVersion ? versionInfo.getValidVersionLink() : versionInfo.getLink());

    return downloadStatus.getStatus() == DownloadStatus.Status.COMPLETE;
  }

  @SuppressLint("UnsafeOptInUsageError")
  private void skipThisBetaVersion() {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(getString(R.string.VersionUpdateActivity_software_update_skip_dialog));
    // OK stores this version as skipped, opens MainActivity and closes this screen. Cancel only
    // dismisses the dialog.
    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
      TextSecurePreferences.setSkipThisVersion(context, versionInfo.getVersion());
      startActivity(new Intent(VersionUpdateActivity.this, MainActivity.class));
      finish();
    });
    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) ->{
      dialog.dismiss();
    });
    builder.show();
  }

  private void setStableVersion() {
    // Each of these setters changes its flag only when the extra is present: stable defaults to
    // true, manual and beta to false.
    if (getIntent() != null && getIntent().hasExtra(STABLE_VERSION_INTENT)) {
      isStableVersion = getIntent().getBooleanExtra(STABLE_VERSION_INTENT, true);
    }
  }

  private void setManualUpdate() {
    if (getIntent() != null && getIntent().hasExtra(MANUAL_UPDATE_INTENT)) {
      isManualUpdate = getIntent().getBooleanExtra(MANUAL_UPDATE_INTENT, false);
    }
  }

  private void setBetaUpdate() {
    if (getIntent() != null && getIntent().hasExtra(BETA_VERSION_INTENT)) {
      isBetaVersion = getIntent().getBooleanExtra(BETA_VERSION_INTENT, false);
    }
  }

  private void versionButton() {
    // Installing needs both STATE_UPDATE and isDownloadComplete, plus enough free space from
    // updateable. If space is short, message names the amount. STATE_CANCEL cancels. Every other
    // case, including STATE_DOWNLOAD, starts a new download.
    if (state == VersionButtonState.STATE_UPDATE && isDownloadComplete) {
      if (updateable()) {
        installApk();
      } else {
        Log.w(TAG, "versionButton() install blocked, there is not enough free space, needed=" + message);
        Toast.makeText(getApplicationContext(), context.getString(R.string.VersionUpdateActivity_free_up_device_memory_to_update, message), Toast.LENGTH_SHORT).show();
      }
    } else if (state == VersionButtonState.STATE_CANCEL) {
      cancelDownloadApk();
    } else {
      downloadApk();
    }
  }

  private void downloadApk() {
    if (versionInfo != null) {
      // This link and version pairing matches getVersionNumber and versionIsLoaded.
      String downloadUrl = isStableVersion ? versionInfo.getValidVersionLink() : versionInfo.getLink();
      String version = isStableVersion ? versionInfo.getMinimumValidVersion() : versionInfo.getVersion();
      Log.i(TAG, "downloadApk() stable=" + isStableVersion + " beta=" + isBetaVersion + " manual=" + isManualUpdate + " version=" + version);
      handleDownloadStart(downloadUrl, version);
      showCancelButton();
      showDownloadContainer(true);
      downloadSizeText.setVisibility(View.VISIBLE);
    } else {
      Log.w(TAG, "downloadApk() aborted, versionInfo is null");
      Toast.makeText(this, getString(R.string.preferences_advanced__version_download_error), Toast.LENGTH_LONG).show();
      showDownloadButton();
      showDownloadContainer(false);
    }
  }

  private void cancelDownloadApk() {
    Log.i(TAG, "cancelDownloadApk() task=" + (statusCheckerTask != null ? statusCheckerTask.getStatus() : "null")
            + " downloadId=" + TextSecurePreferences.getUpdateApkDownloadId(context));

    // Calling onCancelled directly runs the task's cleanup: it cancels the AsyncTask and removes
    // the download from DownloadManager. Then the UI resets and the update download directory is
    // emptied.
    if (statusCheckerTask != null && (!statusCheckerTask.isCancelled() || statusCheckerTask.getStatus() != AsyncTask.Status.FINISHED )) {
      statusCheckerTask.onCancelled();
      showDownloadButton();
      showDownloadContainer(false);
      deleteAllOldApk();
    }
  }

  private void installApk() {
    // Completeness is checked again here rather than trusting the button state. Only COMPLETE
    // starts the install flow; any other status is only logged.
    String downloadUrl = isStableVersion ? versionInfo.getValidVersionLink() : versionInfo.getLink();
    DownloadStatus downloadStatus = getDownloadStatus(downloadUrl);

    Log.i(TAG, "Download status: " + downloadStatus.getStatus() + " downloadId=" + downloadStatus.getDownloadId());

    if (downloadStatus.getStatus() == DownloadStatus.Status.COMPLETE) {
      try {
        handleDownloadNotify(downloadStatus.getDownloadId());
      } catch (Exception e) {
        Log.w(TAG, "installApk() notify failed, downloadId=" + downloadStatus.getDownloadId(), e);
      }
    } else {
      Log.w(TAG, "installApk() called but the download is not complete, status=" + downloadStatus.getStatus());
    }
  }

  /**
   * Target version: the minimum valid version on the stable track, otherwise the latest version.
   * onPostExecute stores it with the finished download, and getDownloadStatus compares against it.
   */
  public String getVersionNumber() {
    return isStableVersion ? versionInfo.getMinimumValidVersion() : versionInfo.getVersion();
  }

  private void updateVersionInfo() {
    String version = getVersionNumber();
    // For a beta update, the help button is labelled as skip, matching its click handler.
    String helpButtonMessage = getString(isBetaVersion ? R.string.VersionUpdateActivity_software_update_skip : R.string.VersionUpdateActivity_software_update_help);
    String updateHeaderText = getString(isStableVersion ? R.string.VersionUpdateActivity_software_update_available : R.string.VersionUpdateActivity_beta_software_update_available);

    this.versionInformationTitle.setText(getString(R.string.VersionUpdateActivity_software_version_info_title, version));

    setVersionInfoText();
    setHelpButtonText(helpButtonMessage);
    setHeaderText(updateHeaderText);
  }

  private void setHelpButtonText(String helpButtonMessage) {
    this.helpButton.setText(helpButtonMessage);
  }

  private void setHeaderText(String updateHeaderText) {
    this.headerText.setText(updateHeaderText);
  }

  private void setVersionInfoText() {
    StringBuilder builder = new StringBuilder();
    // Each change becomes a bullet line. For example, ["A", "B"] gives " • A\n • B\n". The list
    // comes from the same track as the version.
    for (String info : isStableVersion ? versionInfo.getValidVersionChanges() : versionInfo.getChanges()) {
      builder.append(" \u2022 ");
      builder.append(info);
      builder.append("\n");
    }
    versionInfoText.setText(builder);
  }

  private void showDownloadContainer(boolean willShow) {
    downloadStatusView.setVisibility(willShow ? View.VISIBLE : View.GONE);
  }

  private void showDownloadButton() {
    // Returns to the initial state: 0% text, empty bar, size text hidden, and a tap starts a new
    // download.
    downloadButton.setText(getString(R.string.VersionUpdateActivity_software_update_download));
    downloadingText.setText(getString(R.string.VersionUpdateActivity_software_update_click_button_instruction));
    percentText.setText("0%");
    downloadSizeText.setVisibility(View.GONE);
    downloadProgress.setProgress(0);
    isDownloadComplete = false;
    state = VersionButtonState.STATE_DOWNLOAD;
  }

  private void showUpdateButton() {
    downloadButton.setText(R.string.VersionUpdateActivity_software_update);
    // Alpha goes from 0 to 1 over 750 ms, reversing, with 4 repeats. That is 5 passes, about 3.75
    // s, ending fully visible because the last pass runs forward.
    downloadButton.startAnimation(getBlinkAnimation());
    downloadingText.setText(getString(R.string.VersionUpdateActivity_software_update_downloaded));
    isDownloadComplete = true;
    state = VersionButtonState.STATE_UPDATE;
  }

  private Animation getBlinkAnimation() {
    Animation blinkingAnimation = new AlphaAnimation(0, 1);
    blinkingAnimation.setDuration(750);
    blinkingAnimation.setRepeatMode(Animation.REVERSE);
    blinkingAnimation.setRepeatCount(4);
    return blinkingAnimation;
  }

  private void showCancelButton() {
    downloadButton.setText(getString(R.string.small_cancel));
    downloadingText.setText(getString(R.string.VersionUpdateActivity_software_update_downloading));
    isDownloadComplete = false;
    state = VersionButtonState.STATE_CANCEL;
  }

  private void initializeDeviceVideo() {
    try {
      // The video surface stays on top until MEDIA_INFO_VIDEO_RENDERING_START, then drops back to
      // normal z order. Playback starts once prepared and loops. Any error is reported, and the
      // screen works without the video.
      videoView.setZOrderOnTop(true);
      videoView.setVideoURI(getDeviceVideoUri(context));
      videoView.setOnPreparedListener(mp -> {
        mp.setOnInfoListener((mp1, what, extra) -> {
          if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoView.setZOrderOnTop(false);
            return true;
          }
          return false;
        });
        videoView.start();
        mp.setLooping(true);
      });
    } catch (Throwable e) {
      ExceptionHandlerUtil.captureException(e);
    }
  }

  private Uri getDeviceVideoUri(Context context) {
    // The raw video resource is chosen by theme.
    return ResourceExtensionsKt.getResourceUri(context, ThemeUtil.isDarkTheme(context) ? R.raw.force_update_dark : R.raw.force_update_light);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void retrieveVersionInfo() {
    // The progress dialog covers the fetch and is dismissed in the callback whether or not a
    // result came back.
    AppProgressDialog dialog = new AppProgressDialog(context, null);

    dialog.show();

    SimpleTask.run(() -> {
      try {
        // An IOException becomes null, which the callback treats as "keep the cached info".
        return accountManager.getVersionInfo();
      } catch (IOException e) {
        return null;
      }
    }, info -> {
      try {
        dialog.dismiss();
        if (info != null) {
          // The fresh info replaces the cached object in memory only; this code does not write it
          // back to preferences. The texts are then rebuilt, and an already finished download is
          // checked for.
          versionInfo = info;
          updateVersionInfo();
          checkVersionLoaded();
        } else {
          // Keep showing the cached version info.
          Log.w(TAG, "Version info could not be fetched, the screen keeps the cached version info");
        }
      } catch (Exception e) {
        // A failure while applying the fresh info only shows a connection error toast. Whatever
        // was already on screen stays.
        Log.w(TAG, "Version info could not be applied", e);
        Toast.makeText(this, getString(R.string.preferences_advanced__connection_error), Toast.LENGTH_SHORT).show();
      }
    });
  }

  @SuppressLint("Range")
  public DownloadStatus getDownloadStatus(String downloadUrl) {
    DownloadManager downloadManager = ServiceUtil.getDownloadManager(context);
    DownloadManager.Query query = new DownloadManager.Query();
    // FAILED rows are left out, so a failed download reads as MISSING.
    query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL);

    // Only the stored update download is considered. A STATUS_SUCCESSFUL download counts as
    // complete only if its file can be read for a digest and its stored version is the expected one.
    long pendingDownloadId = TextSecurePreferences.getUpdateApkDownloadId(context);
    // Written by onPostExecute when a download finishes at 100%.
    String downloadedApkVersion = TextSecurePreferences.getUpdateApkVersion(context);
    try (Cursor cursor = downloadManager.query(query)) {
      // Stays MISSING with id -1 when no row matches both the URL and the stored id.
      DownloadStatus result = new DownloadStatus(DownloadStatus.Status.MISSING, -1);
      while (cursor != null && cursor.moveToNext()) {
        int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        String uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        // The file is opened only for the stored id's row. The digest serves only as a readability
        // check; its value is never compared.
        byte[] downloadedDigest = id == pendingDownloadId ? getDigestForDownloadId(id) : null;

        // A row counts only if it matches both the URL and the stored id. SUCCESSFUL with a digest
        // and a matching version gives COMPLETE and stops the scan. PENDING, RUNNING or PAUSED
        // gives PENDING. A SUCCESSFUL row whose stored version is, say, "1.2" while "1.3" is
        // expected stays unusable.
        if (uri != null && uri.equals(downloadUrl) && id == pendingDownloadId) {
          // Complete means: file downloaded AND digest could be calculated
          // AND the version of the downloaded update matches the new version number
          if (status == DownloadManager.STATUS_SUCCESSFUL && downloadedDigest != null && downloadedApkVersion.equals(getVersionNumber())) {
            Log.i(TAG, "getDownloadStatus() COMPLETE, downloadId=" + id);
            result = new DownloadStatus(DownloadStatus.Status.COMPLETE, id);
            break;
          } else if (status != DownloadManager.STATUS_SUCCESSFUL) {
            result = new DownloadStatus(DownloadStatus.Status.PENDING, id);
          } else {
            Log.w(TAG, "getDownloadStatus() download is SUCCESSFUL but not usable, downloadId=" + id +
                       " digestNull=" + (downloadedDigest == null) +
                       " storedVersion=" + downloadedApkVersion +
                       " expectedVersion=" + getVersionNumber());
          }
        }
      }
      Log.i(TAG, "getDownloadStatus() result=" + result.getStatus() + " downloadId=" + result.getDownloadId() + " pendingDownloadId=" + pendingDownloadId);
      return result;
    }
  }

  private byte[] getDigestForDownloadId(long downloadId) {
    try {
      DownloadManager downloadManager = ServiceUtil.getDownloadManager(context);
      // openDownloadedFile opens the finished file read-only. try-with-resources closes both the
      // descriptor and the stream.
      try (ParcelFileDescriptor pfd = downloadManager.openDownloadedFile(downloadId);
           FileInputStream fin = new FileInputStream(pfd.getFileDescriptor())) {
        return FileUtils.getFileDigest(fin);
      }
    } catch (IOException e) {
      // An unreadable file yields no digest, so the download is not treated as complete.
      Log.w(TAG, "getDigestForDownloadId() failed, the downloaded file cannot be read, id=" + downloadId, e);
      return null;
    }
  }

  private void handleDownloadStart(String downloadUrl, String version) {
    // Earlier update files in the public APK directory are removed before the new download is
    // enqueued.
    clearPreviousDownloads(context);

    try {
      DownloadManager downloadManager = ServiceUtil.getDownloadManager(context);
      // Whitespace around the server URL is trimmed before parsing.
      Uri uri = Uri.parse(downloadUrl.trim());
      DownloadManager.Request request = new DownloadManager.Request(uri);

      Log.i(TAG, "handleDownloadStart() version=" + version
              + " scheme=" + uri.getScheme()
              + " host=" + uri.getHost()
              + " port=" + uri.getPort()
              + " path=" + uri.getPath());

      request.setTitle(context.getString(R.string.VersionUpdateActivity_ulak_update_tittle, context.getString(R.string.app_name)));
      request.setDescription(context.getString(R.string.VersionUpdateActivity_downloading_ulak_description, context.getString(R.string.app_name) + " " + version));
      // The download is hidden from the Downloads UI, not allowed over roaming, and saved in
      // public Downloads under a path built from the version. Its notification shows while running
      // and after completion.
      request.setVisibleInDownloadsUi(false);
      request.setAllowedOverRoaming(false);
      request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, MediaStoreUtil.getRelativePathDownloadApk(context, version));
      request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

      long downloadId = downloadManager.enqueue(request);

      Log.i(TAG, "handleDownloadStart() enqueued id=" + downloadId
              + " allowedOverRoaming=false destination=" + Environment.DIRECTORY_DOWNLOADS + MediaStoreUtil.getRelativePathDownloadApk(context, version));

      logNetworkState("enqueue");

      // The id is stored before polling starts, so continueDownloadManager, getDownloadStatus and
      // cancel can find it after the activity is recreated.
      TextSecurePreferences.setUpdateApkDownloadId(context, downloadId);

      statusCheckerTask = new StatusCheckerTask(this, downloadManager, downloadId);
      statusCheckerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (Exception e) {
      // Failures anywhere from parsing the URL to starting the poller are only logged here.
      Log.w(TAG, "handleDownloadStart() failed, version=" + version, e);
    }
  }

  /**
   * Logs the active network and its capabilities (transport, metered, roaming, validated,
   * internet) to help diagnose stalled update downloads.
   */
  private void logNetworkState(String phase) {
    try {
      ConnectivityManager connectivityManager = ServiceUtil.getConnectivityManager(context);
      Network activeNetwork = connectivityManager.getActiveNetwork();
      // No active network, or no capabilities for it, is logged as "no active network". Any
      // exception is caught below, so logging can never break the download flow.
      NetworkCapabilities capabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;

      if (capabilities == null) {
        Log.w(TAG, "network[" + phase + "] no active network");
        return;
      }

      // NOT_ROAMING is only available from API 28.
      String roaming = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? String.valueOf(!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING))
          : "unknown";

      Log.i(TAG, "network[" + phase + "]"
          + " wifi=" + capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
          + " cellular=" + capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
          + " vpn=" + capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
          + " metered=" + connectivityManager.isActiveNetworkMetered()
          + " roaming=" + roaming
          + " validated=" + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
          + " internet=" + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
    } catch (Exception e) {
      Log.w(TAG, "network[" + phase + "] unavailable", e);
    }
  }

  private void handleDownloadNotify(long downloadId) {
    Log.i(TAG, "handleDownloadNotify() starting the install flow, id=" + downloadId);
    // Builds the same intent DownloadManager broadcasts on completion and calls the listener's
    // onReceive directly, reusing its install path without sending a broadcast.
    Intent onNotificationClickAction = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    onNotificationClickAction.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);

    new UpdateApkReadyListener().onReceive(context, onNotificationClickAction);
  }

  private static void clearPreviousDownloads(Context context){
    // listFiles returns null when the path is not a readable directory. That case is checked
    // before the loop.
    File apkDirectory =  Environment.getExternalStoragePublicDirectory(MediaStoreUtil.getApkDirectoryPath(context));
    if (apkDirectory == null) {
      Log.w(TAG, "Failed to read external files directory.");
      return;
    }

    if (apkDirectory.listFiles() == null) {
      Log.w(TAG, "Old apks not found.");
      return;
    }

    for (File file : apkDirectory.listFiles()){
      // Only files whose names start with the update prefix are deleted. A failed delete is
      // skipped silently.
      if(file.getName().startsWith("ulak-update")) {
        if (file.delete()) {
          Log.d(TAG, "Deleted " + file.getName());
        }
      }
    }
  }

  /**
   * Carries the formatted sizes and percentage of one poll from the worker thread to
   * onProgressUpdate.
   */
  private static class ProgressResult {
    private final String totalFileSizeText;
    private final String downloadSizeText;
    private int progress;

    public ProgressResult(String totalFileSizeText, String downloadSizeText, int progress) {
      this.totalFileSizeText = totalFileSizeText;
      this.downloadSizeText = downloadSizeText;
      this.progress = progress;
    }

    public String getTotalFileSizeText() {
      return totalFileSizeText;
    }
    public String getDownloadSizeText() {
      return downloadSizeText;
    }
    public int getProgress(){
      return this.progress;
    }
  }

  @SuppressLint("StaticFieldLeak")
  private class StatusCheckerTask extends AsyncTask<Void, ProgressResult, Integer> {

    private final Context context;
    private final DownloadManager downloadManager;
    private final long downloadId;
    /**
     * Last percentage shown. onPostExecute accepts SUCCESSFUL as complete only when this is 100.
     */
    private int percent;
    /**
     * Latest COLUMN_REASON, read by needsContinue during polling and by onPostExecute afterwards.
     */
    private int columnReason;

    /**
     * Becomes {@code false} after a "waiting for network" stall is reported once, so the Toast is
     * not re-shown on every poll. Reset once the download is running again.
     */
    private boolean message = true;

    public StatusCheckerTask(Context context, DownloadManager downloadManager, long downloadId) {
      this.context = context;
      this.downloadManager = downloadManager;
      this.downloadId = downloadId;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    @SuppressLint("Range")
    protected Integer doInBackground(Void... voids) {
      boolean downloading = true;
      int downloadStatus = -1;
      long pollCount = 0;
      // Log on every status or reason change and on every 25th poll.
      int lastLoggedStatus = Integer.MIN_VALUE;
      int lastLoggedReason = Integer.MIN_VALUE;

      try {
        // Empties the update download directory and sets the downloading flag in preferences
        // before the first poll.
        deleteAllOldApk();
        TextSecurePreferences.setLastApkVersionDownloading(VersionUpdateActivity.this, true);

        // Each pass queries the row, logs changes, decides whether to continue, publishes
        // progress, then sleeps 200 ms.
        while (downloading) {
          DownloadManager.Query q = new DownloadManager.Query();
          q.setFilterById(downloadId);

          try (Cursor cursor = downloadManager.query(q)) {
          // If the row has disappeared, the getInt calls below throw. The outer catch then ends
          // polling and restores the download button.
          cursor.moveToFirst();
          int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
          int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
          downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
          columnReason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

          // The first poll always counts as a change, because the last logged values start at
          // Integer.MIN_VALUE.
          boolean statusChanged = downloadStatus != lastLoggedStatus || columnReason != lastLoggedReason;
          // With the 200 ms sleep, every 25th poll is about every 5 s plus query time.
          if (statusChanged || pollCount % 25 == 0) {
            Log.i(TAG, "poll id=" + downloadId + " status=" + describeStatus(downloadStatus) + " reason=" + columnReason
                + " (" + describeReason(downloadStatus, columnReason) + ")"
                + " bytes=" + bytesDownloaded + "/" + bytesTotal
                + " polls=" + pollCount);

            // Warn when the total size is not known yet, before the percentage below is computed.
            if (bytesTotal <= 0) {
              Log.w(TAG, "poll id=" + downloadId + " total size is not known yet (bytes_total=" + bytesTotal + "), progress cannot be computed"
                      + (bytesTotal == 0 ? "; progress is reported as 0" : ""));
            }
          }

          if (statusChanged) {
            logNetworkState("status=" + describeStatus(downloadStatus));
            lastLoggedStatus = downloadStatus;
            lastLoggedReason = columnReason;
          }

          pollCount++;

          // Decided before progress is published, so the final row's progress is still shown on
          // the last pass.
          downloading = needsContinue(downloadStatus);

          // todo: update views and texts using StatusCheckerTask more reliably
          int progress = bytesTotal > 0 ? (int) ((bytesDownloaded * 100L) / bytesTotal) : 0;
          publishProgress(new ProgressResult(Util.getPrettyFileSize(bytesTotal), Util.getPrettyFileSize(bytesDownloaded), progress));

          // Safe to call off the main thread: setDownloadProgress only posts the bar change to the
          // view.
          setDownloadProgress(progress);
          }

          // Sleeps after the cursor is closed, so no cursor is held between polls.
          Thread.sleep(200);
        }
      } catch (Exception e) {
        // Restore the download button when polling fails.
        Log.w(TAG, "polling stopped with an exception, id=" + downloadId
            + " lastStatus=" + describeStatus(downloadStatus)
            + " reason=" + columnReason, e);
        // This runs on the worker thread, so the button reset is sent to the main thread.
        Util.runOnMain(VersionUpdateActivity.this::showDownloadButton);
      }

      Log.i(TAG, "polling finished, id=" + downloadId + " finalStatus=" + describeStatus(downloadStatus)
          + " reason=" + columnReason + " (" + describeReason(downloadStatus, columnReason) + ")");

      // Stays -1 if the first query failed. onPostExecute then takes its unhandled-status branch.
      return downloadStatus;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onProgressUpdate(ProgressResult... params) {
      // A missing result resets the UI to its initial download state.
      if (params == null || params[0] == null) {
        Util.runOnMain(VersionUpdateActivity.this::showDownloadButton);
        showDownloadButton();
        showDownloadContainer(false);
        percentText.setText("0");
        downloadSizeText.setText("");
        return;
      }

      if (params[0].getDownloadSizeText() != null && params[0].getTotalFileSizeText() != null) {
        int progress = params[0].getProgress();
        // Saved for onPostExecute's 100% check.
        percent = progress;

        setDownloadProgress(progress);
        percentText.setText(progress + "%");
        downloadSizeText.setText(params[0].getDownloadSizeText() + " / " + params[0].getTotalFileSizeText());
      }
    }

    @Override
    protected void onPostExecute(Integer result) {
      Log.i(TAG, "onPostExecute() id=" + downloadId + " status=" + describeStatus(result) + " reason=" + columnReason + " (" + describeReason(result, columnReason) + ") percent=" + percent);

      if (result.equals(DownloadManager.STATUS_SUCCESSFUL)) {
        if (percent == 100) {
          Log.i(TAG, "onPostExecute() download complete, id=" + downloadId + " version=" + getVersionNumber());
          // Storing the target version is what later lets getDownloadStatus report COMPLETE for
          // this file.
          TextSecurePreferences.setUpdateApkVersion(context, getVersionNumber());
          showUpdateButton();
        } else {
          Log.w(TAG, "onPostExecute() DownloadManager reported SUCCESSFUL but the ui percent is " + percent + ", id=" + downloadId);

          Toast.makeText(VersionUpdateActivity.this, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
          showDownloadButton();
          showDownloadContainer(false);
        }
      } else if (result.equals(DownloadManager.STATUS_PAUSED)) {
        // WAITING_TO_RETRY is one of the paused states that ends polling. The user sees an error,
        // the UI resets, and onCancelled removes the download.
        if (this.columnReason == DownloadManager.PAUSED_WAITING_TO_RETRY) {
          Log.w(TAG, "onPostExecute() paused waiting to retry, id=" + downloadId);
          Toast.makeText(VersionUpdateActivity.this, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
          VersionUpdateActivity.this.showDownloadButton();
          VersionUpdateActivity.this.showDownloadContainer(false);
          onCancelled();
        } else {
          // Other pause reasons show no message and leave the ui as it is.
          Log.w(TAG, "onPostExecute() paused with reason=" + columnReason + " (" + describeReason(result, columnReason) + "), no message is shown and the ui stays at " + percent + "%, id=" + downloadId);
        }
      } else if (result.equals(DownloadManager.STATUS_FAILED)) {
        Log.w(TAG, "onPostExecute() FAILED, id=" + downloadId + " reason=" + columnReason + " (" + describeReason(result, columnReason) + ")");
        logNetworkState("failed");
        // The toast is picked by failure reason. Afterwards, every failure removes the download
        // and resets the UI.
        if (columnReason == DownloadManager.ERROR_HTTP_DATA_ERROR) {
          Toast.makeText(VersionUpdateActivity.this, context.getString(R.string.VersionUpdateActivity_an_error_occurred_while_receiving_or_processing_data_http_level), Toast.LENGTH_LONG).show();
        } else if (columnReason == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
          Toast.makeText(VersionUpdateActivity.this, context.getString(R.string.VersionUpdateActivity_free_up_device_memory_to_update, ""), Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(VersionUpdateActivity.this, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
        }
        onCancelled();
        showDownloadButton();
        showDownloadContainer(false);
      } else {
        Log.w(TAG, "onPostExecute() unhandled status=" + describeStatus(result) + ", the ui stays at " + percent + "%, id=" + downloadId);
      }
    }

    /**
     * The checks run in order. On the first PAUSED/WAITING_FOR_NETWORK poll, it logs, shows a
     * toast, clears message and continues. Later polls with the same reason fall through and
     * continue. RUNNING sets message again. SUCCESSFUL or FAILED stop polling, and so does the
     * WAITING_TO_RETRY reason. Everything else continues.
     */
    private boolean needsContinue(int status) {
      if (status == DownloadManager.STATUS_RUNNING && !message) {
        message = true;
      } else if (columnReason == DownloadManager.PAUSED_WAITING_FOR_NETWORK && message) {
        // Report this only once per stall; the flag is reset once the status is RUNNING again.
        Log.w(TAG, "needsContinue() paused waiting for network, id=" + downloadId);
        logNetworkState("waiting-for-network");

        // Called from the worker thread, so the toast is posted to the UI thread.
        runOnUiThread(() -> {
          Toast.makeText(VersionUpdateActivity.this, getString(R.string.preferences_advanced__version_download_error), Toast.LENGTH_LONG).show();
        });
        message = false;
      } else if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
        Log.i(TAG, "needsContinue() polling stops, id=" + downloadId + " status=" + describeStatus(status));
        return false;
      } else if (columnReason == DownloadManager.PAUSED_WAITING_TO_RETRY) {
        Log.w(TAG, "needsContinue() polling stops, paused waiting to retry, id=" + downloadId);
        return false;
      }

      return true;
    }

    /**
     * Maps a DownloadManager {@code COLUMN_REASON} value to a readable name for the log.
     */
    private String describeReason(int status, int reason) {
      // The meaning of COLUMN_REASON depends on the status, so the status picks the table.
      // Statuses other than PAUSED and FAILED give "n/a".
      if (status == DownloadManager.STATUS_PAUSED) {
        switch (reason) {
          case DownloadManager.PAUSED_WAITING_TO_RETRY:
            return "PAUSED_WAITING_TO_RETRY";
          case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
            return "PAUSED_WAITING_FOR_NETWORK";
          case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
            return "PAUSED_QUEUED_FOR_WIFI";
          case DownloadManager.PAUSED_UNKNOWN:
            return "PAUSED_UNKNOWN";
          default:
            return "unmapped-paused";
        }
      }
      if (status == DownloadManager.STATUS_FAILED) {
        switch (reason) {
          case DownloadManager.ERROR_UNKNOWN:
            return "ERROR_UNKNOWN";
          case DownloadManager.ERROR_FILE_ERROR:
            return "ERROR_FILE_ERROR";
          case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
            return "ERROR_UNHANDLED_HTTP_CODE";
          case DownloadManager.ERROR_HTTP_DATA_ERROR:
            return "ERROR_HTTP_DATA_ERROR";
          case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
            return "ERROR_TOO_MANY_REDIRECTS";
          case DownloadManager.ERROR_INSUFFICIENT_SPACE:
            return "ERROR_INSUFFICIENT_SPACE";
          case DownloadManager.ERROR_DEVICE_NOT_FOUND:
            return "ERROR_DEVICE_NOT_FOUND";
          case DownloadManager.ERROR_CANNOT_RESUME:
            return "ERROR_CANNOT_RESUME";
          case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
            return "ERROR_FILE_ALREADY_EXISTS";
          default:
            // An unlisted failure reason between 100 and 599 is an HTTP status. For example, 404
            // gives "http status 404".
            if (reason >= 100 && reason < 600) {
              return "http status " + reason;
            }
            return "unmapped-error";
        }
      }
      return "n/a";
    }

    /**
     * Maps the {@code COLUMN_STATUS} value to a readable name for the log.
     */
    private String describeStatus(int status) {
      // The name is followed by the raw value, for example "SUCCESSFUL(8)". Unlisted values show
      // as UNKNOWN.
      switch (status) {
        case DownloadManager.STATUS_PENDING:
          return "PENDING(" + status + ")";
        case DownloadManager.STATUS_RUNNING:
          return "RUNNING(" + status + ")";
        case DownloadManager.STATUS_PAUSED:
          return "PAUSED(" + status + ")";
        case DownloadManager.STATUS_SUCCESSFUL:
          return "SUCCESSFUL(" + status + ")";
        case DownloadManager.STATUS_FAILED:
          return "FAILED(" + status + ")";
        default:
          return "UNKNOWN(" + status + ")";
      }
    }

    @Override
    protected void onCancelled() {
      Log.i(TAG, "onCancelled() removing download from DownloadManager, id=" + downloadId);
      super.onCancelled();
      // cancel(true) interrupts a sleeping worker, which ends its loop through the catch. remove
      // deletes the download and any partial or complete file DownloadManager holds for it.
      this.cancel(true);
      downloadManager.remove(downloadId);
    }
  }

  /**
   * Result of getDownloadStatus. MISSING comes with id -1.
   */
  public static class DownloadStatus {

    /**
     * PENDING covers pending, running and paused rows that match the stored download.
     */
    enum Status { PENDING, COMPLETE, MISSING}

    private final Status status;
    private final long downloadId;

    DownloadStatus(Status status, long downloadId) {
      this.status = status;
      this.downloadId = downloadId;
    }

    public Status getStatus() {
      return status;
    }

    public long getDownloadId() {
      return downloadId;
    }
  }

  private void setDownloadProgress(int currentProgress) {
    // A repeated value returns early. The bar change is posted to the view, so it runs on the UI
    // thread even when called from doInBackground.
    if (this.downloadProgressValue == currentProgress) return;
    this.downloadProgressValue = currentProgress;

    downloadProgress.post(() -> {
      if (downloadProgress.getProgress() == currentProgress) return;
      if (this.downloadProgressBarAnimation == null) {
        // Created on first use and reused, animating each change over 1500 ms.
        this.downloadProgressBarAnimation = new ProgressBarAnimation(downloadProgress, 1500);
      }
      this.downloadProgressBarAnimation.setProgress(currentProgress);
    });
  }

  private void deleteAllOldApk() {
    try {
      File downloadDirectory = StorageUtil.getVersionUpdateDownloadDirectory(this);

      // Called when polling starts and on cancel. Failures are logged and reported, never thrown.
      FileUtils.deleteDirectoryContents(downloadDirectory);
    } catch (Exception e) {
      Log.w(TAG, "deleteAllOldApk() failed", e);
      ExceptionHandlerUtil.captureException(e);
    }
  }

  public boolean updateable() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // Below API 26, registering a null receiver returns the sticky ACTION_DEVICE_STORAGE_LOW
      // intent only while storage is low, so null means there is enough space.
      Intent intent = ContextCompat.registerReceiver(this, null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW), ContextCompat.RECEIVER_NOT_EXPORTED);
      boolean deviceStorageLow = intent != null;
      return !deviceStorageLow;
    } else {
      return checkCache();
    }
  }

  private boolean checkCache() {

    // checkCache is reached only on API 26 and up. This check keeps the StorageStatsManager calls
    // behind that level.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return false;
    }

    try {
      StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
      // Storage stats for this app's uid on the volume where the app is installed.
      StorageStats storageStats = stats.queryStatsForUid(
              context.getPackageManager().getApplicationInfo(getPackageName(), 0).storageUuid,
              getApplicationInfo().uid
      );

      long cacheSize = storageStats.getCacheBytes();
      long appSize = storageStats.getAppBytes();
      long totalAvailable = context.getCacheDir().getUsableSpace();

      // Needed space is app bytes + cache bytes + 50 + 100 + 500 MiB, that is app + cache + 650
      // MiB. For example, 80 MiB app and 20 MiB cache need 750 MiB, and usable space must be
      // strictly greater.
      long safetyOffset = 50 * 1024 * 1024L;
      long spaceNeeded = appSize + cacheSize + safetyOffset;

      spaceNeeded += 100 * 1024 * 1024L;
      spaceNeeded += 500 * 1024 * 1024L;

      if (totalAvailable > spaceNeeded) {
        return true;
      } else {
        // Shortfall in whole MiB, rounded down after adding one byte. For example, 750 MiB needed
        // with 700 MiB usable gives "50 mb".
        message = (spaceNeeded + 1L - context.getCacheDir().getUsableSpace()) / 1024 / 1024 +  " mb";

        Log.w(TAG, "checkCache() not enough space, usable=" + totalAvailable
                + " needed=" + spaceNeeded + " (cache=" + cacheSize + " app=" + appSize + ")");
        return false;
      }
    } catch (Exception e ) {
      // Without a reliable measure of free space the update is blocked.
      Log.w(TAG, "checkCache() failed, the update is blocked", e);
      // Any failure, such as the package lookup or stats query throwing, is treated as not enough
      // space.
      return false;
    }
  }
}

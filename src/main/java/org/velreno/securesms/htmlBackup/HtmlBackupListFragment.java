/*
 * Shows the details of the last HTML backup and the live progress of a running one. Progress
 * arrives as sticky HtmlBackupEvent posts on the EventBus. Each event is copied into an
 * activity-scoped HtmlBackupViewModel and drawn by setExportProgress, which switches among the
 * starting, progress, finished and hidden panels. When the view is recreated, onViewCreated
 * replays the ViewModel copy, or else asks the job database and job manager whether the backup job
 * is still queued or running. Clicks on the add button go to a listener supplied by the host, and
 * cancel stops the job from a background executor.
 */
package org.velreno.securesms.htmlBackup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.msb.vatan.R;
import org.velreno.securesms.LoggingFragment;
import org.velreno.securesms.components.AppProgressDialog;
import org.velreno.securesms.components.reminder.ReminderUtil;
import org.velreno.securesms.database.JobDatabase;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.events.AppEvent;
import org.velreno.securesms.jobmanager.JobTracker;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.ExceptionHandlerUtil;
import org.velreno.securesms.util.FileUtils;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.concurrent.SignalExecutors;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * Fragment para mostrar y manejar la lista de respaldos HTML.
 * Además, se encarga de mostrar el progreso del respaldo.
 */
public class HtmlBackupListFragment extends LoggingFragment implements View.OnClickListener {
    /**
     * Set by the host through setAddBackupButtonListener. onClick forwards to it and does nothing
     * while it is null.
     */
    public View.OnClickListener addBackupButtonListener;
    public View empty;
    public View lastHtmlBackupContainer;
    public View htmlBackupProgressContainer;
    public View htmlBackupStartingContainer;
    public View htmlBackupFinishContainer;
    public View htmlBackupChatsContainer;
    public View htmlBackupMessagesContainer;
    public Button okButton;
    public Button cancel;
    public TextView lastExportDate;
    public TextView lastExportChatsCount;
    public TextView lastExportMessagesCount;
    public TextView finishTitle;
    public TextView finishDetail;
    public TextView chatsName;
    public TextView chatsPercentText;
    public TextView chatsExportCountText;
    public TextView messagesPercentText;
    public TextView messagesExportCountText;
    public ProgressBar chatsProgress;
    public ProgressBar messagesProgress;
    public FloatingActionButton addBackupButton;
    public Button seeInDirectory;
    /**
     * Obtained from the hosting activity's ViewModelProvider, so its state outlives this
     * fragment's view and is shared with anything else in the same activity scope.
     */
    public HtmlBackupViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.html_backup_list_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without an activity there is no scope for the ViewModel, so setup stops here.
        if (getActivity() == null) return;
        viewModel = new ViewModelProvider(requireActivity()).get(HtmlBackupViewModel.class);

        // Views must be bound before the setExportProgress or hideHtmlBackup calls below, because
        // those touch the fields assigned here.
        initializeResources(view);

        HtmlBackupState state = viewModel.getState().getValue();
        // eventData is set true only in onEventAsync, so a true value means an event has already
        // been received in this activity scope. Its saved copy is replayed and the job lookup is
        // skipped.
        if (state != null && state.getEventData()) {
            setExportProgress(state.getStatus(),
                              state.getTotalChatsCount(),
                              state.getExportedChatsCount(),
                              state.getTotalMessagesCount(),
                              state.getExportedMessagesCount(),
                              state.getChatsName());
            return;
        }

        // With no saved event, the job record keyed "HtmlBackupJob" shows whether an export is
        // still queued or running.
        final String htmlBackupJobId = JobDatabase.getInstance(requireContext()).getJobIdForKey("HtmlBackupJob");
        final JobTracker.JobState htmlBackupJobState;

        if (htmlBackupJobId != null) {
            htmlBackupJobState = ApplicationDependencies.getJobManager().getState(htmlBackupJobId);
        }
        else {
            htmlBackupJobState = null;
        }

        // A null job id leads to a null state, which falls into this branch. With no job at all,
        // the progress panels are hidden and only the history is shown.
        if (htmlBackupJobState != JobTracker.JobState.RUNNING && htmlBackupJobState != JobTracker.JobState.PENDING) {
            hideHtmlBackup();
            return;
        }

        // A live job with no event yet gets the starting panel, since status 0 selects
        // showExportStarting. Later sticky events replace it with real counts.
        setExportProgress(0, 0, 0, 0, 0,"");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering a subscriber that has sticky methods makes EventBus deliver the last posted
        // HtmlBackupEvent, if any, to onEventAsync right away.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first show onStart has already registered, so this check avoids registering twice.
        // After onPause the check is false, and the fragment registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // No events reach the fragment while it is paused. onResume registers again and the sticky
        // event brings the view up to date.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inicializa todos los componentes involucrados en la vista.
     *
     * @param view La *View* del Fragmento.
     */
    private void initializeResources(View view) {
        lastHtmlBackupContainer = view.findViewById(R.id.last_html_backup_container);
        lastExportDate = view.findViewById(R.id.last_export_date);
        lastExportChatsCount = view.findViewById(R.id.last_export_chats_count);
        lastExportMessagesCount = view.findViewById(R.id.last_export_messages_count);
        empty = view.findViewById(R.id.empty);
        addBackupButton = view.findViewById(R.id.add_backup);

        // Exportación
        htmlBackupProgressContainer = view.findViewById(R.id.html_backup_progress_container);
        htmlBackupStartingContainer = view.findViewById(R.id.starting_container);
        htmlBackupFinishContainer = view.findViewById(R.id.finish_container);
        htmlBackupChatsContainer = view.findViewById(R.id.chats_container);
        htmlBackupMessagesContainer = view.findViewById(R.id.messages_container);
        okButton = view.findViewById(R.id.finish_ok);
        cancel = view.findViewById(R.id.cancel);
        finishTitle = view.findViewById(R.id.export_finish_title);
        finishDetail = view.findViewById(R.id.export_finish_detail);
        chatsName = view.findViewById(R.id.chats_name);
        chatsProgress = view.findViewById(R.id.chats_progress);
        chatsPercentText = view.findViewById(R.id.chats_percent_text);
        chatsExportCountText = view.findViewById(R.id.chats_export_count);
        messagesProgress = view.findViewById(R.id.messages_progress);
        messagesPercentText = view.findViewById(R.id.messages_percent_text);
        messagesExportCountText = view.findViewById(R.id.messages_export_count);
        seeInDirectory = view.findViewById(R.id.see_in_directory);

        // OK closes the finished panel and reloads the history from preferences.
        okButton.setOnClickListener(v -> hideHtmlBackup());
        // getContext returns null once the fragment is detached, and cancel returns early in that
        // case.
        cancel.setOnClickListener(v -> cancel(getContext()));

        addBackupButton.setOnClickListener(this);
        // The history is filled as soon as the views exist, whatever the export state.
        setBackupList(getHtmlBackups());
    }

    /**
     * Método para especificar el método a ejecutar desde la actividad padre
     * cuando se presiona algún botón del FAB.
     *
     * @param listener Listener para el botón flotante.
     */
    public void setAddBackupButtonListener(View.OnClickListener listener) {
        this.addBackupButtonListener = listener;
    }

    /**
     * Obtiene la información del último respaldo realizado.
     *
     * @return Optional
     */
    public final Optional<HtmlBackupInfo> getHtmlBackups() {
        // Reads the stored info of the last export from preferences. An absent Optional means none
        // has been recorded.
        return TextSecurePreferences.getExportLastChat(getContext());
    }

    /**
     * Toma toda la información para mostrarla en el historial. Además, oculta el textView empty
     * (cuando no hay historial) y muestra el layout de información si existe historial.
     *
     * @param lastBackup Información del último respaldo realizado.
     */
    @SuppressLint("SetTextI18n")
    public final void setBackupList(Optional<HtmlBackupInfo> lastBackup) {
        // With no history, only the empty text is shown. The visibility of the history container
        // is left as it was.
        if (!lastBackup.isPresent()) {
            empty.setVisibility(View.VISIBLE);
            return;
        }
        boolean visibilitySeeInDirectory = false;

        // The directory button appears only for the one device model that seeInDocumentary
        // handles, and only when the stored backup has a non-empty path.
        if ((ReminderUtil.getCurrentDeviceModel() == ReminderUtil.DEVICE_MODEL.SAMSUNG) &&
            !Util.isEmpty(getHtmlBackups().get().getPath())) {
            visibilitySeeInDirectory = true;
        }

        if (visibilitySeeInDirectory) {
            seeInDirectory.setVisibility(View.VISIBLE);
            seeInDirectory.setOnClickListener(v -> seeInDocumentary());
        }
        else {
            seeInDirectory.setVisibility(View.GONE);
        }

        // Values of zero or less are shown as "-". A positive timestamp is formatted as dd-MM-yyyy
        // HH:mm:ss, so a count of 0 messages prints "-" and 12 chats prints "12".
        long   exportTimestamp    = lastBackup.get().getTimestamp();
        int    exportChatsCount   = lastBackup.get().getChatsCount();
        int    exportMessageCount = lastBackup.get().getTotalMessageCount();

        // Formatear la fecha tomada a partir de timestamp
        lastExportDate.setText("" + ((exportTimestamp > 0) ? DateFormat.format("dd-MM-yyyy  HH:mm:ss", exportTimestamp).toString() : "-"));
        lastExportChatsCount.setText("" + ((exportChatsCount > 0) ? exportChatsCount : "-"));
        lastExportMessagesCount.setText("" + ((exportMessageCount > 0) ? exportMessageCount : "-"));
        // Shows the history and hides the empty text, the reverse of the early return above.
        lastHtmlBackupContainer.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
    }

    public final void seeInDocumentary() {
        try {
            // Only one device model has a handler, and on any other model the call does nothing.
            // Any exception from launching is logged and reported with a short toast.
            switch (ReminderUtil.getCurrentDeviceModel()) {
                case SAMSUNG:
                    openSamsungFileManager();
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            Toast.makeText(requireContext(),
                           R.string.HtmlBackupActivity__an_error_occurred_while_navigating_to_the_directory,
                           Toast.LENGTH_SHORT).show();
            Log.w("HtmlBackupListFragment", e);
        }
    }

    public final void openSamsungFileManager() {
        // Needs a stored backup, because get() throws when the Optional is absent. setBackupList
        // wires this action only when one exists with a non-empty path.
        String path = getHtmlBackups().get().getPath();
        File f = new File(path);

        PackageManager pm;
        Intent         intent;
        pm = requireContext().getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed. The exception
        // raised on the next line then reaches the catch in seeInDocumentary.
        intent = pm.getLaunchIntentForPackage("com.sec.android.app.myfiles");
        // Replaces the launch action with the file manager's own action and passes the backup
        // directory's absolute path as its start-path extra.
        intent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
        intent.putExtra("samsung.myfiles.intent.extra.START_PATH", f.getAbsolutePath());
        startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    public void setExportProgress(int status,
                                int chatsCount,
                                int exportedChatsCount,
                                int messagesCount,
                                int exportedMessageCount,
                                String chatsName)
    {
        // Status codes map to panels: 0 is starting, 1 is progress with counts, 2 is success, 3
        // and 5 are error, and 4 is hidden. Any other value leaves the current views unchanged.
        switch (status) {
            case 0:
                showExportStarting();
                break;
            case 1:
                showExportHtmlBackup(chatsCount, exportedChatsCount, messagesCount, exportedMessageCount, chatsName);
                break;
            case 2:
                showSuccessHtmlBackup();
                break;
            case 3:
            case 5:
                showErrorHtmlBackup();
                break;
            case 4:
                hideHtmlBackup();
                break;
        }
    }

    /**
     * Shows only the starting panel inside the progress container and hides the empty text.
     */
    public void showExportStarting() {
        htmlBackupProgressContainer.setVisibility(View.VISIBLE);
        htmlBackupStartingContainer.setVisibility(View.VISIBLE);
        htmlBackupFinishContainer.setVisibility(View.GONE);
        htmlBackupChatsContainer.setVisibility(View.GONE);
        htmlBackupMessagesContainer.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    public void showExportHtmlBackup(int chatsCount, int exportedChatsCount, int messageCount, int exportedMessageCount, String chatsName) {
        htmlBackupProgressContainer.setVisibility(View.VISIBLE);
        htmlBackupStartingContainer.setVisibility(View.GONE);
        htmlBackupFinishContainer.setVisibility(View.GONE);
        htmlBackupChatsContainer.setVisibility(View.VISIBLE);
        htmlBackupMessagesContainer.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        this.chatsName.setText(chatsName);

        // Percentages use integer division and stay 0 when either count is zero, which also avoids
        // a division by zero. For example, 3 of 8 chats gives 300 / 8 = 37, shown as "37%" and "3
        // / 8".
        int chatsPercent = 0, messagesPercent = 0;
        if (chatsCount > 0 && exportedChatsCount > 0) {
            chatsPercent = ((exportedChatsCount * 100) / chatsCount);
        }

        chatsProgress.setProgress(chatsPercent);
        chatsPercentText.setText(chatsPercent + "%");
        chatsExportCountText.setText(exportedChatsCount + " / " + chatsCount);

        if (messageCount > 0 && exportedMessageCount > 0) {
            messagesPercent = ((exportedMessageCount * 100) / messageCount);
        }

        messagesProgress.setProgress(messagesPercent);
        messagesPercentText.setText(messagesPercent + "%");
        messagesExportCountText.setText(exportedMessageCount + " / " + messageCount);
    }

    public void showSuccessHtmlBackup() {
        // The finish texts are set on every call because the same panel also serves the error
        // case.
        finishTitle.setText(getString(R.string.HtmlBackupActivity__export_completed));
        finishDetail.setText("");
        htmlBackupProgressContainer.setVisibility(View.VISIBLE);
        htmlBackupStartingContainer.setVisibility(View.GONE);
        htmlBackupFinishContainer.setVisibility(View.VISIBLE);
        htmlBackupChatsContainer.setVisibility(View.GONE);
        htmlBackupMessagesContainer.setVisibility(View.GONE);
        // Reloads the history from preferences so the last-export details are refreshed along with
        // the success panel.
        setBackupList(getHtmlBackups());

        if (getActivity() != null) {
            // The toast is shown only while an activity is attached, and it is posted through that
            // activity's UI thread.
            getActivity().runOnUiThread(() -> {
                Toast.makeText(getActivity(), getActivity().getString(R.string.HtmlBackupFragment__saved_directory), Toast.LENGTH_LONG).show();
            });
        }
        // Removing the sticky event stops a later registration, after a pause or a recreation,
        // from delivering this success again.
        EventBus.getDefault().removeStickyEvent(AppEvent.HtmlBackupEvent.class);
    }

    public void showErrorHtmlBackup() {
        // Status 3 and status 5 both show the same title and detail text. Unlike the success path,
        // the history is not reloaded and the sticky event is not removed here.
        finishTitle.setText(getString(R.string.HtmlBackupActivity__your_data_could_not_be_exported));
        finishDetail.setText(getContext().getString(R.string.ConversationFragment_unable_to_write_to_sd_card_exclamation));
        htmlBackupProgressContainer.setVisibility(View.VISIBLE);
        htmlBackupStartingContainer.setVisibility(View.GONE);
        htmlBackupFinishContainer.setVisibility(View.VISIBLE);
        htmlBackupChatsContainer.setVisibility(View.GONE);
        htmlBackupMessagesContainer.setVisibility(View.GONE);
    }

    public void hideHtmlBackup() {
        // Hides every progress panel and falls back to the history or the empty text through
        // setBackupList.
        htmlBackupProgressContainer.setVisibility(View.GONE);
        htmlBackupStartingContainer.setVisibility(View.GONE);
        htmlBackupFinishContainer.setVisibility(View.GONE);
        htmlBackupChatsContainer.setVisibility(View.GONE);
        htmlBackupMessagesContainer.setVisibility(View.GONE);
        setBackupList(getHtmlBackups());
    }

    @SuppressLint("StaticFieldLeak")
    public void cancel(Context context) {
        // Callers pass getContext, which is null when the fragment is detached. In that case
        // nothing happens, and no dialog is shown.
        if (context == null) return;

        AppProgressDialog dialog = new AppProgressDialog(context, null);
        dialog.show();

        // The job lookup, cancellation and file deletion run on a background executor instead of
        // the main thread.
        SignalExecutors.BOUNDED.execute(() -> {

            String jobId = JobDatabase.getInstance(context).getJobIdForKey("HtmlBackupJob");
            // When no job is recorded, nothing is cancelled or deleted. The sticky event and the
            // stored path are still cleared below.
            if (jobId != null) {
                // Cancels the current backup job.
                ApplicationDependencies.getJobManager().forceToFailure(jobId);

                // Attempt to delete the directory of the last backup.
                try {
                    FileUtils.deleteDirectory(new File(TextSecurePreferences.getLastHTMLBackupPath(context)));
                }
                catch (Throwable e) {
                    // A failed delete is reported and does not stop the cleanup that follows.
                    ExceptionHandlerUtil.captureException(e);
                }
            }
            dialog.dismiss();

            // Removes the sticky backup event and forgets the last backup path.
            EventBus.getDefault().removeStickyEvent(AppEvent.HtmlBackupEvent.class);
            TextSecurePreferences.setLastHTMLBackupPath(context, null);

            // Alerts the user that the backup job has been cancelled.
            Util.runOnMain(() -> {
                // The toast uses the captured context, and the activity is finished only if the
                // fragment is still attached.
                Toast.makeText(context, context.getString(R.string.HtmlBackupFragment__backup_job_cancelled), Toast.LENGTH_LONG).show();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
        });
    }

    /**
     * Evento del botón para añadir un respaldo.
     *
     * @param v Botón presionado.
     */
    @Override
    public void onClick(View v) {
        if (addBackupButtonListener != null) {
            addBackupButtonListener.onClick(v);
        }
    }

    /**
     * Because delivery is sticky, the latest event reaches this method on every registration,
     * including each onResume after a pause.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAsync(AppEvent.HtmlBackupEvent event) {
        // The event is copied into the ViewModel first, so onViewCreated can rebuild this state
        // after a view recreation without waiting for a new event.
        viewModel.setEventData(true);
        viewModel.setStatus(event.getStatus());
        viewModel.setTotalChatsCount(event.getTotalChatsCount());
        viewModel.setExportedChatsCount(event.getExportedChatsCount());
        viewModel.setTotalMessagesCount(event.getTotalMessagesCount());
        viewModel.setExportedMessagesCount(event.getExportedMessagesCount());
        viewModel.setChatsName(event.getChatsName());
        // Delivery runs on the main thread in posting order, and view updates run on the main
        // thread.
        Util.runOnMain(() -> {
            setExportProgress(event.getStatus(),
                              event.getTotalChatsCount(),
                              event.getExportedChatsCount(),
                              event.getTotalMessagesCount(),
                              event.getExportedMessagesCount(),
                              event.getChatsName());
        });
    }
}

/*
 * A bottom sheet where the user picks which content kinds go into the export: messages, images,
 * videos, audio and documents. Each checkbox writes its value into the activity-scoped
 * HtmlBackupViewModel, and an observer copies the state back onto the checkboxes, so the view
 * model holds the checked values. The next button shows only while at least one kind is on, and it
 * calls triggerNext, which the host activity observes to open the folder picker.
 */
package org.velreno.securesms.htmlBackup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.msb.vatan.R;

public final class HtmlBackupBottomSheetDialogFragment extends BottomSheetDialogFragment {

    public CheckBox documentCheck;
    public CheckBox audioCheck;
    public CheckBox videoCheck;
    public CheckBox imageCheck;
    public CheckBox messageCheck;
    public FloatingActionButton nextFab;
    public Button selectAllButton;
    public HtmlBackupViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.html_backup_bottom_sheet, container, false);
        // Scoped to the activity, so changes here reach the activity's observer and the add
        // fragment.
        viewModel = new ViewModelProvider(requireActivity()).get(HtmlBackupViewModel.class);

        messageCheck    = view.findViewById(R.id.messages);
        imageCheck      = view.findViewById(R.id.image);
        videoCheck      = view.findViewById(R.id.video);
        audioCheck      = view.findViewById(R.id.audio);
        documentCheck   = view.findViewById(R.id.document);
        nextFab         = view.findViewById(R.id.next_fab);
        selectAllButton = view.findViewById(R.id.select_all);

        // Bound to the view lifecycle, so it stops when the sheet's view is destroyed. It
        // reapplies all five flags on every change, including those made by select all and
        // deselect all.
        viewModel.getState().observe(getViewLifecycleOwner(), htmlBackupState -> {
            messageCheck.setChecked(htmlBackupState.isMessage());
            imageCheck.setChecked(htmlBackupState.isImage());
            videoCheck.setChecked(htmlBackupState.isVideo());
            audioCheck.setChecked(htmlBackupState.isAudio());
            documentCheck.setChecked(htmlBackupState.isDocument());
        });

        // One listener serves all five boxes, finding the tapped one by reference. After the value
        // is stored, the button and label are refreshed.
        View.OnClickListener listener = v -> {
            if (v == messageCheck) {
                viewModel.setIsMessage(messageCheck.isChecked());
            } else if (v == imageCheck) {
                viewModel.setIsImage(imageCheck.isChecked());
            } else if (v == videoCheck) {
                viewModel.setIsVideo(videoCheck.isChecked());
            } else if (v == audioCheck) {
                viewModel.setIsAudio(audioCheck.isChecked());
            } else if (v == documentCheck) {
                viewModel.setIsDocument(documentCheck.isChecked());
            }
            updateCheckBoxStates();
        };

        messageCheck.setOnClickListener(listener);
        imageCheck.setOnClickListener(listener);
        videoCheck.setOnClickListener(listener);
        audioCheck.setOnClickListener(listener);
        documentCheck.setOnClickListener(listener);

        // Sets the flag the host activity watches in order to open the folder picker.
        nextFab.setOnClickListener(v -> viewModel.triggerNext());
        selectAllButton.setOnClickListener(v -> {
            if (isAllSelected()) {
                deselectAll();
            } else {
                selectAll();
            }
            updateCheckBoxStates();
        });

        // Sets the button and label from the current state as soon as the view is built.
        updateCheckBoxStates();
        return view;
    }

    public final void updateCheckBoxStates() {
        // For example, with only audio checked, the next button is visible and the label reads
        // select all.
        if (isAnySelected()) {
            nextFab.setVisibility(View.VISIBLE);
        } else {
            nextFab.setVisibility(View.GONE);
        }

        if (isAllSelected()) {
            selectAllButton.setText(R.string.HtmlBackupActivity__deselect_all);
        } else {
            selectAllButton.setText(R.string.HtmlBackupActivity__select_all);
        }
    }

    /**
     * A null state counts as nothing selected, which also hides the next button.
     */
    public final boolean isAllSelected() {
        HtmlBackupState state = viewModel.getState().getValue();
        return state != null && state.isMessage() && state.isImage() && state.isVideo() && state.isAudio() && state.isDocument();
    }

    public final boolean isAnySelected() {
        HtmlBackupState state = viewModel.getState().getValue();
        return state != null && (state.isMessage() || state.isImage() || state.isVideo() || state.isAudio() || state.isDocument());
    }

    /**
     * The label is set at once; updateCheckBoxStates sets it again afterwards from the state.
     */
    private void selectAll() {
        viewModel.selectAllMedia();
        selectAllButton.setText(R.string.HtmlBackupActivity__deselect_all);
    }

    public final void deselectAll() {
        viewModel.deselectAllMedia();
        selectAllButton.setText(R.string.HtmlBackupActivity__select_all);
    }
}

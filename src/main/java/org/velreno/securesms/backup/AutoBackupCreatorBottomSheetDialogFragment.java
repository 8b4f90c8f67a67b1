/*
 * Shows a bottom sheet that sets up automatic local backups, with a passphrase step that checks
 * its rules live, a backup-interval step, or both in that order. The two flags given to create
 * decide which pane is shown first and which branch the forward button takes in
 * NextFabOnClickListener. They must be set before the view is built, because initializeViews reads
 * them once to lay out the sheet. Finishing writes the passphrase through BackupPassphrase and the
 * interval and enabled flag through TextSecurePreferences. Some branches also reschedule through
 * LocalBackupListener, and then the caller's listener is told. The interval is stored in
 * milliseconds as 7, 21 or 30 days.
 */
package org.velreno.securesms.backup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.msb.vatan.R;
import org.velreno.securesms.broadcast.LocalBackupListener;
import org.velreno.securesms.components.AnimatingToggle;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.BottomSheetUtil;
import org.velreno.securesms.util.TextSecurePreferences;

public class AutoBackupCreatorBottomSheetDialogFragment extends BottomSheetDialogFragment {

    public AutoBackupCreatorBottomSheetDialogClickListener listener;
    public AnimatingToggle visibilityToggle;
    public ImageButton showButton;
    public ImageButton hideButton;
    public EditText passphraseText;

    public TextView title;

    /**
     * The two step panes. Only one is visible at a time, and NextFabOnClickListener reads
     * nextTimeContainer's visibility to tell which screen of the both-steps flow is showing.
     */
    public View passphraseEntryContainer;
    public View nextTimeContainer;

    public RadioGroup selectedNextTimeRadio;

    public FloatingActionButton nextFab;

    /**
     * Recomputed by the text watcher on each edit. Together with the confirmation box, it decides
     * whether the forward button shows on the passphrase screen.
     */
    public boolean isPasswordValid;

    public TextView passReq1, passReq2, passReq3, passReq4, passReq5, passReq6;
    public CheckBox confirmationCheck;

    /**
     * With both flags true, the interval screen comes first and the passphrase screen follows.
     * With exactly one true, only that step is used. With both false, the passphrase screen is
     * shown and the final branch of the click handler saves.
     */
    public boolean isPassphraseEntryDialogActive;
    public boolean isSelectedNextTimeDialogActive;

    /**
     * The listener and step flags are stored before the fragment is shown, because onCreate
     * dismisses a sheet with no listener and the layout reads the flags.
     */
    public static BottomSheetDialogFragment create(AutoBackupCreatorBottomSheetDialogClickListener listener, boolean isPasswordDialogActive, boolean isNextBackupTimeDialogActive)
    {
        AutoBackupCreatorBottomSheetDialogFragment autoBackupCreatedBottomSheetDialogFragment =
                new AutoBackupCreatorBottomSheetDialogFragment();

        autoBackupCreatedBottomSheetDialogFragment.setListener(listener);
        autoBackupCreatedBottomSheetDialogFragment.setPassphraseEntryDialogActive(isPasswordDialogActive);
        autoBackupCreatedBottomSheetDialogFragment.setSelectedNextTimeDialogActive(isNextBackupTimeDialogActive);
        return autoBackupCreatedBottomSheetDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a rotation, so the caller's listener and steps stay. Recreated after the
        // process was stopped, it has neither and closes.
        setRetainInstance(true);
        if (listener == null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_backup_created_bottom_sheet, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view)
    {
        title = view.findViewById(R.id.title);
        passphraseEntryContainer = view.findViewById(R.id.backup_passphrase_entry_container);
        nextTimeContainer = view.findViewById(R.id.backup_next_time_container);
        nextFab = view.findViewById(R.id.next_fab);
        passphraseText = view.findViewById(R.id.pass);
        showButton = view.findViewById(R.id.passphrase_visibility);
        hideButton = view.findViewById(R.id.passphrase_visibility_off);
        visibilityToggle = view.findViewById(R.id.button_toggle);
        passReq1 = view.findViewById(R.id.passReq1);
        passReq2 = view.findViewById(R.id.passReq2);
        passReq3 = view.findViewById(R.id.passReq3);
        passReq4 = view.findViewById(R.id.passReq4);
        passReq5 = view.findViewById(R.id.passReq5);
        passReq6 = view.findViewById(R.id.passReq6);
        confirmationCheck = view.findViewById(R.id.confirmation_check);
        selectedNextTimeRadio = view.findViewById(R.id.auto_backup_radio);
        setListeners();
        setTitle(isSelectedNextTimeDialogActive);
        showPassphraseEntryContainer(!isSelectedNextTimeDialogActive);
        showNextTimeContainer(isSelectedNextTimeDialogActive);
        // The check icon is used when exactly one flag is true. With both true, the sheet opens on
        // the interval screen with an arrow, because a passphrase screen follows.
        setNextFabDrawable(((isSelectedNextTimeDialogActive && !isPassphraseEntryDialogActive) || (!isSelectedNextTimeDialogActive && isPassphraseEntryDialogActive)));
        // The radio is preselected from the stored interval, because getNextTime reads the checked
        // button even when the interval pane is hidden.
        setSelectNextTimeRadio();
        // The button starts visible only on the interval screen. On the passphrase screen it waits
        // for a valid passphrase and a ticked confirmation box.
        showNextFab(isSelectedNextTimeDialogActive);

    }

    private void setListeners() {
        showButton.setOnClickListener(new ShowButtonOnClickListener());
        hideButton.setOnClickListener(new HideButtonOnClickListener());
        passphraseText.addTextChangedListener(new PasswordChangeListener());
        nextFab.setOnClickListener(new NextFabOnClickListener());
        confirmationCheck.setOnCheckedChangeListener(new ConfirmationChangeListener());
    }

    public final void setTitle(boolean isNextBackupTime)
    {
        title.setText(getText(isNextBackupTime ? R.string.AutoBackupCreatorBottomSheetDialogFragment_set_auto_backup_time : R.string.AutoBackupCreatorBottomSheetDialogFragment_set_your_auto_backup_Password
        ));
    }

    public final void showPassphraseEntryContainer(boolean show)
    {
        passphraseEntryContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void showNextTimeContainer(boolean show)
    {
        nextTimeContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void setNextFabDrawable(boolean forward)
    {
        // True shows the check icon and false the forward arrow.
        nextFab.setImageResource(forward ? R.drawable.ic_check_white_24dp : R.drawable.ic_arrow_forward_white_24dp);
    }

    public class ShowButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The toggle shows the hide button while the text is visible, and the show button
            // while it is masked.
            visibilityToggle.display(hideButton);
            setPassphraseVisibility(true);
        }
    }

    public class HideButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            visibilityToggle.display(showButton);
            setPassphraseVisibility(false);
        }
    }

    /**
     * A true argument shows the text, false masks it. Changing the transformation method resets
     * the caret, so the old position is restored afterwards.
     */
    private void setPassphraseVisibility(boolean visibility) {
        int originalPosition = passphraseText.getSelectionStart();
        if (visibility) {
            passphraseText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passphraseText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passphraseText.setSelection(originalPosition);
    }

    public class PasswordChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Needed to implement TextWatcher
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each pattern is a lookahead that find(0) can match at any position, so it succeeds
            // if the character class occurs anywhere in the text.
            Pattern letter = Pattern.compile("(?=.*[a-z])");
            Pattern capital = Pattern.compile("(?=.*[A-Z])");
            Pattern digit = Pattern.compile("(?=.*[0-9])");
            Pattern special = Pattern.compile("(?=.*[-/:;()&@\".,?\\\\!\\[\\]{}#%^*+=_|~<>$])");
            // The lookbehind needs 10 to 40 characters before some position, so any text of 10 or
            // more characters passes. For example, 9 characters fail, while 50 characters match at
            // position 10.
            Pattern eightchar = Pattern.compile("(?<=.{10,40})");
            // Any whitespace anywhere in the text sets hasSpace, which fails the sixth rule.
            Pattern spaceCharPattern = Pattern.compile("(?=\\s+)");

            Matcher hasLetter = letter.matcher(s);
            Matcher hasCapital = capital.matcher(s);
            Matcher hasDigit = digit.matcher(s);
            Matcher hasSpecial = special.matcher(s);
            Matcher has8Char = eightchar.matcher(s);
            Matcher hasSpace = spaceCharPattern.matcher(s);

            // Returning here when the fragment is detached leaves isPasswordValid and the icons
            // unchanged.
            Context context = getContext();
            if (context == null) return;

            Drawable checkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_green);
            Drawable alertDrawable = ContextCompat.getDrawable(context, R.drawable.ic_alert_red);

            // find(0) resets the matcher and scans from the start, so the same matchers can be
            // asked again below to pick each icon. For example, "Passw0rd!ab" has a lowercase
            // letter, a capital, a digit, a listed special character, 11 characters and no
            // whitespace, so it is valid.
            isPasswordValid = hasLetter.find(0) && hasCapital.find(0) && hasDigit.find(0)
                    && hasSpecial.find(0) && has8Char.find(0) && !hasSpace.find(0);

            if (hasLetter.find(0)) {
                passReq1.setCompoundDrawablesRelativeWithIntrinsicBounds(checkDrawable,null,null,null);
            } else {
                passReq1.setCompoundDrawablesRelativeWithIntrinsicBounds(alertDrawable,null,null,null);
            }
            if (hasCapital.find(0)) {
                passReq2.setCompoundDrawablesRelativeWithIntrinsicBounds(checkDrawable,null,null,null);
            } else {
                passReq2.setCompoundDrawablesRelativeWithIntrinsicBounds(alertDrawable,null,null,null);
            }
            if (hasDigit.find(0)) {
                passReq3.setCompoundDrawablesRelativeWithIntrinsicBounds(checkDrawable,null,null,null);
            } else {
                passReq3.setCompoundDrawablesRelativeWithIntrinsicBounds(alertDrawable,null,null,null);
            }
            if (hasSpecial.find(0)) {
                passReq4.setCompoundDrawablesRelativeWithIntrinsicBounds(checkDrawable,null,null,null);
            } else {
                passReq4.setCompoundDrawablesRelativeWithIntrinsicBounds(alertDrawable,null,null,null);
            }
            if (has8Char.find(0)) {
                passReq5.setCompoundDrawablesRelativeWithIntrinsicBounds(checkDrawable,null,null,null);
            } else {
                passReq5.setCompoundDrawablesRelativeWithIntrinsicBounds(alertDrawable,null,null,null);
            }
            if (!hasSpace.find(0)) {
                passReq6.setCompoundDrawablesRelativeWithIntrinsicBounds(checkDrawable,null,null,null);
            } else {
                passReq6.setCompoundDrawablesRelativeWithIntrinsicBounds(alertDrawable,null,null,null);
            }

            // This is rechecked on every edit, and ConfirmationChangeListener repeats the check on
            // each tick, so the button shows only while both conditions hold.
            showNextFab(isPasswordValid && confirmationCheck.isChecked());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Needed to implement TextWatcher
        }
    }

    public class NextFabOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // On the interval-only screen, the alarm is cancelled and set again only when the
            // chosen interval differs from the stored one, and the new interval is then stored.
            if(isSelectedNextTimeDialogActive && !isPassphraseEntryDialogActive) {
                long nextTime = getNextTime();
                if(TextSecurePreferences.getNextBackupTime(getContext()) != nextTime)
                {
                    updateNextBackupAlarm();
                }
                TextSecurePreferences.setNextBackupTime(getContext(), nextTime);
                listener.autoBackupEnabled();
            }else if (!isSelectedNextTimeDialogActive && isPassphraseEntryDialogActive){
                BackupPassphrase.set(getContext(), passphraseText.getText().toString());
                TextSecurePreferences.setNextBackupTime(getContext(), getNextTime());
                TextSecurePreferences.setBackupEnabled(getContext(), true);
                listener.autoBackupEnabled();
            }else if(nextTimeContainer.getVisibility() == View.VISIBLE && isPassphraseEntryDialogActive){
                showNextTimeContainer(false);
                showPassphraseEntryContainer(true);
                setNextFabDrawable(true);
                showNextFab(false);
            }
            else
            {
                // Reached from the passphrase screen after the both-steps switch, or when neither
                // flag is set. It saves the passphrase, interval and enabled flag, then sets the
                // alarm.
                Log.i("AutoBackupCreatorBottomSheetDialogFragment", "enabled backup");
                BackupPassphrase.set(getContext(), passphraseText.getText().toString());
                TextSecurePreferences.setNextBackupTime(getContext(), getNextTime());
                TextSecurePreferences.setBackupEnabled(getContext(), true);
                setNextBackupAlarm();
                listener.autoBackupEnabled();
            }
        }
    }

    public class ConfirmationChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showNextFab(isPasswordValid && isChecked);
        }
    }

    public final void setPassphraseEntryDialogActive(boolean active){
        isPassphraseEntryDialogActive = active;
    }

    public final void setSelectedNextTimeDialogActive(boolean active){
        isSelectedNextTimeDialogActive = active;
    }

    public final void setListener(AutoBackupCreatorBottomSheetDialogClickListener listener)
    {
        this.listener = listener;
    }

    public final void setSelectNextTimeRadio()
    {
        final long time = TextSecurePreferences.getNextBackupTime(requireContext());
        // The stored interval is matched exactly in milliseconds: 21 days is 1,814,400,000 and 30
        // days is 2,592,000,000. Any other value, including 7 days, selects one week.
        if(time == TimeUnit.DAYS.toMillis(21))
        {
            selectedNextTimeRadio.check(R.id.auto_backup_three_week);
        }else if(time == TimeUnit.DAYS.toMillis(30))
        {
            selectedNextTimeRadio.check(R.id.auto_backup_one_month);
        }else
            selectedNextTimeRadio.check(R.id.auto_backup_one_week);


    }

    public final void showNextFab(boolean show)
    {
        nextFab.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public interface AutoBackupCreatorBottomSheetDialogClickListener
    {
        void autoBackupEnabled();
    }

    public final void updateNextBackupAlarm()
    {
        // Any scheduled backup is cancelled first, then LocalBackupListener is asked to schedule
        // again.
        LocalBackupListener.cancel(getContext());
        setNextBackupAlarm();
    }
    public final void setNextBackupAlarm()
    {
        LocalBackupListener.update(getContext());
    }
    private long getNextTime(){
        int checkedRadio = selectedNextTimeRadio.getCheckedRadioButtonId();
        // The interval is chosen by the button's position in the group, not by its id: child 1
        // gives 21 days, child 2 gives 30 days, and anything else gives 7 days. Reordering the
        // layout's buttons changes these values, and the order must agree with the ids that
        // setSelectNextTimeRadio checks.
        if(selectedNextTimeRadio.getChildAt(1).getId() == checkedRadio)
        {
            return TimeUnit.DAYS.toMillis(21);
        } else if (selectedNextTimeRadio.getChildAt(2).getId() == checkedRadio) {
            return TimeUnit.DAYS.toMillis(30);
        }else
        {
            return TimeUnit.DAYS.toMillis(7);
        }
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing goes through BottomSheetUtil instead of the default DialogFragment show.
        BottomSheetUtil.show(manager, tag, this);
    }
}

package mobi.upod.timedurationpicker;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the time-duration-picker library's dialog (mobi.upod.timedurationpicker): shows a
 * TimeDurationPicker set to the given duration and reports the chosen one on OK.
 */
public class TimeDurationPickerDialog extends AlertDialog {

  public interface OnDurationSetListener {
    void onDurationSet(TimeDurationPicker view, long duration);
  }

  public TimeDurationPickerDialog(Context context, OnDurationSetListener listener, long duration) {
    super(context);

    TimeDurationPicker picker = new TimeDurationPicker(context);
    picker.setDuration(duration);
    setView(picker);

    setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
      if (listener != null) listener.onDurationSet(picker, picker.getDuration());
    });
    setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> cancel());
  }
}

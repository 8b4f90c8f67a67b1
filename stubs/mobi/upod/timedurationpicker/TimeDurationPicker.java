/*
 * Three NumberPicker wheels hold hours (0–99), minutes and seconds; setting a duration drops
 * sub-second parts and caps hours at 99.
 */
package mobi.upod.timedurationpicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stand-in for the time-duration-picker library's picker view (mobi.upod.timedurationpicker): hours,
 * minutes and seconds wheels; the duration is in milliseconds.
 */
public class TimeDurationPicker extends LinearLayout {

  private final NumberPicker hours;
  private final NumberPicker minutes;
  private final NumberPicker seconds;

  public TimeDurationPicker(Context context) {
    super(context);
    setOrientation(HORIZONTAL);
    hours   = wheel(context, 99);
    minutes = wheel(context, 59);
    seconds = wheel(context, 59);
  }

  private NumberPicker wheel(Context context, int max) {
    NumberPicker picker = new NumberPicker(context);
    picker.setMinValue(0);
    picker.setMaxValue(max);
    addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    return picker;
  }

  public long getDuration() {
    return ((hours.getValue() * 60L + minutes.getValue()) * 60L + seconds.getValue()) * 1000L;
  }

  public void setDuration(long millis) {
    long totalSeconds = Math.max(0, millis / 1000);
    hours.setValue((int) Math.min(99, totalSeconds / 3600));
    minutes.setValue((int) ((totalSeconds % 3600) / 60));
    seconds.setValue((int) (totalSeconds % 60));
  }
}

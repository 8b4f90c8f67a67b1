/*
 * Shows a list of mute durations and reports the chosen end time, in epoch milliseconds, to a
 * MuteSelectionListener. Outside a group, one tap on a duration reports it at once with mentions
 * on. In a group, the tap opens a second dialog with a single mentions checkbox, and OK reports
 * the choice. Cancel in either dialog reports nothing.
 */
package org.velreno.securesms;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import org.msb.vatan.R;

import java.util.concurrent.TimeUnit;

/**
 * Asks how long a conversation stays muted. Groups also ask whether mentions still notify.
 */
public final class MuteDialog {

  /**
   * Indexed by the row tapped in R.array.mute_durations, so that array must list these five
   * choices in the same order.
   */
  private static final long[] DURATIONS = { TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(8),
                                            TimeUnit.DAYS.toMillis(1), TimeUnit.DAYS.toMillis(7),
                                            TimeUnit.DAYS.toMillis(365) };

  private MuteDialog() {}

  public static void show(Context context, boolean isGroup, @NonNull MuteSelectionListener listener) {
    // A one-element array so the checkbox lambda can change it. It also backs the checkbox's state
    // and starts checked, so mentions notify unless the user unticks the box.
    boolean[] mentions = { true };
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setTitle(R.string.MuteDialog_mute_notifications)
        .setNegativeButton(android.R.string.cancel, null);

    if (isGroup) {
      // A group's choice comes in two steps: the duration, then whether mentions still notify.
      builder.setItems(R.array.mute_durations, (dialog, which) -> {
        // The end time is fixed when the duration is tapped, not when OK is pressed. For example,
        // tapping 8 hours at time t gives t + 28,800,000 ms.
        long until = System.currentTimeMillis() + DURATIONS[which];
        new AlertDialog.Builder(context)
            .setTitle(R.string.MuteDialog_mute_notifications)
            .setMultiChoiceItems(new CharSequence[] { context.getString(R.string.MuteDialog_notify_for_mentions) }, mentions,
                                 (d, index, checked) -> mentions[0] = checked)
            .setPositiveButton(android.R.string.ok, (d, w) -> listener.onMuted(until, false, mentions[0]))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
      });
    } else {
      // Outside groups, both flags are fixed: false for the second argument and true for mentions.
      builder.setItems(R.array.mute_durations, (dialog, which) -> listener.onMuted(System.currentTimeMillis() + DURATIONS[which], false, true));
    }
    builder.show();
  }

  public interface MuteSelectionListener {
    void onMuted(long until, boolean notifyForNewMessagesInsteadOfAllMessages, boolean mentions);
  }
}

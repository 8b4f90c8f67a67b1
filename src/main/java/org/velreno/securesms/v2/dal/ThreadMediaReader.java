package org.velreno.securesms.v2.dal;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.util.Locale;

import org.velreno.securesms.database.MediaDatabase;
import org.velreno.securesms.util.DateUtils;
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel;

/**
 * Reads the rows of a thread media cursor (MediaDatabase's queries) as MediaOverviewModels, each
 * dated by the day it falls under in the given locale.
 */
public class ThreadMediaReader implements Closeable {

  private final Context context;
  private final Locale  locale;
  private final Cursor  cursor;

  public ThreadMediaReader(@NonNull Context context, @NonNull Locale locale, @NonNull Cursor cursor) {
    this.context = context;
    this.locale  = locale;
    this.cursor  = cursor;
  }

  /** Moves to the next row; false once past the last. */
  public boolean getNext() {
    return cursor.moveToNext();
  }

  public @NonNull MediaOverviewModel getCurrent() {
    MediaDatabase.MediaRecord record = MediaDatabase.MediaRecord.from(context, cursor);
    return new MediaOverviewModel(record.getAttachment(), record.getAddress(), record.getDate(), record.isOutgoing(),
                                  record.getMessageId(), record.getForwardOwner(), record.isLinkPreview(),
                                  record.displayName, DateUtils.getRelativeDate(context, locale, record.getDate()), false);
  }

  @Override
  public void close() {
    cursor.close();
  }
}

/*
 * Loads the conversations the HTML export can pick from: every shown thread, newest first.
 */
package org.velreno.securesms.htmlBackup;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.ThreadDatabase;
import org.velreno.securesms.database.model.ThreadRecord;

/**
 * Runs on a background thread and hands the whole list to the loader's callbacks at once, so rows
 * are never read lazily from a cursor.
 */
public class HtmlBackupThreadListLoader extends AsyncTaskLoader<ArrayList<ThreadRecord>> {

  public HtmlBackupThreadListLoader(Context context) {
    super(context);
  }

  @Override
  public ArrayList<ThreadRecord> loadInBackground() {
    ThreadDatabase        threadDatabase = DatabaseFactory.getThreadDatabase(getContext());
    ArrayList<ThreadRecord> threads      = new ArrayList<>();
    // The order is whatever getConversationList returns; the list keeps it unchanged.
    ThreadDatabase.Reader reader         = threadDatabase.readerFor(threadDatabase.getConversationList());

    ThreadRecord record;
    // getNext returns null after the last row, which ends the copy.
    while ((record = reader.getNext()) != null) {
      threads.add(record);
    }
    // The reader is closed only after every record has been copied into the list.
    reader.close();
    return threads;
  }
}

/*
 * The messages marked favourite in every conversation, newest first: who wrote each, in which
 * conversation, and its text. A tap opens the conversation.
 */
package org.velreno.securesms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Supplier;

import org.msb.vatan.R;
import org.velreno.securesms.conversation.ConversationActivity;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.MmsSmsDatabase;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.util.concurrent.SimpleTask;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMessageActivity extends PassphraseRequiredActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    // The layout supplies the toolbar, the list and the empty-state view that are looked up below.
    setContentView(R.layout.message_list_activity);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.FavoriteMessageActivity_title);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    toolbar.setNavigationOnClickListener(v -> finish());

    TextView empty = findViewById(R.id.message_list_empty);
    empty.setText(R.string.FavoriteMessageActivity_no_favorite_messages);
    // The query is wrapped in a Supplier so that showMessages runs it on the background thread,
    // not here in onCreate.
    showMessages(this, findViewById(R.id.message_list), empty,
                 () -> DatabaseFactory.getMmsSmsDatabase(this).getFavorites(0, 0, -1, ""));
  }

  /** Reads the messages off the main thread and lists them; a tap opens the message's conversation. */
  public static void showMessages(@NonNull Activity activity, @NonNull ListView list, @NonNull View empty, @NonNull Supplier<Cursor> query) {
    // A ListView shows its empty view while the adapter is null or empty, so this view covers both
    // the loading time and a result with no rows.
    list.setEmptyView(empty);
    SimpleTask.run(() -> {
      List<MessageRecord> records = new ArrayList<>();
      // Try-with-resources closes the cursor once every row has become a MessageRecord, so the
      // adapter keeps only the list and no open cursor.
      try (Cursor cursor = query.get()) {
        MmsSmsDatabase.Reader reader = DatabaseFactory.getMmsSmsDatabase(activity).readerFor(cursor);
        // getNext() returns null after the last row, which ends the loop.
        MessageRecord         record;
        while ((record = reader.getNext()) != null) records.add(record);
      }
      return records;
    }, records -> {
      // simple_list_item_2 has two text views. The default binding fills text1 from toString(),
      // and getView below then overwrites both.
      list.setAdapter(new ArrayAdapter<MessageRecord>(activity, android.R.layout.simple_list_item_2, android.R.id.text1, records) {
        @Override
        public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
          View          view   = super.getView(position, convertView, parent);
          MessageRecord record = records.get(position);
          // Outgoing messages are labelled with the "you" string. Incoming ones show the
          // individual sender, which in a group differs from the conversation's recipient.
          String        sender = record.isOutgoing() ? activity.getString(R.string.ReactionsRecipientAdapter_you)
                                                     : record.getIndividualRecipient().toShortString();
          // When the sender and conversation names match, as in an incoming one-to-one message,
          // the name is shown once. Otherwise both are shown, as "sender · group".
          String        where  = record.getRecipient().toShortString();
          ((TextView) view.findViewById(android.R.id.text1)).setText(sender.equals(where) ? sender : sender + " · " + where);
          ((TextView) view.findViewById(android.R.id.text2)).setText(record.getDisplayBody());
          return view;
        }
      });
      // Positions index straight into records because the adapter was built from that same list,
      // and the list is not changed afterwards.
      list.setOnItemClickListener((parent, view, position, id) -> {
        MessageRecord record = records.get(position);
        // Opens the conversation by its recipient address and thread id; the tapped message's own
        // id is not passed along.
        activity.startActivity(new Intent(activity, ConversationActivity.class)
                                   .putExtra(ConversationActivity.ADDRESS_EXTRA, record.getRecipient().getAddress())
                                   .putExtra(ConversationActivity.THREAD_ID_EXTRA, record.getThreadId()));
      });
    });
  }
}

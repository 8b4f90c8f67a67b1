/*
 * The conversation screen: the messages of one thread (its recipient's, group's or channel's),
 * newest at the bottom and kept current as messages arrive, and the field to write and send a
 * text; a bot's conversation opens with its skills. Opened with the recipient's "address", its
 * "thread_id" (-1 when it has none yet) and optionally Intent.EXTRA_TEXT ready to send.
 */
package org.velreno.securesms.conversation;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.PassphraseRequiredActivity;
import org.velreno.securesms.bots.BotMessageManager;
import org.velreno.securesms.components.ComposeText;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.MmsSmsDatabase;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.sms.MessageSender;
import org.velreno.securesms.sms.OutgoingEncryptedMessage;
import org.velreno.securesms.util.DynamicLanguage;
import org.velreno.securesms.util.FormattedTextUtil;
import org.velreno.securesms.util.concurrent.SignalExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationActivity extends PassphraseRequiredActivity {

  public static final String ADDRESS_EXTRA   = "address";
  public static final String THREAD_ID_EXTRA = "thread_id";

  /**
   * Tied to the main looper: the observer's callbacks and every posted step of reload and send run
   * on the main thread, so messages, cursor and threadId change only there.
   */
  private final Handler             handler  = new Handler(Looper.getMainLooper());
  /**
   * Backs the adapter; it is refilled only inside reload's posted step, so the adapter never sees
   * a half-filled list.
   */
  private final List<MessageRecord> messages = new ArrayList<>();

  private Recipient     recipient;
  /**
   * -1 while the conversation has no thread; reload does nothing then, and the first send or the
   * bot setup gives it a real id.
   */
  private long          threadId;
  private ComposeText   composeText;
  private RecyclerView  list;
  /**
   * The cursor of the latest load, kept open so that observer hears of changes to the thread; each
   * reload swaps it for the new one.
   */
  private @Nullable Cursor cursor;

  /**
   * Any change reported on the watched cursor reloads the whole conversation.
   */
  private final ContentObserver observer = new ContentObserver(handler) {
    @Override
    public void onChange(boolean selfChange) {
      reload();
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(R.layout.conversation_activity);

    Address address = getIntent().getParcelableExtra(ADDRESS_EXTRA);
    if (address == null) {
      finish();
      return;
    }

    recipient = Recipient.from(this, address, false);
    threadId  = getIntent().getLongExtra(THREAD_ID_EXTRA, -1);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(recipient.toShortString());

    list = findViewById(R.id.conversation_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // Reverse layout draws position 0 at the bottom and starts the list scrolled there.
    layoutManager.setReverseLayout(true);
    list.setLayoutManager(layoutManager);
    list.setAdapter(new MessagesAdapter(DynamicLanguage.getSelectedLocale(this)));

    composeText = findViewById(R.id.embedded_text_editor);
    String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
    // Text handed in with the intent is only placed in the field; the user still has to press
    // send.
    if (text != null) composeText.setText(text);

    Button sendButton = findViewById(R.id.send_button);
    sendButton.setOnClickListener(v -> sendMessage());

    // Shows nothing yet for a new conversation whose thread id is -1.
    reload();

    if (recipient.isStandartBot()) {
      // A bot's conversation starts with its skills: fetched, and put in the thread when it is empty.
      SignalExecutors.BOUNDED.execute(() -> {
        long thread = DatabaseFactory.getThreadDatabase(getApplicationContext()).getThreadIdFor(recipient);
        BotMessageManager.getServerSkills(getApplicationContext(), recipient, thread);
        // The bot's thread id is written back on the main thread, and reloading then shows the
        // thread the skills were put in.
        handler.post(() -> {
          threadId = thread;
          reload();
        });
      });
    }
  }

  public @NonNull Recipient getRecipient() {
    return recipient;
  }

  public long getThreadId() {
    return threadId;
  }

  private void sendMessage() {
    // Whitespace-only input trims to empty, so nothing is sent and the field keeps its text.
    String body = composeText.getTextTrimmed();
    if (TextUtils.isEmpty(body)) return;

    composeText.setText("");

    // The recipient's expiry value times 1000 (30 gives 30000); the long literal makes the product
    // long, so a large value cannot overflow an int.
    OutgoingEncryptedMessage message = new OutgoingEncryptedMessage(recipient, body, recipient.getExpireMessages() * 1000L,
                                                                    FormattedTextUtil.isFormattedText(body));
    // Copied so the background send uses the thread id as it was when send was pressed.
    long thread = threadId;
    SignalExecutors.BOUNDED.execute(() -> {
      long sentThread = MessageSender.send(getApplicationContext(), message, thread, null);
      handler.post(() -> {
        // A first message to a recipient without a thread gets one from send; only then is
        // threadId changed and the list reloaded.
        if (threadId != sentThread) {
          threadId = sentThread;
          reload();
        }
      });
    });
  }

  /** Reads the thread's messages again (in the background) and shows them. */
  private void reload() {
    long thread = threadId;
    // No thread yet means nothing to read, and no cursor is watched.
    if (thread == -1) return;

    SignalExecutors.BOUNDED.execute(() -> {
      MmsSmsDatabase      database = DatabaseFactory.getMmsSmsDatabase(getApplicationContext());
      Cursor              fresh    = database.getConversation(thread, 0, 0);
      List<MessageRecord> records  = new ArrayList<>();

      // All records are read off the main thread; the UI only receives the finished list.
      MmsSmsDatabase.Reader reader = database.readerFor(fresh);
      MessageRecord         record;
      while ((record = reader.getNext()) != null) records.add(record);

      // Each load also marks the thread read.
      DatabaseFactory.getThreadDatabase(getApplicationContext()).setRead(null, thread, true, false);

      handler.post(() -> {
        // The screen may be gone when the load ends; the new cursor is then closed instead of
        // kept.
        if (isDestroyed()) {
          fresh.close();
          return;
        }
        // The old cursor is unregistered and closed before the new one replaces it, so only one
        // cursor is open and watched at a time.
        if (cursor != null) {
          cursor.unregisterContentObserver(observer);
          cursor.close();
        }
        cursor = fresh;
        cursor.registerContentObserver(observer);

        messages.clear();
        messages.addAll(records);
        list.getAdapter().notifyDataSetChanged();
      });
    });
  }

  @Override
  protected void onDestroy() {
    // Same cleanup as in reload, so the last cursor is not left open or still calling the
    // observer.
    if (cursor != null) {
      cursor.unregisterContentObserver(observer);
      cursor.close();
    }
    super.onDestroy();
  }

  private class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private final Locale locale;

    MessagesAdapter(@NonNull Locale locale) {
      this.locale = locale;
      // A row stays with its message when the list reloads: its poll and task views keep state for it.
      setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
      MessageRecord record = messages.get(position);
      // Doubling the id and adding 1 for MMS keeps the two kinds apart when they share an id: SMS
      // 5 gives 10, MMS 5 gives 11.
      return record.getId() * 2 + (record.isMms() ? 1 : 0);
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ViewHolder((ConversationItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      // Every row is bound with the conversation's recipient, whichever side sent the message.
      holder.item.bind(messages.get(position), recipient, locale);
    }

    @Override
    public int getItemCount() {
      return messages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      final ConversationItem item;

      ViewHolder(@NonNull ConversationItem item) {
        super(item);
        this.item = item;
      }
    }
  }
}

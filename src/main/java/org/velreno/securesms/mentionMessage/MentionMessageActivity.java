/*
 * The messages that mention this user, in every conversation, oldest first. A tap opens the
 * conversation.
 */
package org.velreno.securesms.mentionMessage;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import org.msb.vatan.R;
import org.velreno.securesms.FavoriteMessageActivity;
import org.velreno.securesms.PassphraseRequiredActivity;
import org.velreno.securesms.database.DatabaseFactory;

public class MentionMessageActivity extends PassphraseRequiredActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    // Uses the shared message list layout. The title and the empty-list text are set here for
    // mentions.
    setContentView(R.layout.message_list_activity);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.MentionMessageActivity_title);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    // The back arrow just finishes the activity.
    toolbar.setNavigationOnClickListener(v -> finish());

    TextView empty = findViewById(R.id.message_list_empty);
    empty.setText(R.string.MentionMessageActivity_no_mentions);
    // FavoriteMessageActivity.showMessages draws the list and the empty view. The mentions query
    // is handed to it as a lambda rather than as a ready result.
    FavoriteMessageActivity.showMessages(this, findViewById(R.id.message_list), empty,
                                         () -> DatabaseFactory.getMmsSmsDatabase(this).getSelfMentions(0, 0, -1, ""));
  }
}

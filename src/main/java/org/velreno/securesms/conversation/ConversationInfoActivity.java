/*
 * A conversation's details: its avatar, name and address, a group's member count and whether it is
 * muted. Opened with the recipient's "address" (or "recipient_address").
 */
package org.velreno.securesms.conversation;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import org.msb.vatan.R;
import org.velreno.securesms.PassphraseRequiredActivity;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.mms.GlideApp;
import org.velreno.securesms.recipients.Recipient;

public class ConversationInfoActivity extends PassphraseRequiredActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(R.layout.conversation_info_activity);

    // "address" wins when present, else "recipient_address" is read; with neither, address is null
    // and the screen closes.
    Address address = getIntent().hasExtra("address") ? getIntent().getParcelableExtra("address")
                                                      : getIntent().getParcelableExtra("recipient_address");
    if (address == null) {
      finish();
      return;
    }
    Recipient recipient = Recipient.from(this, address, false);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.ConversationInfoActivity_title);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    toolbar.setNavigationOnClickListener(v -> finish());

    ((AvatarImageView) findViewById(R.id.conversation_info_avatar)).setAvatar(GlideApp.with(this), recipient, false);
    ((TextView) findViewById(R.id.conversation_info_name)).setText(recipient.getRecipientName(this));
    ((TextView) findViewById(R.id.conversation_info_address)).setText(recipient.isGroupRecipient() ? "" : address.serialize());

    // Groups get an empty address line above and a member count here instead.
    if (recipient.isGroupRecipient()) {
      TextView members = findViewById(R.id.conversation_info_members);
      int      count   = recipient.getParticipants().size();
      // The plural form is chosen by count and count is also filled into the text, so 1 and 3
      // members read differently.
      members.setText(getResources().getQuantityString(R.plurals.ConversationInfoActivity_members, count, count));
      members.setVisibility(View.VISIBLE);
    }

    // Only a muted conversation shows the line, giving the end of the mute with both date and
    // time; otherwise the members and mute views keep the visibility the layout gives them.
    if (recipient.isMuted()) {
      TextView muted = findViewById(R.id.conversation_info_muted);
      muted.setText(getString(R.string.ConversationInfoActivity_muted_until,
                              DateUtils.formatDateTime(this, recipient.getMutedUntil(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
      muted.setVisibility(View.VISIBLE);
    }
  }
}

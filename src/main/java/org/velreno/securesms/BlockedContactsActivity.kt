/*
 * Lists the blocked contacts by name (number when unnamed), read from the recipient preferences.
 */
package org.velreno.securesms

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import org.msb.vatan.R
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient

class BlockedContactsActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportActionBar?.setTitle(R.string.BlockedContactsActivity_blocked_contacts)
    // Each blocked address becomes a Recipient, and its short string is what the list shows. An
    // empty blocked list gives an empty ListView with no empty-state text.
    val names = DatabaseFactory.getRecipientDatabase(this).getBlocked().map { Recipient.from(this, it, false).toShortString() }
    setContentView(ListView(this).apply {
      // With an id, the ListView's own state, such as its scroll position, can be saved and
      // restored when the activity is recreated.
      id = R.id.blocked_contacts_list
      adapter = ArrayAdapter(this@BlockedContactsActivity, android.R.layout.simple_list_item_1, names)
    })
  }
}

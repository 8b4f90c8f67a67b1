/*
 * Creates a group, or a channel when started with "is_channel": a name, and members picked in the
 * contact selection (or handed in as "group_create_with"). The group is created through
 * GroupManagerV2, a channel through ChannelManager, and its conversation opens. Going back instead
 * tells the new chat screen to stay open (CLOSE_NEW_CHAT false).
 */
package org.velreno.securesms

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.channel.ChannelManager
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.recipients.Recipient
import org.whispersystems.signalservice.internal.push.GroupPermission

class NewGroupActivity : PassphraseRequiredActivity() {

    /**
     * Serialized addresses of the chosen members. The LinkedHashSet drops a contact that arrives
     * twice, from the starting extra and from a later pick, and keeps the order in which members
     * were added for the member line.
     */
    private val members = LinkedHashSet<String>()
    /**
     * Read from the intent on every access rather than cached.
     */
    private val isChannel: Boolean get() = intent.getBooleanExtra("is_channel", false)

    /**
     * Registered as a property initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. Only RESULT_OK adds contacts, and new picks are merged
     * into the set instead of replacing it.
     */
    private val contactSelection = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result without a "contacts" list adds nothing, but the member line is still
            // refreshed.
            result.data?.getStringArrayListExtra("contacts")?.let { members.addAll(it) }
            showMembers()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
        setContentView(R.layout.new_group_activity)
        setTitle(if (isChannel) R.string.NewChatFragment__create_channel else R.string.NewChatFragment__create_group)
        // Members handed in at start are added before the first showMembers, so they are listed
        // right away.
        intent.getStringArrayListExtra("group_create_with")?.let { members.addAll(it) }
        showMembers()

        findViewById<Button>(R.id.new_group_add_members).setOnClickListener {
            contactSelection.launch(Intent(this, PushContactSelectionActivity::class.java))
        }
        findViewById<Button>(R.id.new_group_create).setOnClickListener { create() }

        // Replaces the default back action: the caller gets RESULT_CANCELED with CLOSE_NEW_CHAT
        // false, and this screen finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(Activity.RESULT_CANCELED, Intent().putExtra("CLOSE_NEW_CHAT", false))
                finish()
            }
        })
    }

    private fun showMembers() {
        // Each address is resolved to a Recipient only to get a display name; an empty set shows
        // the members label with no names.
        val names = members.map { Recipient.from(this, Address.fromSerialized(it), false).toShortString() }
        findViewById<TextView>(R.id.new_group_members).text = getString(R.string.NewGroupActivity__members, names.joinToString(", "))
    }

    private fun create() {
        // Surrounding spaces are trimmed, so a name made only of spaces counts as empty and stops
        // creation with a toast.
        val title = findViewById<EditText>(R.id.new_group_title).text.toString().trim()
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.NewGroupActivity__name_required, Toast.LENGTH_SHORT).show()
            return
        }
        // An empty member set is passed on unchanged.
        val recipients = members.map { Recipient.from(this, Address.fromSerialized(it), false) }.toSet()

        // lifecycleScope ties the coroutine to this activity: once it is destroyed, the code after
        // withContext no longer runs.
        lifecycleScope.launch {
            // Creation runs on the IO dispatcher, and the result comes back on the main thread,
            // where the toast and the navigation below have to run.
            val result = withContext(Dispatchers.IO) {
                if (isChannel) {
                    ChannelManager.processOutgoingUpdateMessage(this@NewGroupActivity, null, null, recipients, title, null,
                                                                GroupActionTypes.CREATE, "", GroupPermission(), true, null)
                } else {
                    GroupManagerV2.processOutgoingUpdateMessage(this@NewGroupActivity, null, null, recipients, title, null,
                                                                GroupActionTypes.CREATE, "", GroupPermission(), false)
                }
            }
            // A threadId of -1 is read as a failed creation. The screen stays open with the typed
            // name and members, so the user can try again.
            if (result.threadId == -1L) {
                Toast.makeText(this@NewGroupActivity, R.string.NewGroupActivity__failed, Toast.LENGTH_LONG).show()
                return@launch
            }
            // Opens the new conversation by the group recipient's address and the returned thread
            // id, with distribution_type fixed at 2.
            startActivity(Intent(this@NewGroupActivity, ConversationActivity::class.java)
                              .putExtra("address", result.groupRecipient.address)
                              .putExtra("thread_id", result.threadId)
                              .putExtra("distribution_type", 2))
            // The result is set before finish so the caller receives RESULT_OK with CLOSE_NEW_CHAT
            // true.
            setResult(Activity.RESULT_OK, Intent().putExtra("CLOSE_NEW_CHAT", true))
            finish()
        }
    }
}

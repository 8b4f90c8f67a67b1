/*
 * A recipient's details, opened from the avatar dialog's info button and from group member lists
 * with the "recipient_address": the conversation info screen for that recipient.
 */
package org.velreno.securesms;

import org.velreno.securesms.conversation.ConversationInfoActivity;

public class RecipientPreferenceActivity extends ConversationInfoActivity {
}

/*
 * User administration, which the conversation list offers administrators: the users of the
 * directory, searchable by name or number, as a contact selection.
 */
package org.velreno.securesms;

import org.velreno.securesms.contacts.ContactSelectionActivity;

public class UserAdminActivity extends ContactSelectionActivity {
}

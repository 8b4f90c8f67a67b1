package org.velreno.securesms.v2.scenes.search

import org.velreno.securesms.recipients.Recipient

/**
 * A contact found by a search, with the text it was found by (bolded in its row).
 */
data class ContactResultModel(
    val recipient: Recipient,
    val searchText: String?
)

/*
 * The storage screen's conversation figures: how many conversations are listed and the bytes
 * their media take together.
 */
package org.velreno.securesms.preferences.data

data class PreferenceConversationsInfo(val count: Int, val size: Long)

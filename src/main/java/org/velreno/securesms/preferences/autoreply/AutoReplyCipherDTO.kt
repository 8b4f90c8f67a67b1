/*
 * The request body of the auto reply calls: the operation sealed under the signaling key.
 */
package org.velreno.securesms.preferences.autoreply

data class AutoReplyCipherDTO(val cipher: ByteArray)

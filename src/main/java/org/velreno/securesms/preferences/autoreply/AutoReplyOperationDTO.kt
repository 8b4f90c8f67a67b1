/*
 * An auto reply operation as sealed for the server: the reply text, whether it is on and the
 * action type; replies delivered to this account also name their source and destination.
 */
package org.velreno.securesms.preferences.autoreply

data class AutoReplyOperationDTO(
    var isActivated: Boolean = false,
    var message: String? = null,
    var type: Int? = null,
    var source: String? = null,
    var destination: String? = null
)

/*
 * The body that stores the account's emergency contacts on the server.
 */
package org.velreno.securesms.emergency

data class EmergencyContactRequestDTO(val emergencyUsers: List<String>)

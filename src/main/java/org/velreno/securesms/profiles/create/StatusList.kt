/*
 * Holds a list of status texts and an optional default text, which may be null.
 */
package org.velreno.securesms.profiles.create

data class StatusList(val texts: List<String>, val defaultText: String?)

/*
 * Wraps a list of poll options in one Jackson-mapped object.
 */
package org.velreno.securesms.poll

import com.fasterxml.jackson.annotation.JsonProperty

data class PollOptionsMap(@JsonProperty var options: List<PollOption> = listOf())

/*
 * Wraps the list of nested entries shown inside one option row.
 */
package org.velreno.securesms.poll

data class PollDetailOptionsWrapperModel(
  val pollDetailOptionsModelList: List<PollDetailOptionsModel> = emptyList()
)

package org.velreno.securesms.poll

import java.util.UUID

/**
 * Each instance gets a fresh random UUID unless one is passed in.
 */
data class PollOptionsModel(var option: String = "", val uuid: UUID = UUID.randomUUID())

/*
 * Holds one row of the ptt table as PTTChannelTable reads it back, with the member and admin
 * strings parsed into lists or left null.
 */
package org.velreno.securesms.database.ptt

data class PTTChannelRecord(
  val channelId: String,
  val title:String,
  val key:String,
  val lastActiveTime:Long,
  val isMuted:Boolean? = false,
  val isActive:Boolean,
  val members:MutableList<String>?,
  val admins:MutableList<String>?,
  val isPinned:Boolean = false
)

/*
 * Bundles the boolean flags the chats preferences read, keeping softwareAec beside its
 * softwareAecDefault value.
 */
package org.velreno.securesms.preferences.presentation.chats

data class ChatsPreferenceEnvironment(
  val autoReplyVisible: Boolean,
  val botVisible: Boolean,
  val enterSends: Boolean,
  val systemEmoji: Boolean,
  val softwareAec: Boolean,
  val softwareAecDefault: Boolean,
  val noiseIsolation: Boolean
)

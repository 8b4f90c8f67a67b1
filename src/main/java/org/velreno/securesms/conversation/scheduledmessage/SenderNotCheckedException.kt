/*
 * Declares an exception type that carries no message or cause of its own.
 */
package org.velreno.securesms.conversation.scheduledmessage

class SenderNotCheckedException : Exception()

/*
 * Possible states of a send: idle, loading, success with a message resource, or an error with sent
 * and total counts.
 */
package org.velreno.securesms.emergency

sealed class SendState {
    object Idle : SendState()
    object Loading : SendState()
    data class Success(val messageResId: Int) : SendState()
    data class Error(val sent: Int, val total: Int) : SendState()
}

/*
 * Keeps the registration fields in one nullable State that applyState replaces as a whole and that
 * reset or onCleared drops; every getter reads through it.
 */
package org.velreno.securesms.edevlet.presentation

import androidx.lifecycle.ViewModel

class EDevletRegistrationViewModel : ViewModel() {

  private var state: State? = null

  val pbikId: String?
    get() = state?.pbikId

  val token: String?
    get() = state?.token

  /**
   * This reads 0 when no state is set, so call isActive to tell that case apart from a real id of
   * 0.
   */
  val organizationId: Int
    get() = state?.organizationId ?: 0

  val firstname: String?
    get() = state?.firstname

  val lastname: String?
    get() = state?.lastname

  fun applyState(pbikId: String?, token: String, organizationId: Int, firstname: String?, lastname: String?) {
    state = State(pbikId, token, organizationId, firstname, lastname)
  }

  fun reset() {
    state = null
  }

  fun isActive(): Boolean = state != null

  override fun onCleared() {
    super.onCleared()
    state = null
  }

  data class State(
    val pbikId: String?,
    val token: String,
    val organizationId: Int,
    val firstname: String?,
    val lastname: String?
  )
}

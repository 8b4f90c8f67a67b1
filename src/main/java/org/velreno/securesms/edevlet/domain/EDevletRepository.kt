/*
 * Fetches the user list for a token and the institution's organization id on the IO dispatcher,
 * returning a copied list, or an empty list when the response is null.
 */
package org.velreno.securesms.edevlet.domain

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.edevlet.model.ZaptiyeInstitution
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.AccountManagerFactory
import org.whispersystems.signalservice.internal.push.UserListRequestDTO
import org.whispersystems.signalservice.internal.push.UserTypeResponseDTO

class EDevletRepository(private val application: Application) {

  suspend fun getUserList(token: String, institution: ZaptiyeInstitution): List<UserTypeResponseDTO> {
    return withContext(Dispatchers.IO) {
      // A new manager is created on every call, inside the IO context, so its creation also stays
      // off the caller's thread.
      val accountManager = AccountManagerFactory.createManager(application)
      try {
        val response = accountManager.getUserList(
          UserListRequestDTO(token, institution.organizationId)
        )
        response?.let { ArrayList(it) } ?: emptyList()
      } catch (ex: Exception) {
        Log.w(TAG, "Failed to fetch user list", ex)
        // The exception is logged and then rethrown unchanged, so callers must handle it; no
        // fallback list is returned on failure.
        throw ex
      }
    }
  }

  companion object {
    private const val TAG = "EDevletRepository"
  }
}

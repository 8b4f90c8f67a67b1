/*
 * The institutions whose staff register through e-Devlet, each with the organisation id the
 * server files its accounts under, and the e-Devlet sign-in service's settings (the app's
 * resources: its authorisation and token addresses, client id and redirect address).
 */
package org.velreno.securesms.edevlet.model

import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies

enum class ZaptiyeInstitution(val id: String, val organizationId: Int) {
  ZAPTIYE("zaptiye", 1);

  companion object {
    fun fromId(id: String?): ZaptiyeInstitution? = entries.firstOrNull { it.id == id }

    fun defaultAuthUrl(): String = setting(R.string.edevlet_auth_url)

    fun clientId(): String = setting(R.string.edevlet_client_id)

    fun tokenUrl(): String = setting(R.string.edevlet_token_url)

    fun resolveRedirect(): String = setting(R.string.edevlet_redirect_uri)

    private fun setting(id: Int): String = ApplicationDependencies.getApplication().getString(id)
  }
}

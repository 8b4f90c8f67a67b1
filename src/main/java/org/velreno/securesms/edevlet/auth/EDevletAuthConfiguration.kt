/*
 * Holds the four settings the login flow needs. validate() reports the first blank setting as a
 * string resource id. fromInstitution() builds an instance from ZaptiyeInstitution.
 */
package org.velreno.securesms.edevlet.auth

import androidx.annotation.StringRes
import org.msb.vatan.R
import org.velreno.securesms.edevlet.model.ZaptiyeInstitution
import org.velreno.securesms.logging.Log

data class EDevletAuthConfiguration(
    val authUrl: String,
    val clientId: String,
    val tokenUrl: String,
    val redirectUri: String
) {
    /**
     * Returns null when every field has non-whitespace text. Otherwise it checks authUrl,
     * clientId, tokenUrl and redirectUri in that order and logs only the first blank one. All four
     * failures return the same error string resource, so the result alone doesn't show which field
     * failed.
     */
    @StringRes
    fun validate(): Int? {
        return when {
            authUrl.isBlank() -> {
                Log.w(TAG, "Validation failed: authUrl is blank")
                R.string.edevlet_login_state_error
            }
            clientId.isBlank() -> {
                Log.w(TAG, "Validation failed: clientId is blank")
                R.string.edevlet_login_state_error
            }
            tokenUrl.isBlank() -> {
                Log.w(TAG, "Validation failed: tokenUrl is blank")
                R.string.edevlet_login_state_error
            }
            redirectUri.isBlank() -> {
                Log.w(TAG, "Validation failed: redirectUri is blank")
                R.string.edevlet_login_state_error
            }
            else -> {
                Log.d(TAG, "Configuration validated successfully")
                null
            }
        }
    }

    companion object {
        private const val TAG = "EDevletAuthConfiguration"

        /**
         * Each value comes from its own ZaptiyeInstitution call and nothing is checked here, so
         * run validate() on the result before starting a login.
         */
        fun fromInstitution(): EDevletAuthConfiguration {
            return EDevletAuthConfiguration(
                authUrl = ZaptiyeInstitution.defaultAuthUrl(),
                clientId = ZaptiyeInstitution.clientId(),
                tokenUrl = ZaptiyeInstitution.tokenUrl(),
                redirectUri = ZaptiyeInstitution.resolveRedirect()
            )
        }

    }
}

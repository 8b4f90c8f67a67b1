/*
 * Wraps the account manager and preferences for the linked-devices screens, running each network
 * or preference call on the IO dispatcher. Loading the list refreshes the multi-device flag.
 * Linking sets that flag first and rolls it back through failed() on any mapped error. The
 * manual-code methods share the saved code and password preferences: removeDevice clears them,
 * createManualCode writes them, and both createManualCode and primeEncryptionCode push the
 * password into the ManualLinkDeviceManagement singleton.
 */
package org.velreno.securesms.linkdevices

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.crypto.ProfileKeyUtil
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.qr.LinkDevicesManualCode
import org.velreno.securesms.qr.ManualLinkDeviceManagement
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.whispersystems.libsignal.IdentityKeyPair
import org.whispersystems.libsignal.InvalidKeyException
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.ecc.ECPublicKey
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException
import org.whispersystems.signalservice.internal.push.DeviceLimitExceededException

/**
 * Device state for the linked-devices screens: loading and unlinking the
 * account's devices, linking a new device, and the manual-linking code flow.
 */
class LinkedDevicesRepository(context: Context = ApplicationDependencies.getApplication()) {

  /**
   * Keeps only the application context, so a repository built from an Activity does not hold that
   * Activity.
   */
  private val context: Context = context.applicationContext

  companion object {
    private const val TAG = "LinkedDevicesRepository"
  }

  /**
   * Fetches the device list and updates the multi-device flag. Returns a
   * snapshot; the device list is null if it could not be loaded.
   */
  suspend fun loadEnvironment(): DeviceListEnvironment = withContext(Dispatchers.IO) {
    val result: List<LinkedDevice>? = try {
      ApplicationDependencies.getSignalServiceAccountManager().devices.map {
        LinkedDevice(it.id, it.os, it.osVersion, it.created, it.lastSeen)
      }
    } catch (e: IOException) {
      Log.w(TAG, e)
      null
    }

    // Throws if the caller was cancelled during the network call, so a stale result never rewrites
    // the multi-device flag.
    ensureActive()
    if (result != null) {
      // Any device other than the primary (id 1) means multi-device.
      TextSecurePreferences.setMultiDevice(context, result.any { it.id != 1L })
    }

    DeviceListEnvironment(result, TextSecurePreferences.isOnlineAndLastSeenEnabled(context), 1L)
  }

  /** Unlinks the device and clears the saved manual code. True on success. */
  suspend fun removeDevice(deviceId: Long): Boolean = withContext(Dispatchers.IO) {
    try {
      ApplicationDependencies.getSignalServiceAccountManager().removeDevice(deviceId)
      // Cleared only after the server accepts the removal; on IOException both values stay.
      TextSecurePreferences.setBaykarLinkdevicesCode(context, null)
      TextSecurePreferences.setBaykarLinkdevicesPassword(context, null)
      true
    } catch (e: IOException) {
      Log.w(TAG, e)
      false
    }
  }

  /**
   * Links a new device from a scanned QR / deep-link payload: requests a
   * verification code, parses the payload, adds the device and maps failures
   * to a [LinkResult], restoring the previous multi-device flag on error.
   */
  suspend fun linkDevice(data: String): LinkResult = withContext(Dispatchers.IO) {
    // Captured before anything changes so every failure path can put the flag back.
    val existing = TextSecurePreferences.isMultiDevice(context)

    try {
      val manager = AccountManagerFactory.createManager(context)
      // Requested before the payload is parsed, so even a BAD_CODE result has already made this
      // request.
      val verificationCode = manager.newDeviceVerificationCode
      val linkPayload: LinkPayload? = parseLinkPayload(data)

      if (linkPayload == null) {
        Log.w(TAG, "UUID or Key is empty!")
        return@withContext LinkResult.BAD_CODE
      }

      // Decodes the Base64 key from offset 0; a malformed key throws InvalidKeyException and maps
      // to KEY_ERROR.
      val deviceKey: ECPublicKey = Curve.decodePoint(Base64.decode(linkPayload.publicKeyEncoded), 0)
      val identityKeyPair: IdentityKeyPair = IdentityKeyUtil.getIdentityKeyPair(context)
      val profileKey = Optional.of(ProfileKeyUtil.getProfileKey(context))

      // Set before addDevice so the flag is already true when linking succeeds; if addDevice
      // throws, the catch blocks restore the captured value.
      TextSecurePreferences.setMultiDevice(context, true)
      manager.addDevice(linkPayload.ephemeralId, deviceKey, identityKeyPair, profileKey, verificationCode)
      // Sends a null new code together with the currently saved code.
      manager.setManualCodeForLinkDevices(LinkDevicesManualCode(null, TextSecurePreferences.getBaykarLinkdevicesCode(context)))
      LinkResult.SUCCESS
    } catch (e: NotFoundException) {
      failed(e, existing, LinkResult.NO_DEVICE)
    } catch (e: DeviceLimitExceededException) {
      failed(e, existing, LinkResult.LIMIT_EXCEEDED)
    } catch (e: IOException) {
      failed(e, existing, LinkResult.NETWORK_ERROR)
    } catch (e: InvalidKeyException) {
      failed(e, existing, LinkResult.KEY_ERROR)
    }
  }

  /** Logs the failure, restores the multi-device flag and returns [result]. */
  fun failed(e: Exception, existing: Boolean, result: LinkResult): LinkResult {
    Log.w(TAG, e)
    TextSecurePreferences.setMultiDevice(context, existing)
    return result
  }

  /**
   * Generates the manual-linking code (6 digits as the code, different 6 digits
   * as the encryption password), uploads the code to the account, and persists both.
   */
  suspend fun createManualCode(): ManualCode? = withContext(Dispatchers.IO) {
    try {
      val code = Util.randomNumber(6)
      val password = Util.randomNumber(6)

      // The saved code is read here, before the new one is stored below, so the upload pairs the
      // new code with the previous one.
      AccountManagerFactory.createManager(context).setManualCodeForLinkDevices(
        LinkDevicesManualCode(code, TextSecurePreferences.getBaykarLinkdevicesCode(context))
      )

      // Persisted only after the upload succeeds; an exception earlier returns null and leaves
      // both preferences untouched.
      TextSecurePreferences.setBaykarLinkdevicesPassword(context, password)
      TextSecurePreferences.setBaykarLinkdevicesCode(context, code)

      ManualLinkDeviceManagement.getInstance().setEncryptionCode(password)
      ManualCode(code, password)
    } catch (e: Exception) {
      Log.w(TAG, e)
      null
    }
  }

  /** The persisted manual code, if one is saved. */
  suspend fun savedManualCode(): ManualCode? = withContext(Dispatchers.IO) {
    val code = TextSecurePreferences.getBaykarLinkdevicesCode(context)
    val password = TextSecurePreferences.getBaykarLinkdevicesPassword(context)
    // Returns null unless both halves are saved, so a code with no password gives null.
    if (code != null && password != null) ManualCode(code, password) else null
  }

  /** Restores the manual-linking encryption code from preferences. */
  suspend fun primeEncryptionCode() {
    withContext(Dispatchers.IO) {
      // Passes the saved password as is, which is null when none is stored or after removeDevice
      // cleared it.
      ManualLinkDeviceManagement.getInstance().setEncryptionCode(TextSecurePreferences.getBaykarLinkdevicesPassword(context))
    }
  }
}

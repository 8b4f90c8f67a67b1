/*
 * Provides the profile-editing screen with its data operations, mostly as suspending calls that
 * move work onto the IO dispatcher. These calls cover local preferences, avatar and thumbnail
 * files, bitmap decoding, compression, sharing, and backend requests. Loading starts from stored
 * preferences and files. The about text can be refreshed from the server and mapped through the
 * status color table. saveProfile writes the thumbnail, avatar transfer, local avatar and about,
 * and schedules the multi-device key update only after every step has succeeded.
 * The only shared state is the application context and the preferences and databases it reaches.
 */
package org.velreno.securesms.profiles.create

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.attachments.ProfileAvatarTransfer
import org.velreno.securesms.crypto.ProfileKeyUtil
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.StatusColorDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.MultiDeviceProfileKeyUpdateJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.profiles.AvatarHelper
import org.velreno.securesms.profiles.ProfileMediaConstraints
import org.velreno.securesms.profiles.ThumbnailHelper
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.BitmapDecodingException
import org.velreno.securesms.util.ImageCompressionUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.ThumbnailManager
import org.velreno.securesms.util.Util
import org.velreno.securesms.util.getResources
import org.whispersystems.signalservice.internal.push.NumbersList
import org.whispersystems.signalservice.internal.push.http.ProfileAboutDTO
import org.whispersystems.signalservice.internal.push.http.StatusColorDTO
import org.whispersystems.signalservice.internal.util.JsonUtil

/**
 * Data layer for profile creation. Wraps the suspending IO calls (preferences,
 * avatar files, Glide bitmap decode, share export, compression, backend about fetch,
 * status-color refresh, and the full save flow) on the IO dispatcher.
 */
class CreateProfileRepository(context: Context = ApplicationDependencies.getApplication()) {

  /**
   * Keeps the application context rather than the one passed in, so the repository never holds an
   * Activity or other short-lived context.
   */
  private val context: Context = context.applicationContext

  /**
   * Not suspending, and it only reads a preference flag. saveProfile checks the same flag before
   * pushing the about text.
   */
  fun isAboutActive(): Boolean = TextSecurePreferences.isAboutActive(context)

  /** The localized empty about option. */
  fun emptyAboutOption(): String = getResources(context).getString(R.string.arrays__about_option_zero)

  /** The built-in localized about/status options. */
  fun builtInAboutOptions(): List<String> =
    getResources(context).getStringArray(R.array.create_profile_status_spinner).toList()

  /**
   * When the stored name is empty or contains the "No Stored" marker, a name is built from the
   * local first and last name joined by one space. That name is saved first, and the stored value
   * is then returned.
   */
  suspend fun loadProfileName(): String = withContext(Dispatchers.IO) {
    if (TextSecurePreferences.getProfileName(context).isNullOrEmpty() || TextSecurePreferences.getProfileName(context).contains("No Stored")) {
      // Setting a displayName
      TextSecurePreferences.setProfileName(context, TextSecurePreferences.getLocalName(context) + " " + TextSecurePreferences.getLocalLastname(context))
    }
    // Reads the preference again, so the result is the same value that was just written.
    TextSecurePreferences.getProfileName(context)
  }

  /**
   * Returns the initial about/status line shown in the view: the stored about, or the
   * stored status-color text when no about is set (falling back to the localized empty
   * option).
   */
  suspend fun loadInitialAbout(): String = withContext(Dispatchers.IO) {
    // A null or empty about falls through to noStatusText, which itself falls back to the
    // localized empty option.
    val about = TextSecurePreferences.getProfileAbout(context)
    if (about.isNullOrEmpty()) {
      // assign the "No Status Text" from the status color table value
      noStatusText()
    } else {
      about
    }
  }

  /** Loads the locally stored avatar bytes, or null when there is no avatar file. */
  suspend fun loadStoredAvatar(): ByteArray? = withContext(Dispatchers.IO) {
    // The avatar file is keyed by the local number stored in preferences, serialized into an
    // Address.
    val localAddress = Address.fromSerialized(TextSecurePreferences.getLocalNumber(context))

    // The file is read only when it exists and has a nonzero length, so an empty placeholder file
    // gives null rather than an empty array.
    if (AvatarHelper.getAvatarFile(context, localAddress).exists() && AvatarHelper.getAvatarFile(context, localAddress).length() > 0) {
      try {
        // An IOException while reading is logged and turned into null, which callers treat the
        // same as having no avatar.
        Util.readFully(AvatarHelper.getInputStreamFor(context, localAddress))
      } catch (e: IOException) {
        Log.w(TAG, e)
        null
      }
    } else {
      null
    }
  }

  /**
   * Decodes avatar bytes into a bitmap that fits inside
   * [ProfileMediaConstraints.getImageMaxWidth] on both sides.
   */
  suspend fun decodeAvatar(bytes: ByteArray): Bitmap? = withContext(Dispatchers.IO) {
    // With CENTER_INSIDE and an override of max by max, the aspect ratio is kept. If max were 640,
    // a 1280x960 image would decode to 640x480.
    val max = ProfileMediaConstraints().imageMaxWidth
    try {
      // Both caches are skipped, so each call decodes exactly the bytes given. submit().get()
      // blocks, which is why it runs on the IO dispatcher.
      GlideApp.with(context)
        .asBitmap()
        .load(bytes)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .downsample(DownsampleStrategy.CENTER_INSIDE)
        .override(max, max)
        .submit()
        .get()
    } catch (e: Exception) {
      // Any decode failure, including an interrupted or failed Glide request, yields null instead
      // of throwing.
      Log.w(TAG, "Unable to decode avatar", e)
      null
    }
  }

  /**
   * Exports the avatar to the external cache for sharing and returns a FileProvider URI.
   */
  @SuppressLint("SetWorldReadable")
  suspend fun exportForShare(): Uri? = withContext(Dispatchers.IO) {
    try {
      val localAddress = Address.fromSerialized(TextSecurePreferences.getLocalNumber(context))
      // Any exception from here on, for example a missing or undecodable avatar file, is caught
      // below and turns into a null URI.
      val avatar = BitmapFactory.decodeFile(AvatarHelper.getAvatarFile(context, localAddress).path)
      // The export always overwrites the same avatar.png in the external cache directory.
      val f = File(context.getExternalCacheDir(), File.separator + "avatar.png")
      FileOutputStream(f).use { fout ->
        // PNG is lossless, so Android ignores the quality argument of 100.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, fout)
        fout.flush()
        fout.close()
      }
      // Makes the file readable by everyone, not only the owner, before a content URI is handed
      // out.
      f.setReadable(true, false)
      FileProvider.getUriForFile(context, "org.msb.vatan.fileprovider", f)
    } catch (e: Exception) {
      Log.w(TAG, "Unable to share avatar, or avatar removed. share action cancelled")
      null
    }
  }

  /**
   * Queries the default about/status string from the status color table, falling back to
   * the localized empty option when none is stored.
   */
  fun noStatusText(): String {
    // Runs on the caller's thread. The suspending callers invoke it inside their IO blocks.
    val about = DatabaseFactory.getStatusColorDatabase(context).defaultLocalizedText

    // assign the "No Status Text" from the status color table value
    return if (about == null) {
      emptyAboutOption()
    } else {
      about
    }
  }

  /**
   * Fetches the current about from the backend, stores it locally, and returns the
   * localized about text (or the "No Status Text" fallback when none is set).
   */
  suspend fun fetchOwnAbout(): String = withContext(Dispatchers.IO) {
    // The account is looked up by the local recipient's serialized address, sent as a one-element
    // number list.
    val socket = AccountManagerFactory.createManager(context)
    val recipient = listOf(Recipient.self().address.serialize())
    // Starts empty, so an empty list takes the else branch and clears the stored about.
    var selfAbout: String? = ""
    try {
      val accountInfoList = socket.getAccountInfoList(NumbersList(recipient)).accountInfoList
      if (accountInfoList != null && accountInfoList.isNotEmpty()) {
        // Only the first entry is used, since the request names a single number.
        selfAbout = accountInfoList[0].about
      }
    } catch (ioe: IOException) {
      Log.e(TAG, ioe)
      val storedAbout = TextSecurePreferences.getProfileAbout(context)
      return@withContext if (storedAbout.isNullOrEmpty()) noStatusText() else storedAbout
    }

    if (!selfAbout.isNullOrEmpty()) {
      // The server value is mapped to localized text, and that mapped value is stored even when it
      // is null.
      val aboutFinal = DatabaseFactory.getStatusColorDatabase(context).getLocalizedTextForAbout(selfAbout)
      TextSecurePreferences.setProfileAbout(context, aboutFinal)

      if (aboutFinal == null) {
        noStatusText()
      } else {
        aboutFinal
      }
    } else {
      // Clears the local about so a later loadInitialAbout also shows the fallback text.
      TextSecurePreferences.setProfileAbout(context, null);
      noStatusText()
    }
  }

  /**
   * Fetches the latest status-color (about) list from the backend and persists it.
   * Returns the localized status list on success, or null when the fetch fails.
   */
  suspend fun refreshStatusList(): StatusList? = withContext(Dispatchers.IO) {
    try {
      val statusColors: List<StatusColorDTO?> =
        ApplicationDependencies.getSignalServiceAccountManager().statusColor
      val statusColorDatabase: StatusColorDatabase = DatabaseFactory.getStatusColorDatabase(context)
      // The fetched list is saved before it is read back, so the returned texts and default
      // reflect the fresh data.
      statusColorDatabase.saveAll(statusColors.filterNotNull())
      StatusList(
        statusColorDatabase.getAllLocalizedTexts(),
        statusColorDatabase.defaultLocalizedText
      )
    } catch (ex: IOException) {
      // Only IOException is caught, and other exceptions propagate to the caller.
      Log.w(TAG, "statusColor fetch failed: $ex")
      null
    }
  }

  /** Compresses a cropped avatar URI into the upload byte array (IO). */
  suspend fun compressCroppedAvatar(uri: Uri): ByteArray? = withContext(Dispatchers.IO) {
    try {
      val constraints = ProfileMediaConstraints()
      // Always encodes as JPEG, bounded by the constraints' maximum width and quality setting.
      val result = ImageCompressionUtil.compress(
        context, "image/jpeg", uri, constraints.getImageMaxWidth(),
        constraints.getImageCompressionQualitySetting()
      )
      result.getData()
    } catch (e: BitmapDecodingException) {
      Log.w(TAG, e)
      null
    }
  }

  /**
   * Saves the profile: writes or removes the local thumbnail, uploads or removes the
   * avatar, stores the avatar locally, pushes the profile about if enabled, and schedules
   * the multi-device profile-key update. Returns false when an upload fails.
   */
  suspend fun saveProfile(avatarBytes: ByteArray?, about: AboutToSave): Boolean = withContext(Dispatchers.IO + NonCancellable) {
    // NonCancellable lets a save that has started finish even if the caller's scope is cancelled.
    // Null or empty bytes both mean the avatar is being removed.
    val isRemoving = avatarBytes == null || avatarBytes.isEmpty()
    ProfileKeyUtil.getProfileKey(context)
    val aboutText = about.wire
    // The about wire value is wrapped in a DTO and serialized to JSON before any network call.
    val aboutTextEncoded = JsonUtil.toJson(ProfileAboutDTO(aboutText))

    val thumb = try {
      val socket = ApplicationDependencies.getSignalServiceAccountManager()
      val localAddress = Address.fromSerialized(TextSecurePreferences.getLocalNumber(context))
      var thumbnailData: ByteArray? = null

      if (!isRemoving) {
        thumbnailData = ThumbnailManager.createProfileThumbnailTypeOfByteArray(ByteArrayInputStream(avatarBytes!!))
      } else {
        // That's the case that the profile avatar has been removed.
        // Delete Thumbnail Image
        val helperT = ThumbnailHelper()
        helperT.setThumbnail(context, localAddress, null)
        TextSecurePreferences.setProfileThumbnailIdPref(context, SecureRandom().nextInt())
      }

      if (isRemoving) {
        ProfileAvatarTransfer.remove()
      } else {
        // The upload sends the full avatar bytes along with the decoded thumbnail data produced
        // above.
        ProfileAvatarTransfer.upload(avatarBytes!!, ThumbnailManager.decodeThumbnailBase64(thumbnailData))
        val helper = ThumbnailHelper()
        // The old thumbnail is deleted before the new one is written, so a failed thumbnail
        // creation leaves no stale image behind.
        helper.delete(context, localAddress)

        if (thumbnailData != null) {
          helper.setThumbnail(context, localAddress, thumbnailData)
        }
        // A fresh random id is stored on both branches, so anything keyed on this id sees that the
        // thumbnail changed.
        TextSecurePreferences.setProfileThumbnailIdPref(context, SecureRandom().nextInt())
      }
      // Receives the same bytes, or null or empty when removing, after the transfer has succeeded.
      AvatarHelper.setAvatar(context, localAddress, avatarBytes)
      TextSecurePreferences.setProfileAvatarId(context, SecureRandom().nextInt())

      if (TextSecurePreferences.isAboutActive(context)) {
        // The about is pushed and stored locally only when the about feature is active.
        socket.setProfileAbout(aboutTextEncoded)
        TextSecurePreferences.setProfileAbout(context, about.stored)
      }
      true
    } catch (e: IOException) {
      Log.w(TAG, e)
      // An IOException at any step returns false before the multi-device job is queued, so other
      // devices are notified only after a fully successful save.
      return@withContext false
    }

    // The job is told whether the avatar was removed.
    ApplicationDependencies.getJobManager().add(MultiDeviceProfileKeyUpdateJob(isRemoving))
    thumb
  }

  companion object {
    private const val TAG = "CreateProfileRepository"
  }
}

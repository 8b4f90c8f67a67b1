/*
 * Backs the main screen: it exposes LiveData for call status, socket state, search bar, navigation
 * and badge counts, and keeps account data in preferences in step with the server. Creating it
 * queues a SetMessageReceiveTimestampJob, records whether the account has more than one device,
 * and fetches the last login time once. Each onResume refreshes the socket flag, copies account
 * info into preferences, uploads device info if it changed, and refreshes the badges, in that
 * order, because every suspend step finishes before the next one starts. The isAdmin and
 * isSignatureVerified fields start from preferences and are written back when the server reports
 * new values.
 */
package org.velreno.securesms.v2.scenes.main.presentation

import android.app.Application
import android.content.ContentResolver
import android.database.Cursor
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.ActiveCallInfo
import org.velreno.securesms.ReturnToCallManager
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.SetMessageReceiveTimestampJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.util.AvatarUploadManager
import org.velreno.securesms.util.FileUtils
import org.velreno.securesms.util.SignatureUtil
import org.velreno.securesms.util.StorageUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.BaseViewModel
import org.whispersystems.signalservice.api.SignalServiceAccountManager
import org.whispersystems.signalservice.internal.push.UpdateDeviceInfo
import java.io.IOException

class MainActivityViewModel(application: Application) : BaseViewModel(application) {

    var isNavigatingBySearchBarCount = false
    val activeCallInfo: LiveData<ActiveCallInfo> = ReturnToCallManager.getAnyActiveCall()
    val activeCallTime: LiveData<String?> = ReturnToCallManager.getCallTime()
    /**
     * Starts as false. Only socketConnectionEvent changes it, after its 500 ms delay.
     */
    private val _isSocketConnected = MutableLiveData(false)
    val isSocketConnected: LiveData<Boolean> = _isSocketConnected
    private val _scrollToTop = MutableLiveData(false)
    val scrollToTop: LiveData<Boolean> = _scrollToTop
    private val _bottomNavigationMenuVisibility = MutableLiveData<Int?>()
    val bottomNavigationMenuVisibility: LiveData<Int?> = _bottomNavigationMenuVisibility
    var showKeyboardToggle = false

    val presenceChangeObserver: MutableLiveData<Cursor> = MutableLiveData<Cursor>()

    val showSearchBar: MutableLiveData<Boolean> = MutableLiveData(false)
    val fastCloseSearchBar: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val searchBarText: MutableLiveData<String> = MutableLiveData<String>()
    val closeKeyboard: MutableLiveData<Boolean> = MutableLiveData()


    /**
     * Read from preferences when the view model is built. setAccountInfo changes it and saves it
     * only when the server value differs.
     */
    var isAdmin = TextSecurePreferences.isAdmin(application)

    /**
     * Built on first use. In this class every use sits inside a withContext(Dispatchers.IO) block,
     * so creation and network calls stay off the main thread.
     */
    val accountManager: SignalServiceAccountManager by lazy {
        AccountManagerFactory.createManager(getApplication<Application>())
    }

    /**
     * Once this is true, setAccountInfo stops verifying the signature for as long as the stored
     * flag stays true.
     */
    var isSignatureVerified = TextSecurePreferences.isSignatureVerified(application)

    val disableActionMode: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * All three badges start at 0. Only the calls and pending system message badges are set here.
     */
    val conversationsBadgeNumber: MutableLiveData<Int> = MutableLiveData(0)
    val callsBadgeNumber: MutableLiveData<Int> = MutableLiveData(0)
    val pendingSystemMessagesBadgeNumber: MutableLiveData<Int> = MutableLiveData(0)

    /**
     * Runs once for each view model instance. The device list and last login fetches run one after
     * the other, after the job is queued.
     */
    init {
        launch {
            ApplicationDependencies.getJobManager().add(SetMessageReceiveTimestampJob())

            getDeviceList()
            fetchLastLoginAtIfNeeded()
        }
    }

    fun onResume() {
        launch {
            refreshMainToolbarTitle()
            setAccountInfo()
            val deviceInfo = setDeviceInfo()
            // Device info is saved only when setDeviceInfo uploaded it and returned a non-empty
            // string. The next resume then finds a match in setDeviceInfo and skips the upload.
            // After a failure the preference stays unchanged, so the upload is tried again.
            if (deviceInfo.second && deviceInfo.first != null && TextUtils.isEmpty(
                    deviceInfo.first.toString()
                )
                    .not()
            ) {
                TextSecurePreferences.setDeviceInfo(
                    getApplication<Application>(),
                    deviceInfo.first.toString()
                )
            }
            setBadgeNumbers()
        }
    }

    /**
     * Reads the receiver's connection flag on the calling thread and passes it on with the same
     * delay as external events.
     */
    fun refreshMainToolbarTitle() {
        val isConnected: Boolean =
            ApplicationDependencies.getSignalServiceMessageReceiver().isConnectedToServer
        socketConnectionEvent(isConnected)
    }

    fun socketConnectionEvent(isConnected: Boolean) {
        // The value is published 500 ms later on the main looper. Calls are not merged, so several
        // quick calls each produce their own update.
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            launch {
                _isSocketConnected.value = isConnected
            }
        }, 500)

    }

    /**
     * Multi-device is set to true only when the server lists more than one device. A null list or
     * a single device gives false. An IOException leaves the stored flag as it was.
     */
    suspend fun getDeviceList() {
        withContext(Dispatchers.IO) {
            try {
                val deviceList = accountManager.devices
                TextSecurePreferences.setMultiDevice(
                    getApplication<Application>(),
                    deviceList != null && deviceList.size > 1
                )
            } catch (exception: IOException) {
                Log.w(TAG, "getAccountInfo() failed")
            }
        }
    }

    /**
     * A stored value of 0 means not fetched yet, so the server is asked only then. A null response
     * or any exception leaves it at 0, and the fetch runs again when another instance is created.
     */
    suspend fun fetchLastLoginAtIfNeeded() {
        withContext(Dispatchers.IO) {
            try {
                val lastLoginAt = TextSecurePreferences.getLastLoginAt(getApplication<Application>())
                if (lastLoginAt == 0.toLong()) {
                    val response = accountManager.lastLoginAt
                    if (response != null) {
                        TextSecurePreferences.setLastLoginAt(
                            getApplication<Application>(),
                            response.getLastLoginAt()
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "getLastLoginAt() failed")
            }
        }
    }

    /**
     * Returns the info with true only after the upload call returns. When nothing changed, or any
     * step throws, it returns null with false.
     */
    suspend fun setDeviceInfo(): Pair<UpdateDeviceInfo?, Boolean> = withContext(
        Dispatchers.IO) {
        try {
            // The third field joins manufacturer, model and product with spaces. The fourth field
            // is the release, then incremental and display in parentheses, for example "13 (X,
            // Y)".
            val deviceInfo = UpdateDeviceInfo(
                1,
                "Android",
                Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT,
                Build.VERSION.RELEASE + " (" + Build.VERSION.INCREMENTAL + ", " + Build.DISPLAY + ")",
                "2.1.0.38"
            )

            val deviceInfoPreference = TextSecurePreferences.getDeviceInfo(getApplication<Application>())

            // Change is found by comparing toString() with the stored string. An OS update changes
            // the fourth field, so the strings differ, the version update download directory is
            // cleared, and the new info is uploaded. If deletion fails, the whole call returns
            // false.
            if (TextUtils.isEmpty(deviceInfo.toString())
                    .not() && (TextUtils.isEmpty(deviceInfoPreference) || deviceInfoPreference != deviceInfo.toString())
            ) {
                FileUtils.deleteDirectoryContents(
                    StorageUtil.getVersionUpdateDownloadDirectory(
                        getApplication<Application>()
                    )
                )
                accountManager.setDeviceInfo(deviceInfo)
                Log.w(TAG, "setDeviceInfo() success")
                return@withContext Pair(deviceInfo, true)
            } else {
                Log.w(TAG, "DeviceInfo is already set")
                return@withContext Pair(null, false)
            }
        } catch (e: java.lang.Exception) {
            Log.w(TAG, "setDeviceInfo() failed")
            return@withContext Pair(null, false)
        }
    }

    /**
     * A null account info changes nothing. Only an IOException is caught, so other exceptions go
     * up to the caller.
     */
    suspend fun setAccountInfo() {
        withContext(Dispatchers.IO) {
            try {
                val accountInfo = accountManager.accountInfo
                accountInfo?.let {
                    // Verification runs only until it succeeds once. A non-empty server signature
                    // is stored whatever the result.
                    if (!isSignatureVerified) {
                        val localPublicKey = SignatureUtil.getSignPublicKey(getApplication<Application>())
                        isSignatureVerified = SignatureUtil.isVerified(it, localPublicKey)
                        if (TextUtils.isEmpty(it.signature).not()) {
                            TextSecurePreferences.setSignature(getApplication<Application>(), it.signature)
                        }
                        TextSecurePreferences.setSignatureVerified(getApplication<Application>(), isSignatureVerified)
                    }
                    // Memory and preferences are written only when the server value differs from
                    // the cached flag.
                    if (accountInfo.isAdmin != isAdmin) {
                        isAdmin = accountInfo.isAdmin
                        TextSecurePreferences.setIsAdmin(getApplication<Application>(), isAdmin)
                    }
                    // Empty server fields never overwrite values already stored for number, name,
                    // last name or signature.
                    if (TextUtils.isEmpty(accountInfo.number).not()) {
                        TextSecurePreferences.setLocalNumber(getApplication<Application>(), accountInfo.number)
                    }
                    if (TextUtils.isEmpty(accountInfo.name).not()) {
                        TextSecurePreferences.setLocalName(getApplication<Application>(), accountInfo.name)
                    }
                    if (TextUtils.isEmpty(accountInfo.lastname).not()) {
                        TextSecurePreferences.setLocalLastname(getApplication<Application>(), accountInfo.lastname)
                    }
                    if (TextUtils.isEmpty(accountInfo.signature).not()) {
                        TextSecurePreferences.setSignature(getApplication<Application>(), accountInfo.signature)
                    }
                }
            } catch (ioException: IOException) {
                Log.w(TAG, "getAccountInfo() failed")
            }
        }
    }

    /**
     * Sets LiveData values directly, so it must be called on the main thread.
     */
    fun setBadgeNumbers() {
        // The calls badge shows the stored dismissed call count.
        callsBadgeNumber.value = TextSecurePreferences.getDismissCallCount(
            getApplication<Application>()
        )
        refreshPendingSystemMessagesBadge()
    }

    fun setScrollToTop(scrollToTop: Boolean?) {
        _scrollToTop.value = scrollToTop
    }

    /**
     * A null is ignored, so the last visibility stays in place.
     */
    fun setBottomNavigationMenuVisibility(visibility: Int?) {
        visibility?.let {
            _bottomNavigationMenuVisibility.value = it
        }
    }

    fun uploadUnencryptedAvatar(context: MainActivity, contentResolver: ContentResolver) {
        // Runs on Dispatchers.IO inside viewModelScope, so the work is cancelled when the view
        // model is cleared. The activity reference is held until it finishes.
        viewModelScope.launch(Dispatchers.IO) {
            val avatarUploadManager = AvatarUploadManager(context, contentResolver)
            avatarUploadManager.uploadUnencryptedAvatar()
        }
    }

    fun refreshPendingSystemMessagesBadge() {
        val ctx = ApplicationDependencies.getApplication()
        val isPendingSystemMessagesEnabled =
            TextSecurePreferences.isPendingSystemMessagesEnabled(ctx)
        // While the feature is off the badge shows 0, whatever count is stored.
        val pendingSystemMessagesCount =
            if (isPendingSystemMessagesEnabled) TextSecurePreferences.getPendingSystemMessagesCount(
                ctx
            ) else 0

        pendingSystemMessagesBadgeNumber.value = pendingSystemMessagesCount
    }

    companion object {
        private const val TAG = "MainActivityViewModel"
    }
}

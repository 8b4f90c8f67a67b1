/*
 * Backs an emergency screen: it keeps a list of emergency contacts in step with the server and a
 * local preferences cache, sends each contact an emergency text and, when a location is found, a
 * location message, and holds the flash, strobe and alarm switch states. Contacts reach _contacts
 * from the cache and then the server in loadContactsFromServer. setContacts and removeContact
 * change that list at once and then push it through saveContactsToServer. Both send methods read
 * the list, build one shared message from the user's own identity and location, and report
 * progress through sendState. Failures go to error as EmergencyError values until clearError
 * resets them.
 */
package org.velreno.securesms.emergency

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.components.location.Place
import org.velreno.securesms.contactshare.Contact
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.model.Mention
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.linkPreview.LinkPreview
import org.velreno.securesms.maps.AddressData
import org.velreno.securesms.mgrs.geom.Angle
import org.velreno.securesms.mgrs.geom.coords.MGRSCoord
import org.velreno.securesms.mms.OutgoingEmergencyMediaMessage
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.mms.SlideDeck
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.sms.OutgoingEmergencyContactMessage
import org.velreno.securesms.sms.OutgoingEmergencyMessage
import org.velreno.securesms.sms.OutgoingTextMessage
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.logging.Log
import org.whispersystems.signalservice.api.push.exceptions.IncorrectParameterException
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException
import org.whispersystems.signalservice.internal.push.LdapAccountInfo
import kotlin.math.abs

/**
 * Members that assign through .value (clearError, setContacts, removeContact, the toggles and
 * syncFromService) must run on the main thread, as LiveData requires; the coroutine bodies use
 * postValue instead.
 */
class EmergencyHelpViewModel : ViewModel() {

    companion object {
        private val TAG = EmergencyHelpViewModel::class.java.simpleName
    }
    private val _isFlashOn   = MutableLiveData(false)
    private val _isStrobeOn  = MutableLiveData(false)
    private val _isAlarmOn   = MutableLiveData(false)
    /**
     * Starts empty rather than null, so readers get an empty list until a load or edit fills it.
     */
    private val _contacts    = MutableLiveData<List<EmergencyContact>>(emptyList())
    private val _error       = MutableLiveData<EmergencyError?>(null)
    /**
     * Moves from Idle to Loading, then to Success or Error, when a send runs; clearSendState puts
     * it back to Idle.
     */
    private val _sendState   = MutableLiveData<SendState>(SendState.Idle)


    val isFlashOn:   LiveData<Boolean>          = _isFlashOn
    val isStrobeOn:  LiveData<Boolean>          = _isStrobeOn
    val isAlarmOn:   LiveData<Boolean>          = _isAlarmOn
    val contacts:    LiveData<List<EmergencyContact>> = _contacts
    val error:       LiveData<EmergencyError?>  = _error
    val sendState:   LiveData<SendState>        = _sendState

    fun loadContactsFromServer() {
        val context = ApplicationDependencies.getApplication()

        viewModelScope.launch(Dispatchers.IO) {
            // The cache is read on the IO dispatcher before any network call, so the screen can
            // show contacts even when the fetch fails.
            val cachedAddresses = TextSecurePreferences.getEmergencyContacts(context)

            // With an empty cache nothing is posted here, and the list keeps whatever value it
            // already had.
            if (cachedAddresses.isNotEmpty()) {
                // Show cached contacts before fetching from the server.
                val cached = cachedAddresses.map { address ->
                    val recipient = Recipient.from(
                        context,
                        Address.fromExternal(context, address),
                        false
                    )
                    EmergencyContact(address = address, name = recipient.toShortString())
                }
                _contacts.postValue(cached)
            }

            try {
                Log.d(TAG, "Fetching emergency users from server")
                // A null server reply becomes an empty list, which is then cached and posted, so
                // it replaces any cached contacts already shown.
                val response = ApplicationDependencies.getSignalServiceAccountManager()
                    .getEmergencyUsers() ?: emptyList()
                Log.d(TAG, "Emergency users fetched successfully")

                // Cache the fresh list and update the UI.
                TextSecurePreferences.setEmergencyContacts(context, response)

                val fresh = response.map { address ->
                    val recipient = Recipient.from(
                        context,
                        Address.fromExternal(context, address),
                        false
                    )

                    EmergencyContact(address = address, name = recipient.toShortString())
                }
                _contacts.postValue(fresh)
            } catch (e: PushNetworkException) {
                Log.w(TAG, "Failed to fetch emergency users (network, cacheEmpty=${cachedAddresses.isEmpty()}): ${e.message}")
                _error.postValue(
                    if (cachedAddresses.isEmpty()) EmergencyError.FETCH_NETWORK_NO_CACHE
                    else EmergencyError.FETCH_NETWORK_CACHED
                )
            } catch (e: Exception) {
                Log.w(TAG, "Failed to fetch emergency users (server, cacheEmpty=${cachedAddresses.isEmpty()}): ${e.message}")
                _error.postValue(
                    if (cachedAddresses.isEmpty()) EmergencyError.FETCH_SERVER_NO_CACHE
                    else EmergencyError.FETCH_SERVER_CACHED
                )
            }
        }
    }

    /**
     * Saves the current contact list to the server and updates the local cache.
     * [newlyAdded] — addresses that are sent an emergency-contact message.
     */
    fun saveContactsToServer(newlyAdded: List<String> = emptyList()) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val context = ApplicationDependencies.getApplication()
                // Reads the latest list set on the main thread. setContacts and removeContact
                // assign it before launching this coroutine, so the new list is what gets saved.
                val addresses = (_contacts.value ?: emptyList()).map { it.address }
                Log.d(TAG, "Saving emergency contacts to server")
                ApplicationDependencies.getSignalServiceAccountManager()
                    .setEmergencyUsers(EmergencyContactRequestDTO(addresses))
                // The local cache is updated only after the server accepts the list, so a rejected
                // save leaves the old cache in place.
                TextSecurePreferences.setEmergencyContacts(context, addresses)
                Log.d(TAG, "Emergency contacts saved successfully")

                // Notifications go out only after a successful save. If one send throws, the rest
                // of the loop is skipped and the general catch posts NETWORK_ERROR.
                for (address in newlyAdded) {
                    val recipient = Recipient.from(context, Address.fromExternal(context, address), false)
                    // The body is empty; OutgoingEmergencyContactMessage marks the message type.
                    val body = OutgoingTextMessage(recipient, "", 0L, -1, false, false)
                    MessageSender.send(
                        context,
                        OutgoingEmergencyContactMessage(body),
                        System.currentTimeMillis(), -1L, null,
                        DateUtils.getServerTimestamp(context)
                    )
                }
            } catch (e: IncorrectParameterException) {
                Log.w(TAG, "setEmergencyUsers 400: maximum contact limit exceeded")
                _error.postValue(EmergencyError.LIMIT_EXCEEDED)
            } catch (e: NotFoundException) {
                Log.w(TAG, "setEmergencyUsers 404: one or more users not found")
                _error.postValue(EmergencyError.USER_NOT_FOUND)
            } catch (e: Exception) {
                Log.w(TAG, "setEmergencyUsers failed: ${e.message}")
                _error.postValue(EmergencyError.NETWORK_ERROR)
            }
        }
    }

    fun clearError() {
        _error.value = null
    }

    fun setContacts(newContacts: List<EmergencyContact>) {
        // If the old list holds an address twice, associateBy keeps the last entry for it.
        val oldByAddress = (_contacts.value ?: emptyList()).associateBy { it.address }
        // Example: old list [A, B] and new list [B, C] give newlyAdded [C]. B keeps its stored
        // fields with the new name, and A is dropped without any message.
        val newlyAdded = newContacts.filter { it.address !in oldByAddress }.map { it.address }
        // Existing contacts keep their stored data and only take the new name.
        _contacts.value = newContacts.map { contact ->
            oldByAddress[contact.address]?.copy(name = contact.name) ?: contact
        }
        saveContactsToServer(newlyAdded)
    }

    fun removeContact(address: String) {
        // Removes every entry with this address. No message is sent to the removed contact.
        _contacts.value = (_contacts.value ?: emptyList()).filter { it.address != address }
        saveContactsToServer()
    }

    fun sendIAmSafeMessage() {
        sendEmergencyMessageWithHeader(
            headerResId = R.string.emergency_safe_message_header,
            successResId = R.string.emergency_safe_dialog_message
        )
    }

    fun sendEmergencyMessage() {
        sendEmergencyMessageWithHeader(
            headerResId = R.string.emergency_alert_message_header,
            successResId = R.string.emergency_report_dialog_message
        )
    }

    fun clearSendState() {
        // Uses postValue, so it can be called from any thread.
        _sendState.postValue(SendState.Idle)
    }

    /**
     * Sends an emergency location message to all configured contacts.
     * For each contact, sends:
     *  1. A fixed-format text message with coordinates
     *  2. When a location is available, an OutgoingMediaMessage with a Place object
     *
     * @param headerResId string resource for the message header (safe or alert variant)
     * @param successResId string resource for the success dialog text
     */
    fun sendEmergencyMessageWithHeader(headerResId: Int, successResId: Int) {
        val context = ApplicationDependencies.getApplication()
        // A snapshot is taken before the coroutine starts, so later edits to the list do not
        // change who receives this send.
        val contactList = _contacts.value ?: emptyList()

        // With no contacts, sendState stays as it was and only the error is posted.
        if (contactList.isEmpty()) {
            _error.postValue(EmergencyError.NO_CONTACTS)
            return
        }

        _sendState.postValue(SendState.Loading)

        viewModelScope.launch(Dispatchers.IO) {
            // --- Resolve sender identity ---
            val selfRecipient = Recipient.self()
            // Falls back to the user's own serialized address when no local number is stored.
            val localNumber = TextSecurePreferences.getLocalNumber(context)
                ?: selfRecipient.address.serialize()

            // A blank or unreadable info string gives null, so the code below falls back to the
            // recipient's short name.
            val ldapInfo = try {
                selfRecipient.userLdapInfo?.takeIf { it.isNotEmpty() }
                    ?.let { LdapAccountInfo.deserialize(it) }
            } catch (_: Exception) { null }

            // Example: name present and lastname null gives the name alone after trim. If both are
            // null, the empty result falls back to toShortString.
            val displayName = ldapInfo?.let {
                "${it.name ?: ""} ${it.lastname ?: ""}".trim().ifEmpty {
                    selfRecipient.toShortString()
                }
            } ?: selfRecipient.toShortString()

            // An empty department leaves its line out of the message.
            val department = ldapInfo?.department ?: ""

            // --- Fetch location and compute coordinate strings ---
            val location = try {
                val locationProvider = EmergencyLocationProvider(
                    context,
                    LocationServices.getFusedLocationProviderClient(context)
                )
                locationProvider.getBestEffortLocation()
            } catch (e: Exception) {
                Log.w(TAG, "Failed to get emergency location: ${e.message}")
                null
            }

            // If conversion throws, the MGRS field also shows a dash, even when a location exists.
            val mgrsString = try {
                if (location != null) {
                    MGRSCoord.fromLatLon(
                        Angle.fromDegrees(location.latitude),
                        Angle.fromDegrees(location.longitude)
                    ).toString()
                } else {
                    "—"
                }
            } catch (e: Exception) { "—" }

            // Example: latitude -33.86789 and longitude 151.2093 give "33.8679 S, 151.2093 E".
            // Kotlin's String.format uses the default locale, so the decimal separator follows the
            // device settings.
            val geoString = if (location != null) {
                val latStr = "%.4f".format(abs(location.latitude))
                val lonStr = "%.4f".format(abs(location.longitude))
                val latDir = if (location.latitude >= 0) "N" else "S"
                val lonDir = if (location.longitude >= 0) "E" else "W"
                "$latStr $latDir, $lonStr $lonDir"
            } else {
                "—"
            }

            // --- Build the fixed text message ---
            val headerText      = context.getString(headerResId)
            val coordsLabel     = context.getString(R.string.emergency_safe_message_coordinates_label)
            val mgrsLabel       = context.getString(R.string.emergency_safe_message_mgrs)
            val geoLabel        = context.getString(R.string.emergency_safe_message_geo)

            // The lines are header, number, name, optional department, coordinates label, MGRS
            // line and geo line, with no newline after the last one.
            val messageText = buildString {
                append(headerText).append('\n')
                append(localNumber).append('\n')
                append(displayName).append('\n')
                if (department.isNotEmpty()) append(department).append('\n')
                append(coordsLabel).append('\n')
                append("$mgrsLabel $mgrsString").append('\n')
                append("$geoLabel $geoString")
            }

            // One server timestamp is taken for the whole batch and shared by every message sent
            // in this run.
            val serverTimestamp = DateUtils.getServerTimestamp(context)
            var sentCount = 0
            val totalCount = contactList.size

            // Each contact has its own try, so one failure is logged and the loop moves on to the
            // next contact.
            for (contact in contactList) {
                try {
                    val contactRecipient = Recipient.from(
                        context,
                        Address.fromExternal(context, contact.address),
                        false
                    )

                    // Message 1: fixed-format text with all coordinates
                    val textMessage = OutgoingEmergencyMessage(
                        OutgoingTextMessage(contactRecipient, messageText, 0L, -1, false, false)
                    )
                    // The text goes first. If it throws, that contact's location message is
                    // skipped and the contact is not counted.
                    MessageSender.send(
                        context,
                        textMessage,
                        System.currentTimeMillis(),
                        -1L,
                        null,
                        serverTimestamp
                    )
                    Log.d(TAG, "Emergency message sent: ${contact.address}")

                    // Message 2: media message with a Place
                    if (location != null) {
                        val place = Place().apply {
                            this.latitude     = location.latitude
                            this.longitude    = location.longitude
                            this.mgrsLocation = mgrsString
                            this.address      = geoString
                            this.name         = context.getString(headerResId)
                            this.type         = AddressData.DEFAULT_TYPE
                        }

                        // The slide deck and body are empty, so the Place carries the whole
                        // content of this message.
                        val mediaMessage = OutgoingEmergencyMediaMessage(
                            OutgoingMediaMessage(
                                contactRecipient,
                                SlideDeck(),
                                "",
                                System.currentTimeMillis(),
                                -1,
                                0L,
                                1,
                                null,
                                false,
                                emptyList(),
                                emptyList<Contact>(),
                                place,
                                false,
                                false,
                                "",
                                emptyList<Mention>(),
                                emptyList<LinkPreview>(),
                                false,
                                serverTimestamp
                            )
                        )
                        MessageSender.send(context, mediaMessage, -1L, null)
                        Log.d(TAG, "Emergency location message sent: ${contact.address}")
                    }

                    // A contact counts as reached only when every message built for it was sent
                    // without an exception.
                    sentCount++
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to send emergency message to ${contact.address}: ${e.message}")
                }
            }

            // Example: with three contacts and one failure, the result is Error(2, 3). Only a full
            // run gives Success with the dialog text resource.
            _sendState.postValue(
                if (sentCount == totalCount) SendState.Success(successResId)
                else SendState.Error(sentCount, totalCount)
            )
        }
    }

    /** Flash and Strobe are mutually exclusive — enabling one disables the other. */
    fun toggleFlash() {
        // Strobe is switched off only when this toggle turns flash on. Turning flash off leaves
        // strobe as it is.
        toggle(_isFlashOn)
        if (_isFlashOn.value == true && _isStrobeOn.value == true) _isStrobeOn.value = false
    }

    /** Strobe automatically turns Flash off when activated. */
    fun toggleStrobe() {
        toggle(_isStrobeOn)
        // Turning strobe on always clears flash. Turning strobe off leaves flash off.
        if (_isStrobeOn.value == true) _isFlashOn.value = false
    }

    fun toggleAlarm() = toggle(_isAlarmOn)

    private fun toggle(liveData: MutableLiveData<Boolean>) {
        // A null value counts as false, so the first toggle turns the switch on.
        liveData.value = !(liveData.value ?: false)
    }

    /**
     * Synchronizes the ViewModel state with the service state.
     */
    fun syncFromService(flashActive: Boolean, strobeActive: Boolean, alarmActive: Boolean) {
        // Each value is written only when it differs, because setValue notifies observers even
        // when the value is unchanged.
        if (_isFlashOn.value != flashActive) _isFlashOn.value = flashActive
        if (_isStrobeOn.value != strobeActive) _isStrobeOn.value = strobeActive
        if (_isAlarmOn.value != alarmActive) _isAlarmOn.value = alarmActive
    }
}

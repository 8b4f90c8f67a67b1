package org.velreno.securesms.emergency

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import org.msb.vatan.R
import org.prisanex.call.ActiveCallRoom
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.PushContactSelectionActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.RecipientDatabase
import org.velreno.securesms.databinding.ActivityEmergencyHelpBinding
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.util.LocationSettingsUtil
import org.velreno.securesms.util.TelephonyUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.LdapAccountInfo

class EmergencyHelpActivity : PassphraseRequiredActivity() {
    private lateinit var viewModel: EmergencyHelpViewModel
    private lateinit var binding: ActivityEmergencyHelpBinding
    /**
     * Kept so showLocationDisabledDialog can tell whether a copy is already on screen and not
     * stack a second one.
     */
    private var locationDisabledDialog: AlertDialog? = null

    /**
     * Lets the first false from isFlashOn pass without touching the button or the service; every
     * later value is handled normally.
     */
    private var flashInitialized = false

    /**
     * The picker returns address strings under "contacts", and the whole mapped list goes to
     * setContacts; a cancelled result or a missing extra leaves the contacts unchanged.
     */
    private val pickContactLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val addresses = result.data?.getStringArrayListExtra("contacts")
            if (addresses != null) {
                val entries = addresses.map { addr -> buildEmergencyContact(addr) }
                viewModel.setContacts(entries)
            }
        }
    }

    /**
     * Resolves the address to a Recipient for its short display name, and reads the description
     * from its serialized LDAP info; null or empty info, or any exception while deserializing,
     * gives an empty description.
     */
    private fun buildEmergencyContact(address: String): EmergencyContact {
        val addr   = Address.fromExternal(this, address)
        val recip  = Recipient.from(this, addr, false)
        val fullLdap = try {
            val raw  = recip.userLdapInfo
            val info = if (raw.isNullOrEmpty()) null else LdapAccountInfo.deserialize(raw)
            info?.userDescription ?: ""
        } catch (_: Exception) { "" }
        return EmergencyContact(address, recip.toShortString(), fullLdap)
    }

    override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
        binding = ActivityEmergencyHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val emergencyBg = ContextCompat.getColor(this, R.color.emergency_page_bg)
        window.statusBarColor = emergencyBg
        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightStatusBars = ColorUtils.calculateLuminance(emergencyBg) > 0.5

        setSupportActionBar(binding.emergencyToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.emergency_help_title))

        binding.emergencyCardInfoText.text = getString(
            R.string.emergency_card_info,
            getString(R.string.app_name_gradle),
        )

        // The provider is scoped to this activity, so the view model outlives configuration
        // changes while loadContactsFromServer is called on every onCreate.
        viewModel = ViewModelProvider(this)[EmergencyHelpViewModel::class.java]
        viewModel.loadContactsFromServer()

        // Demander toutes les permissions au démarrage
        requestAllEmergencyPermissions()

        binding.emergencyContactsList.layoutManager = LinearLayoutManager(this)
        // The first callback calls the tapped contact, the second removes it from the view model.
        val adapter = EmergencyContactAdapter(
            { address -> startEmergencyCall(address) },
            { address -> viewModel.removeContact(address) },
        )
        binding.emergencyContactsList.adapter = adapter

        viewModel.contacts.observe(this) { contacts ->
            adapter.submitList(contacts)
            // The list and the empty placeholder are always toggled opposite, so an empty list
            // shows only the placeholder.
            binding.emergencyContactsList.visibility = if (contacts.isEmpty()) View.GONE else View.VISIBLE
            binding.emergencyContactsEmpty.visibility = if (contacts.isNotEmpty()) View.GONE else View.VISIBLE
        }

        binding.btnAddEmergencyContact.setOnClickListener {
            // The current addresses are sent to the picker as already selected members.
            val current = viewModel.contacts.value.orEmpty().map { it.address }
            // At most 3 emergency contacts can be selected
            if (current.size >= 3) {
                // Example: with three contacts the toast shows and the picker never opens; with
                // two, it opens with those two preselected and selection_limit 3.
                Toast.makeText(
                    this,
                    getString(R.string.contact_selection_list_fragment__max_emergency_contact_count, 3),
                    Toast.LENGTH_LONG,
                ).show()
                return@setOnClickListener
            }
            val intent = Intent(this, PushContactSelectionActivity::class.java).apply {
                putExtra("display_mode", 1)
                putExtra("is_emergency", true)
                putExtra("selection_limit", 3)
                putStringArrayListExtra("emergency_selected_members", ArrayList(current))
            }
            pickContactLauncher.launch(intent)
        }

        // Both send buttons go through requestLocationThenSend, which runs the send after the
        // permission result.
        binding.btnIAmSafe.setOnClickListener {
            requestLocationThenSend { viewModel.sendIAmSafeMessage() }
        }
        binding.btnReportEmergency.setOnClickListener {
            requestLocationThenSend { viewModel.sendEmergencyMessage() }
        }

        // Loading disables both send buttons and shows the overlay; every other state hides it
        // again.
        viewModel.sendState.observe(this) { state ->
            when (state) {
                is SendState.Idle -> setSendingUi(false)
                is SendState.Loading -> setSendingUi(true)
                is SendState.Success -> {
                    setSendingUi(false)
                    showSuccessDialog(state.messageResId)
                    // LiveData hands its latest value to each new observer, so clearing it keeps
                    // the dialog from reappearing when the screen is rebuilt.
                    viewModel.clearSendState()
                }
                is SendState.Error -> {
                    setSendingUi(false)
                    showSendErrorDialog(state.sent, state.total)
                    viewModel.clearSendState()
                }
            }
        }

        viewModel.error.observe(this) { err ->
            when (err ?: return@observe) {
                EmergencyError.NO_CONTACTS -> showNoContactsDialog()
                EmergencyError.LIMIT_EXCEEDED ->
                    Toast.makeText(this, getString(R.string.contact_selection_list_fragment__max_emergency_contact_count, 3), Toast.LENGTH_LONG).show()
                EmergencyError.USER_NOT_FOUND ->
                    Toast.makeText(this, R.string.emergency_error_user_not_found, Toast.LENGTH_LONG).show()
                EmergencyError.NETWORK_ERROR ->
                    Toast.makeText(this, R.string.contact_selection_list_fragment__connection_error, Toast.LENGTH_LONG).show()
                EmergencyError.FETCH_NETWORK_NO_CACHE ->
                    Toast.makeText(this, R.string.emergency_error_fetch_network_empty, Toast.LENGTH_LONG).show()
                EmergencyError.FETCH_SERVER_NO_CACHE ->
                    Toast.makeText(this, R.string.emergency_error_fetch_server_empty, Toast.LENGTH_LONG).show()
                EmergencyError.FETCH_NETWORK_CACHED ->
                    Toast.makeText(this, R.string.emergency_error_fetch_network_stale, Toast.LENGTH_LONG).show()
                EmergencyError.FETCH_SERVER_CACHED ->
                    Toast.makeText(this, R.string.emergency_error_fetch_server_stale, Toast.LENGTH_LONG).show()
            }
            viewModel.clearError()
        }

        setupClickListeners()
        observeViewModel()

        // Checks only the device location setting, separately from the location permission
        // requested above.
        if (!LocationSettingsUtil.isLocationEnabled(this)) {
            showLocationDisabledDialog()
        }
    }

    private fun setSendingUi(sending: Boolean) {
        binding.sendLoadingOverlay.visibility = if (sending) View.VISIBLE else View.GONE
        binding.btnIAmSafe.isEnabled = !sending
        binding.btnReportEmergency.isEnabled = !sending
    }

    /**
     * The message resource is formatted with the app name as its one argument.
     */
    private fun showSuccessDialog(messageResId: Int) {
        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleDark)
            .setTitle(R.string.emergency_dialog_success_title)
            .setMessage(getString(messageResId, getString(R.string.app_name_gradle)))
            .setPositiveButton(R.string.emergency_dialog_ok, null)
            .show()
    }

    /**
     * The positive button clicks the add button, so the three-contact check still applies.
     */
    private fun showNoContactsDialog() {
        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleDark)
            .setTitle(R.string.emergency_no_contacts_title)
            .setMessage(R.string.emergency_no_contacts_message)
            .setPositiveButton(R.string.emergency_add_contact) { _, _ ->
                binding.btnAddEmergencyContact.performClick()
            }
            .setNegativeButton(R.string.emergency_remove_cancel, null)
            .show()
    }

    /**
     * Example: sent 0 of 3 shows the all-failed text; sent 2 of 3 shows the partial text filled
     * with 2 and 3.
     */
    private fun showSendErrorDialog(sent: Int, total: Int) {
        val message = if (sent == 0) {
            getString(R.string.emergency_send_failed_all)
        } else {
            getString(R.string.emergency_send_failed_partial, sent, total)
        }
        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleDark)
            .setTitle(R.string.emergency_dialog_error_title)
            .setMessage(message)
            .setPositiveButton(R.string.emergency_dialog_ok, null)
            .show()
    }

    private fun setupClickListeners() {
        // Opens the dialer only; see handleCall112.
        binding.btnCall112.setOnClickListener { handleCall112() }

        binding.btnFlashlight.setOnClickListener {
            // Only the view model is toggled here; observeViewModel passes the change on to the
            // service.
            viewModel.toggleFlash()

        }
        binding.btnStrobe.setOnClickListener {
            viewModel.toggleStrobe()
        }
        binding.btnAlarm.setOnClickListener {
            viewModel.toggleAlarm()

        }
    }

    /**
     * The service's LiveData is copied into the view model, and the view model's flags are then
     * compared with the service state before any service call.
     */
    private fun observeViewModel() {
        // Sync avec le service background
        EmergencyTorchService.state.observe(this) { torchState ->
            viewModel.syncFromService(
                torchState.flashOn,
                torchState.strobeOn,
                torchState.alarmOn,
            )
        }

        viewModel.isFlashOn.observe(this) { on ->
            if (!flashInitialized && !on) { flashInitialized = true; return@observe }
            flashInitialized = true
            // The button reflects the value before the service check, so it stays right even when
            // no service call is needed.
            binding.btnFlashlight.isSelected = on
            // Skips the call when the service already matches, which stops the sync from the
            // service feeding back into the service.
            if (EmergencyTorchService.state.value?.flashOn == on) return@observe

            // Turning the flash on needs the camera permission; on denial toggleFlash flips the
            // view model back, the observer sees false, finds the service flashOn already false
            // and returns.
            if (on) requestCameraThen(onDenied = { viewModel.toggleFlash() }) { EmergencyTorchService.setFlash(this, true) }
            else EmergencyTorchService.setFlash(this, false)
        }
        viewModel.isStrobeOn.observe(this) { on ->
            binding.btnStrobe.isSelected = on
            if (EmergencyTorchService.state.value?.strobeOn == on) return@observe
            // Same camera check as the flash; a denial toggles the strobe back off in the view
            // model.
            if (on) requestCameraThen(onDenied = { viewModel.toggleStrobe() }) {
                EmergencyTorchService.setStrobe(this, true)
            }
            else EmergencyTorchService.setStrobe(this, false)
        }
        // The alarm needs no permission, so the value goes straight to the service when it
        // differs.
        viewModel.isAlarmOn.observe(this) { on ->
            binding.btnAlarm.isSelected = on
            if (EmergencyTorchService.state.value?.alarmOn == on) return@observe
            EmergencyTorchService.setAlarm(this, on)
        }
    }

    /**
     * The request is made only if the permission is not yet granted; onGranted runs only when it
     * is granted.
     */
    private fun requestCameraThen(onDenied: (() -> Unit)? = null, onGranted: () -> Unit) {
        Permissions.with(this)
            .request(Manifest.permission.CAMERA)
            .ifNecessary()
            .onAllGranted { onGranted() }
            .onAnyDenied {
                // A denial shows this toast, then runs onDenied if one was passed.
                Toast.makeText(this, R.string.emergency_permission_camera_denied, Toast.LENGTH_SHORT).show()
                onDenied?.invoke()
            }
            .execute()
    }


    /**
     * Three checks run in order, each ending with a toast: one-to-one calls must be active, the
     * recipient must not be NOT_REGISTERED, and no PSTN line may be busy.
     */
    private fun startEmergencyCall(address: String) {
        if (!TextSecurePreferences.isOneToOneCallActive(this)) {
            Toast.makeText(this, R.string.emergency_call_not_allowed, Toast.LENGTH_LONG).show()
            return
        }

        val recipient = Recipient.from(this, Address.fromExternal(this, address), false)

        if (recipient.registered == RecipientDatabase.RegisteredState.NOT_REGISTERED) {
            Toast.makeText(this, R.string.emergency_call_recipient_not_registered, Toast.LENGTH_LONG).show()
            return
        }

        if (TelephonyUtil.isAnyPstnLineBusy(this, recipient, this)) {
            Toast.makeText(this, R.string.emergency_pstn_active_blocked, Toast.LENGTH_LONG).show()
            return
        }

        placeEmergencyCall(recipient)
    }

    /**
     * Any call already active is ended before the new one starts.
     */
    private fun placeEmergencyCall(recipient: Recipient) {
        if (ActiveCallRoom.hasActiveCall()) {
            ActiveCallRoom.endCall()
        }

        CommunicationActions.startCallInternal(
            this,
            recipient,
            false,
            null,
            null,
        )
    }

    /**
     * Asks for location and camera up front; both result callbacks are empty, so denial has no
     * effect here and later actions ask again.
     */
    private fun requestAllEmergencyPermissions() {
        Permissions.with(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
            .ifNecessary()
            .withRationaleDialog(getString(R.string.emergency_permission_all_rationale), R.drawable.ic_emergency)
            .withPermanentDenialDialog(getString(R.string.emergency_permission_all_denied))
            .onAllGranted { }
            .onAnyDenied { }
            .execute()
    }

    /**
     * With the permission granted and location switched off, the dialog is shown and onSend is not
     * run; with it denied, a toast shows and the message is still sent.
     */
    private fun requestLocationThenSend(onSend: () -> Unit) {
        Permissions.with(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .ifNecessary()
            .withRationaleDialog(getString(R.string.emergency_permission_location_rationale), R.drawable.ic_emergency)
            .withPermanentDenialDialog(getString(R.string.emergency_permission_location_denied))
            .onAllGranted {
                if (LocationSettingsUtil.isLocationEnabled(this)) {
                    onSend()
                } else {
                    showLocationDisabledDialog()
                }
            }
            .onAnyDenied {
                Toast.makeText(this, R.string.emergency_permission_location_denied, Toast.LENGTH_SHORT).show()
                onSend() // Envoyer quand même sans localisation
            }
            .execute()
    }

    private fun showLocationDisabledDialog() {
        // Returns early while the earlier dialog is still showing.
        if (locationDisabledDialog?.isShowing == true) return
        locationDisabledDialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleDark)
            .setTitle(R.string.emergency_location_off_title)
            .setMessage(R.string.emergency_location_off_message)
            .setNegativeButton(R.string.emergency_remove_cancel, null)
            .setPositiveButton(R.string.text_secure_normal__menu_settings) { _, _ ->
                openLocationSettings()
            }
            .show()
    }

    private fun openLocationSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; with no app to handle it, a toast is shown instead.
     */
    private fun handleCall112() {
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:112"))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.emergency_call_not_allowed, Toast.LENGTH_LONG).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen.
        if (item.itemId == android.R.id.home) { finish(); return true }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results so the Permissions callbacks registered above get run.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}

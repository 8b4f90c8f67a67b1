/*
 * Drives the account settings screen by turning row clicks, dialog confirmations and
 * device-credential results into a StateFlow of screen state or into one-shot effects sent through
 * a buffered channel. Logout begins in startLogout, which gathers backup facts on the IO
 * dispatcher, derives a LogoutStep and passes it to applyLogoutStep. That method either opens a
 * dialog or emits an effect, and later callbacks feed further steps back into it. Delete and
 * logout both end in runAccountProcess, whose processing flag blocks every other action.
 */
package org.velreno.securesms.preferences.presentation.account

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.dependencies.ApplicationDependencies

class AccountPreferenceViewModel(
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val repository = AccountPreferenceRepository(ApplicationDependencies.getApplication())

    private val _state = MutableStateFlow(AccountPreferenceScreenState())
    val state: StateFlow<AccountPreferenceScreenState> = _state.asStateFlow()

    /**
     * With BUFFERED capacity, trySend returns without suspending, and when the buffer is full the
     * effect is dropped instead of queued; receiveAsFlow hands each effect to only one collector.
     */
    private val _effects = Channel<AccountPreferenceEffect>(Channel.BUFFERED)
    val effects: Flow<AccountPreferenceEffect> = _effects.receiveAsFlow()

    private var backupCheckJob: Job? = null

    fun onRowClick(rowId: AccountPreferenceRowId) {
        if (_state.value.environment.processing) return
        // Every row except logout cancels a pending backup check, so a late result cannot open a
        // logout dialog over another action. Logout is left running because startLogout already
        // ignores taps while a check is active.
        if (rowId != AccountPreferenceRowId.LOGOUT) backupCheckJob?.cancel()
        when (rowId) {
            AccountPreferenceRowId.PRIVACY -> _effects.trySend(AccountPreferenceEffect.OpenPrivacy)
            AccountPreferenceRowId.LOGOUT -> startLogout()
            AccountPreferenceRowId.DELETE_ACCOUNT ->
                _state.update { it.copy(openDialog = AccountPreferenceDialog.DeleteConfirm) }
        }
    }

    fun onDismissDialog() {
        _state.update { it.copy(openDialog = null) }
    }

    fun onScreenPaused() {
        backupCheckJob?.cancel()
        onDismissDialog()
    }

    fun onDeleteConfirmed() {
        val dialog = _state.value.openDialog
        // Ignores a confirmation that arrives when the delete dialog is no longer the open one,
        // for example after onScreenPaused has cleared it.
        if (dialog != AccountPreferenceDialog.DeleteConfirm) return
        runAccountProcess(AccountProcess.DELETE)
    }

    fun onLogoutConfirmed() {
        val dialog = _state.value.openDialog
        if (dialog != AccountPreferenceDialog.LogoutConfirm) return
        runAccountProcess(AccountProcess.LOGOUT)
    }

    fun onBackupRequiredConfirmed() {
        onDismissDialog()
        _effects.trySend(AccountPreferenceEffect.OpenBackup)
    }

    fun onDeviceCredentialConfirmed() {
        // The key lookup runs on IO, and the resulting step is then applied back in the view model
        // scope.
        viewModelScope.launch {
            val hasKey = withContext(Dispatchers.IO) { repository.hasBackupKey() }
            applyLogoutStep(logoutStepAfterAuthentication(hasKey))
        }
    }

    fun onDeviceCredentialUnavailable() {
        applyLogoutStep(LogoutStep.ShowBackupKey)
    }

    fun onBackupKeySaved() {
        applyLogoutStep(LogoutStep.ConfirmLogout)
    }

    fun startLogout() {
        // A second tap while a check is still running returns here, so only one job at a time
        // writes backupCheckJob.
        if (backupCheckJob?.isActive == true) return
        backupCheckJob = viewModelScope.launch {
            val gathered = withContext(Dispatchers.IO) {
                val summary = repository.fetchBackupSummary()
                // Each flag requires the one before it, and && short-circuits, so later repository
                // calls are skipped. With no remote backup, hasKey, deviceSecure and
                // hasStoredSecret are all false, and only fetchBackupSummary runs.
                val hasBackup = summary?.hasBackup == true
                val hasKey = hasBackup && repository.hasBackupKey()
                val deviceSecure = hasKey && repository.isDeviceSecure()
                val step = logoutStepOf(
                    LogoutEnvironment(
                        hasBackup = hasBackup,
                        hasBackupKey = hasKey,
                        deviceSecure = deviceSecure,
                        hasStoredPassword = deviceSecure && repository.hasStoredPassword(),
                    ),
                )
                summary to step
            }
            // A null summary leaves the saved timestamp as it was.
            gathered.first?.let { lastBackupTimestamp = it.lastBackupTimestamp }
            applyLogoutStep(gathered.second)
        }
    }

    fun applyLogoutStep(step: LogoutStep) {
        // Steps that arrive while a delete or logout is running are dropped.
        if (_state.value.environment.processing) return
        when (step) {
            LogoutStep.BackupRequired ->
                _state.update { it.copy(openDialog = AccountPreferenceDialog.BackupRequired) }

            LogoutStep.ShowBackupKey ->
                _effects.trySend(AccountPreferenceEffect.ShowBackupKeySheet(lastBackupTimestamp))

            is LogoutStep.Authenticate ->
                _effects.trySend(AccountPreferenceEffect.RequestDeviceCredential(step.prompt))

            LogoutStep.ConfirmLogout ->
                _state.update { it.copy(openDialog = AccountPreferenceDialog.LogoutConfirm) }
        }
    }

    fun runAccountProcess(process: AccountProcess) {
        if (_state.value.environment.processing) return
        // Processing is set and the dialog is closed in one update before the launch, so a second
        // call returns at the guard. On success processing stays true; only a failure clears it
        // and sends a connection error effect.
        _state.update {
            it.copy(environment = it.environment.copy(processing = true), openDialog = null)
        }
        viewModelScope.launch {
            val success = withContext(Dispatchers.IO) { repository.runAccountProcess(process) }
            if (!success) {
                _state.update { it.copy(environment = it.environment.copy(processing = false)) }
                _effects.trySend(AccountPreferenceEffect.ShowConnectionError)
            }
        }
    }

    /**
     * Backed by the SavedStateHandle, and it reads 0 when nothing has been stored yet.
     */
    var lastBackupTimestamp: Long
        get() = savedStateHandle.get<Long>(KEY_LAST_BACKUP_TIMESTAMP) ?: 0L
        set(value) { savedStateHandle[KEY_LAST_BACKUP_TIMESTAMP] = value }

    companion object {
        private const val KEY_LAST_BACKUP_TIMESTAMP = "last_backup_timestamp"
    }
}

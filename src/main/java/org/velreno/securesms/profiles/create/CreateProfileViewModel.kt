/*
 * Drives the create-profile screen with one immutable UI state in a StateFlow, changed only
 * through atomic update calls, and a buffered channel of one-shot effects for the screen to
 * collect. Init starts separate loads for the name, the stored avatar and, when About is active, a
 * preload followed by a fetch of the owner's About. onResume and onFinishClick join that preload
 * so their work lands after it. User actions mostly flip state flags, while crop, share and save
 * run in viewModelScope and report their outcomes as effects.
 */
package org.velreno.securesms.profiles.create

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Android `ViewModel` for the create-profile screen. Owns [CreateProfileUiState] as a StateFlow and a
 * channel of one-shot [effects] (navigation, errors, share).
 */
class CreateProfileViewModel : ViewModel() {
  private val repository = CreateProfileRepository()
  private var initialAbout: Job? = null

  /**
   * Read once and reused by both buildAboutOptions and aboutToSave, so both compare against the
   * same value.
   */
  private val emptyOption: String = repository.emptyAboutOption()

  /**
   * aboutVisible is fixed at construction, and init checks it to decide whether any About loading
   * starts.
   */
  private val _state = MutableStateFlow(
    CreateProfileUiState(aboutVisible = repository.isAboutActive())
  )
  val state: StateFlow<CreateProfileUiState> = _state.asStateFlow()

  private val _effects = Channel<CreateProfileEffect>(Channel.BUFFERED)
  /**
   * receiveAsFlow hands each effect to a single collector, so an effect is consumed once rather
   * than replayed.
   */
  val effects: Flow<CreateProfileEffect> = _effects.receiveAsFlow()

  init {
    viewModelScope.launch {
      val displayName = repository.loadProfileName()
      _state.update { it.copy(name = displayName) }
    }
    viewModelScope.launch {
      // With no stored avatar the coroutine ends early and avatar stays null.
      val stored = repository.loadStoredAvatar() ?: return@launch
      val image = repository.decodeAvatar(stored)
      // A stored avatar never replaces one that is already shown.
      _state.update { if (it.avatar == null) it.copy(avatar = ProfileAvatar(stored, edited = false, image = image)) else it }
    }
    if (_state.value.aboutVisible) {
      // The built-in options are set synchronously, before any About value arrives.
      _state.update { it.copy(aboutOptions = repository.builtInAboutOptions()) }
      // Retain the initial-preload Job so onResume and onFinishClick can wait for it first.
      val preload = viewModelScope.launch {
        val about = repository.loadInitialAbout()
        _state.update { it.copy(about = about) }
      }
      initialAbout = preload
      // After the preload, replace the about with the owner's fetched one.
      viewModelScope.launch {
        // The join orders the two writes, so the fetched About always overwrites the preloaded one
        // and never the reverse.
        preload.join()
        val about = repository.fetchOwnAbout()
        _state.update { it.copy(about = about) }
      }
    }
  }

  /**
   * On resume, refetch the status list and rebuild the about options, replacing the committed options.
   * The current [CreateProfileUiState.about] is reconciled to the fresh list. A failed fetch leaves the
   * list — and `about` — untouched.
   */
  fun onResume() {
    viewModelScope.launch {
      // A null result means the fetch failed, so nothing changes.
      val fetched = repository.refreshStatusList() ?: return@launch
      // Wait for the in-flight initial preload so this update lands after it.
      initialAbout?.join()
      // buildAboutOptions can also return null, which leaves the state untouched as well.
      val options = buildAboutOptions(fetched.texts, fetched.defaultText, emptyOption) ?: return@launch
      _state.update {
        // about and aboutOptions change in one update, so observers never see an about reconciled
        // against a different list.
        it.copy(about = aboutAfterOptionsChange(it.about, options), aboutOptions = options)
      }
    }
  }

  /**
   * Avatar tap: no image → open the crop flow; image present → open the full preview.
   */
  fun onAvatarClick() {
    if (_state.value.avatar?.image != null) {
      _state.update { it.copy(previewOpen = true) }
    } else {
      _effects.trySend(CreateProfileEffect.OpenCrop)
    }
  }

  /** @param uri the picker / crop-result URI; compressed and decoded by the repository. */
  fun onCropResult(uri: Uri) {
    viewModelScope.launch {
      val bytes = repository.compressCroppedAvatar(uri)
      // Decoding runs only if compression produced bytes. A null from either step sends
      // ShowAvatarError instead.
      val image = bytes?.let { repository.decodeAvatar(it) }
      if (bytes != null && image != null) {
        _state.update { it.copy(avatar = ProfileAvatar(bytes, edited = true, image = image)) }
      } else {
        _effects.trySend(CreateProfileEffect.ShowAvatarError)
      }
    }
  }

  /** Asks for remove confirmation; only when an avatar exists. */
  fun onDeleteClick() {
    if (_state.value.avatar != null) _state.update { it.copy(removeDialogOpen = true) }
  }

  fun onRemoveDismissed() {
    _state.update { it.copy(removeDialogOpen = false) }
  }

  fun onRemoveConfirmed() {
    // previewOpen is cleared too, so the preview cannot stay open on a removed avatar.
    _state.update { it.copy(avatar = null, previewOpen = false, removeDialogOpen = false) }
  }

  fun onPreviewClose() {
    _state.update { it.copy(previewOpen = false) }
  }

  fun onPreviewEditClick() {
    if (!_state.value.previewOpen) return // a stale tap after close no-ops
    _state.update { it.copy(previewOpen = false) }
    _effects.trySend(CreateProfileEffect.OpenCrop)
  }

  /**
   * Share only while the preview is open and the avatar is the stored, unedited one: the repository
   * exports it on demand. Nothing is exported unless the user taps Share.
   */
  fun onPreviewShareClick() {
    val current = _state.value
    if (!current.previewOpen) return
    val avatar = current.avatar ?: return
    if (avatar.edited) return
    // The last export Job is kept so a repeat tap can be detected while it is still active.
    val inFlight = shareExport
    if (inFlight != null && inFlight.isActive) return // one export in flight; a second tap no-ops.
    shareExport = viewModelScope.launch {
      // A null export ends without sending any Share effect.
      val uri = repository.exportForShare() ?: return@launch
      _effects.trySend(CreateProfileEffect.Share(uri))
    }
  }

  private var shareExport: Job? = null

  /** Select an About option. */
  fun onAboutSelected(text: String) {
    _state.update { it.copy(about = text) }
  }

  /** Finish: wait for the initial about preload, persist avatar/About, then close on success. Ignored while saving. */
  fun onFinishClick() {
    // The flag is set before launching, so a second tap arriving before the save finishes returns
    // here.
    if (_state.value.saving) return
    _state.update { it.copy(saving = true) }
    viewModelScope.launch {
      initialAbout?.join()
      val current = _state.value
      // State is read after the join, so the preloaded About is included. A null avatar passes
      // null bytes.
      val ok = repository.saveProfile(current.avatar?.bytes, aboutToSave(current.about, emptyOption))
      // On success saving stays true, so later Finish or Skip taps are ignored while Close is
      // handled.
      if (ok) _effects.trySend(CreateProfileEffect.Close)
      else {
        _state.update { it.copy(saving = false) }
        _effects.trySend(CreateProfileEffect.ShowSaveError)
      }
    }
  }

  /** Skip → exit without committing. */
  fun onSkipClick() {
    // Skip is blocked during a save so Close is not sent while saveProfile is still running.
    if (_state.value.saving) return
    _effects.trySend(CreateProfileEffect.Close)
  }
}

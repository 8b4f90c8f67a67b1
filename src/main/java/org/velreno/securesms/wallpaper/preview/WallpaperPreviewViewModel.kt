/*
 * Loads one wallpaper category on a background thread and lets the UI save a shown wallpaper,
 * reporting the result through one-shot effects. State stays null until loading ends. A saving
 * flag blocks repeat saves until the repository call returns.
 */
package org.velreno.securesms.wallpaper.preview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.wallpaper.WallpaperCategoryId
import org.velreno.securesms.wallpaper.WallpaperRepository

/**
 * The category and starting index are read from the [SavedStateHandle]; the category's
 * wallpaper list is then loaded from the [WallpaperRepository] and a shown wallpaper can be selected.
 */
class WallpaperPreviewViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

  private val repository = WallpaperRepository(ApplicationDependencies.getApplication())

  /**
   * Throws if the "category" key is absent or its value names no category.
   */
  private val categoryId: WallpaperCategoryId =
    WallpaperCategoryId.valueOf(checkNotNull(savedStateHandle.get<String>("category")))

  private val initialIndex: Int = savedStateHandle.get<Int>("index") ?: 0

  private val _state = MutableStateFlow<WallpaperPreviewUiState?>(null)
  val state: StateFlow<WallpaperPreviewUiState?> = _state.asStateFlow()

  /**
   * The buffer keeps effects sent before the UI collects them, and each effect reaches only one
   * collector.
   */
  private val _effects = Channel<WallpaperPreviewEffect>(Channel.BUFFERED)
  val effects: Flow<WallpaperPreviewEffect> = _effects.receiveAsFlow()

  init {
    viewModelScope.launch(Dispatchers.IO) {
      val wallpapers = repository.category(categoryId).wallpapers
      // With index 7 and three wallpapers the page becomes 2. An empty list gives 0, because the
      // upper bound is raised to at least 0 so that coerceIn never gets a maximum below its
      // minimum.
      _state.value =
        WallpaperPreviewUiState(
          wallpapers = wallpapers,
          initialPage = initialIndex.coerceIn(0, (wallpapers.size - 1).coerceAtLeast(0))
        )
    }
  }

  /** Saves the wallpaper shown at [index]. */
  fun onSet(index: Int) {
    val current = _state.value ?: return
    val wallpaper = current.wallpapers.getOrNull(index) ?: return
    // Taps during a save are ignored, as are unloaded state and out-of-range indexes.
    if (current.saving) return

    _state.value = current.copy(saving = true)
    viewModelScope.launch(Dispatchers.IO) {
      val result = runCatching { repository.select(wallpaper.name) }
      result.onFailure { Log.w(TAG, "Wallpaper could not be saved: ${wallpaper.name}", it) }
      // Copies the latest state rather than the captured one before the effect is sent.
      _state.value = _state.value?.copy(saving = false)
      _effects.send(if (result.isSuccess) WallpaperPreviewEffect.Saved else WallpaperPreviewEffect.SaveFailed)
    }
  }

  companion object {
    private const val TAG = "WallpaperPreviewVM"
  }
}

/*
 * Loads the saved wallpaper and the theme flag from WallpaperRepository on the IO dispatcher. It
 * publishes them together as one WallpaperShowUiState through a read-only StateFlow. The state
 * starts null and stays null until refresh has run once; the route triggers refresh on each
 * resume.
 */
package org.velreno.securesms.wallpaper.show

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.wallpaper.WallpaperRepository

/**
 * Reads the saved wallpaper + theme for the current-wallpaper view, off the main thread.
 */
class WallpaperShowViewModel : ViewModel() {

  private val repository = WallpaperRepository(ApplicationDependencies.getApplication())

  private val _state = MutableStateFlow<WallpaperShowUiState?>(null)
  val state: StateFlow<WallpaperShowUiState?> = _state.asStateFlow()

  /** Re-reads the saved wallpaper and theme. */
  fun refresh() {
    // viewModelScope cancels a pending read when the model is cleared.
    viewModelScope.launch(Dispatchers.IO) {
      _state.value = WallpaperShowUiState(
        selected = repository.selected(),
        isDarkTheme = repository.isDarkTheme
      )
    }
  }
}

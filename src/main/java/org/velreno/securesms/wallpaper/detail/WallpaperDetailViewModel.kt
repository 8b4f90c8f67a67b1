/*
 * Holds the detail screen's state in a StateFlow that stays null until refresh() first completes.
 * Each refresh reads the repository on the IO dispatcher and publishes the selected name. The
 * category is looked up only on the first refresh.
 */
package org.velreno.securesms.wallpaper.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.wallpaper.WallpaperCategoryId
import org.velreno.securesms.wallpaper.WallpaperRepository

class WallpaperDetailViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
  private val repository = WallpaperRepository(ApplicationDependencies.getApplication())
  /**
   * checkNotNull throws IllegalStateException at construction when the saved-state "category"
   * entry is absent.
   */
  private val categoryId = WallpaperCategoryId.valueOf(checkNotNull(savedStateHandle.get<String>("category")))
  private val _state = MutableStateFlow<WallpaperDetailUiState?>(null)
  val state: StateFlow<WallpaperDetailUiState?> = _state.asStateFlow()

  fun refresh() {
    viewModelScope.launch(Dispatchers.IO) {
      val selected = repository.selected().name
      // Once state exists, copy keeps the loaded category and replaces only selectedName.
      _state.value = _state.value?.copy(selectedName = selected) ?: WallpaperDetailUiState(repository.category(categoryId), selected)
    }
  }
}

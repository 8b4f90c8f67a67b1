/*
 * Loads the browsable wallpaper categories once, when the view model is created, and publishes
 * them through a read-only state flow for the category screen to observe.
 */
package org.velreno.securesms.wallpaper.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.wallpaper.WallpaperCategory
import org.velreno.securesms.wallpaper.WallpaperRepository

class WallpaperCategoryViewModel : ViewModel() {

  private val repository = WallpaperRepository(ApplicationDependencies.getApplication())

  // Null until the categories have been loaded.
  private val _categories = MutableStateFlow<List<WallpaperCategory>?>(null)
  val categories: StateFlow<List<WallpaperCategory>?> = _categories.asStateFlow()

  init {
    // Resource lookups and preference reads run on the IO dispatcher, and the load is cancelled
    // with viewModelScope if the view model is cleared first.
    viewModelScope.launch(Dispatchers.IO) {
      _categories.value = repository.browsableCategories()
    }
  }
}

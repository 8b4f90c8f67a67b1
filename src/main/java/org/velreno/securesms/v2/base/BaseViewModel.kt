/*
 * The base of the app's view models: the application as [context], and a coroutine scope on the
 * main thread that ends when the view model is cleared, so `launch { }` can set LiveData values.
 * A launch runs after the main thread's current work, so a load started in init reads what the
 * fragment sets right after creating its view model (the archived list's flag).
 */
package org.velreno.securesms.v2.base

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

  override val coroutineContext: CoroutineContext
    get() = viewModelScope.coroutineContext + Dispatchers.Main

  val context: Context
    get() = getApplication()

  /** The same as getApplication(), under its own JVM name (that one is AndroidViewModel's). */
  @get:JvmName("application")
  val application: Application
    get() = getApplication()
}

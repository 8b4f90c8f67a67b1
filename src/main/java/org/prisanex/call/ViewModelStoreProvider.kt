/*
 * Exposes the activity's ViewModelStore as a function object, reading it from the activity on each
 * call.
 */
package org.prisanex.call

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

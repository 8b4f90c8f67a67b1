/*
 * Returns the host activity's ViewModelStore, which fails if the fragment is detached.
 */
package org.velreno.securesms.storagemanagement

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}

/*
 * Gives a fragment ViewModel creation extras, preferring a producer and falling back to its host
 * activity.
 */
package org.velreno.securesms.storagemanagement

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProvider(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val fragment: Fragment
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // If there is no producer, or it returns null, the activity's defaults are used.
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}

/*
 * Passes each call to the owner lambda, which runs every time with no caching.
 */
package org.velreno.securesms.storagemanagement

import androidx.lifecycle.ViewModelStoreOwner

class OwnerStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}

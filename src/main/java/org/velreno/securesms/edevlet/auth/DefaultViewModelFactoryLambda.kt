package org.velreno.securesms.edevlet.auth

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

/**
 * Supplies the default ViewModelProvider.Factory: the owner's own default factory when the
 * owner provides one, otherwise the fragment's default factory.
 */
class DefaultViewModelFactoryLambda(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading the lazy owner here, not in the constructor, defers resolving it until a factory
        // is requested.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory
        } else {
            // Owners without a default factory fall back to this fragment's factory.
            thisViewModels.defaultViewModelProviderFactory
        }
    }
}

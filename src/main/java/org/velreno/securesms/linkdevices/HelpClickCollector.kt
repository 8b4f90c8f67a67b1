/*
 * Adapts a flow of Unit to the view model, so that every emission, whatever its source, triggers
 * one help click on the same view model.
 */
package org.velreno.securesms.linkdevices

import kotlinx.coroutines.flow.FlowCollector

/**
 * One-arg wrapper that calls the [viewModel]'s `onHelpClick` function whenever a new value is emitted into a flow.
 * @param viewModel The [DeviceListViewModel] on which to call the `onHelpClick` function.
 */
class HelpClickCollector<T>(private val viewModel: DeviceListViewModel) : FlowCollector<Unit> {
    /**
     * Calls the [viewModel]'s `onHelpClick` function.
     * @param value The emitted value.
     */
    override suspend fun emit(value: Unit) {
        // Called once per emitted Unit, and the value itself is ignored.
        viewModel.onHelpClick()
    }
}

// Stand-in for the LiveKit SDK's observable properties: a property declared with flowDelegate
// keeps its value in a StateFlow, and `owner::property.flow` hands out that StateFlow.
package io.livekit.android.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0

/** A class whose properties can be observed; each observed property is kept in a StateFlow. */
abstract class FlowObservable {
    internal val flows = ConcurrentHashMap<String, MutableStateFlow<*>>()

    protected fun <T> flowDelegate(initial: T): PropertyDelegateProvider<Any?, ReadWriteProperty<Any?, T>> =
        PropertyDelegateProvider { _, property ->
            val state = MutableStateFlow(initial)
            flows[property.name] = state
            object : ReadWriteProperty<Any?, T> {
                override fun getValue(thisRef: Any?, property: KProperty<*>): T = state.value
                override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
                    state.value = value
                }
            }
        }
}

/** The StateFlow behind an observable property, read from the property's bound owner. */
@Suppress("UNCHECKED_CAST")
val <T> KProperty0<T>.flow: StateFlow<T>
    get() {
        val owner = (this as kotlin.jvm.internal.CallableReference).boundReceiver as? FlowObservable
            ?: throw IllegalArgumentException("$name is not an observable property")
        return owner.flows[name] as? StateFlow<T> ?: throw IllegalArgumentException("$name is not an observable property")
    }

/*
 * A fragment base class builds its view binding from a constructor-supplied inflate function and
 * logs every lifecycle callback. The binding is held only while the view exists.
 */
package org.velreno.securesms.v2.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import org.velreno.securesms.logging.Log

abstract class BaseFragment<VB : ViewBinding> (
    private val bindingInflater: (LayoutInflater) -> VB
) : Fragment() {

    private var _binding: VB? = null

    /**
     * This is valid only after onCreateView and before onDestroyView has cleared _binding.
     */
    val binding
        get() = _binding as VB

    override fun onCreate(savedInstanceState: Bundle?) {
        logEvent("onCreate()")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logEvent("onCreateView()")
        // The container is not handed to the inflate function, which receives only the inflater.
        _binding = bindingInflater.invoke(inflater)
        requireNotNull(_binding) { "Binding null" }

        return binding.root
    }

    override fun onStart() {
        logEvent("onStart()")
        super.onStart()
    }

    override fun onStop() {
        logEvent("onStop()")
        super.onStop()
    }

    override fun onDestroyView() {
        logEvent("onDestroyView()")
        super.onDestroyView()
        // The binding is released once the view is gone, because the fragment instance may live on
        // without a view.
        _binding = null
    }

    override fun onDestroy() {
        logEvent("onDestroy()")
        super.onDestroy()
    }

    private fun logEvent(msg: String) {
        // The concrete subclass's tag is prefixed so that lifecycle logs of different fragments
        // can be distinguished.
        Log.d("BaseFragment", "[${Log.tag(javaClass)}] $msg")
    }

    companion object
}

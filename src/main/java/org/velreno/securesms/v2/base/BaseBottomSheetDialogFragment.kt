/*
 * A bottom-sheet base class creates its view binding with the inflate function passed to its
 * constructor and logs each lifecycle callback. The binding exists only from onCreateView until
 * onDestroyView, when it is cleared.
 */
package org.velreno.securesms.v2.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.velreno.securesms.logging.Log

abstract class BaseBottomSheetDialogFragment<VB : ViewBinding> (
    private val bindingInflater: (LayoutInflater) -> VB
) : BottomSheetDialogFragment() {

    private var _binding: VB? = null

    /**
     * Only use this between onCreateView and onDestroyView, while _binding is set.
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
        // The inflater alone is passed in, so the container is not given to the binding function.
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
        // The reference is dropped after the view is destroyed, because the fragment can outlive
        // its view hierarchy.
        _binding = null
    }

    override fun onDestroy() {
        logEvent("onDestroy()")
        super.onDestroy()
    }

    private fun logEvent(msg: String) {
        // The log entry includes the concrete subclass's tag, so entries from different sheets can
        // be told apart.
        Log.d("BaseBottomSheetDialogFragment", "[${Log.tag(javaClass)}] $msg")
    }

    companion object
}

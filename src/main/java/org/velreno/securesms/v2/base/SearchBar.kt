/*
 * Hosts a search field that is shown and hidden with a circular reveal centered on the open
 * button, and reports typing, search key presses and closing to one registered
 * SearchEventListener. The constructor inflates the layout, starts the view INVISIBLE, sizes the
 * bar from the action bar height and wires the close button and text listeners. openSearchBar
 * clears the text and reveals the bar; when the animation ends it focuses the field and may show
 * the soft keyboard. closeSearchBar reverses the reveal and only then hides the view, clears the
 * text and notifies the listener. isShowingKeyboardIcon is shared by the open animation and the
 * keyboard toggle, and it selects text or phone input.
 */
package org.velreno.securesms.v2.base

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import org.msb.vatan.R
import org.velreno.securesms.databinding.V2BaseSearchBarBinding
import org.velreno.securesms.util.ServiceUtil
import org.velreno.securesms.util.ViewUtil
import org.velreno.securesms.util.views.gone
import org.velreno.securesms.util.views.show
import org.velreno.securesms.v2.extensions.closeKeyboard
import org.velreno.securesms.v2.extensions.openCloseKeyboard

/**
 * A Search Bar with animations to use in UI
 */
class SearchBar(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {
    /**
     * Inflated with attachToParent true, so the search layout becomes this FrameLayout's child; it
     * is public, so callers can reach the inner views directly.
     */
    val binding: V2BaseSearchBarBinding = V2BaseSearchBarBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds a single listener that setListener replaces; while it is null, text changes, search
     * keys and closing are not reported.
     */
    private var listener: SearchEventListener? = null

    init {
        // Starts INVISIBLE rather than VISIBLE, so the visibility check in openSearchBar lets the
        // first open run its reveal.
        visibility = INVISIBLE
        setSearchBarLayoutParams()
        binding.baseSearchBarCloseButton.setOnClickListener {
            closeSearchBar()
        }
        editTextListener()
        binding.baseSearchBarQueryEditText.openCloseKeyboard()
    }

    /**
     * Scale the main layout as per the actionBar height
     */
    fun setSearchBarLayoutParams() {
        val layoutParams = binding.baseSearchBarMainView.layoutParams
        // Example: an action bar height of 56 px gives 56 × 0.85 = 47.6, truncated to 47 px.
        layoutParams.height = (ViewUtil.getActionBarHeight(context) * .85).toInt()
        binding.baseSearchBarMainView.layoutParams = layoutParams
    }

    fun openSearchBar(showKeyboardToggle: Boolean) {
        try {
            // Skips an already visible bar, so a second open neither restarts the reveal nor wipes
            // the current query.
            if (visibility != VISIBLE) {
                visibility = VISIBLE
                binding.baseSearchBarQueryEditText.setText("")
                binding.baseSearchBarMainView.visibility = VISIBLE

                // Runs before the reveal, so the toggle is shown or hidden, and its state reset,
                // while the bar animates in.
                handleKeyboardToggle(showKeyboardToggle)

                // Grows from radius 0 to the bar's full width, centered on the midpoint of the
                // open button; for example, a button spanning left 10 to right 50 gives a center x
                // of 30.
                val circularReveal: Animator = ViewAnimationUtils.createCircularReveal(
                    binding.baseSearchBarMainView,
                    (binding.baseSearchBarOpenButton.right + binding.baseSearchBarOpenButton.left) / 2,
                    (binding.baseSearchBarOpenButton.top + binding.baseSearchBarOpenButton.bottom) / 2,
                    0f,
                    width.toFloat()
                )
                circularReveal.duration = 300
                circularReveal.start()
                // Focus and keyboard wait for the end of the reveal, so the field is fully on
                // screen before soft input is requested.
                circularReveal.addListener(object : AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.baseSearchBarQueryEditText.requestFocus()
                        // Only in text mode does the field return to person-name text input and
                        // show the keyboard; in phone mode the input type set by the toggle is
                        // kept.
                        if (isShowingKeyboardIcon) {
                            binding.baseSearchBarQueryEditText.inputType = EditorInfo.TYPE_CLASS_TEXT or
                                EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME
                            ServiceUtil.getInputMethodManager(context).showSoftInput(binding.baseSearchBarQueryEditText, 0)
                        }
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
        } catch (_: Exception) {
        }
    }

    /**
     * If [showKeyboardToggle] is true then keyboard toggle otherwise not
     */
    private var isShowingKeyboardIcon: Boolean = true
    /**
     * The click handler flips isShowingKeyboardIcon, switches the field between person-name text
     * and phone input, shows the keyboard again so the new input type applies, and swaps the icon
     * to the other mode.
     */
    fun handleKeyboardToggle(showKeyboardToggle: Boolean) {
        if (showKeyboardToggle) {
            binding.baseSearchBarKeyboardToggle.show()
            binding.baseSearchBarKeyboardToggle.setOnClickListener {
                isShowingKeyboardIcon = !isShowingKeyboardIcon

                if (isShowingKeyboardIcon) {
                    binding.baseSearchBarQueryEditText.inputType = EditorInfo.TYPE_CLASS_TEXT or
                        EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME
                    ServiceUtil.getInputMethodManager(context).showSoftInput(binding.baseSearchBarQueryEditText, 0)
                    binding.baseSearchBarKeyboardToggle.setImageResource(R.drawable.ic_dialpad_white_24dp)
                } else {
                    binding.baseSearchBarQueryEditText.inputType = EditorInfo.TYPE_CLASS_PHONE
                    ServiceUtil.getInputMethodManager(context).showSoftInput(binding.baseSearchBarQueryEditText, 0)
                    binding.baseSearchBarKeyboardToggle.setImageResource(R.drawable.ic_keyboard_white_24dp)
                }
            }
        } else {
            // Without the toggle, the mode is reset to text with the dialpad icon, so a later open
            // with the toggle starts from that default.
            binding.baseSearchBarKeyboardToggle.gone()
            isShowingKeyboardIcon = true
            binding.baseSearchBarKeyboardToggle.setImageResource(R.drawable.ic_dialpad_white_24dp)
        }
    }

    fun closeSearchBar() {
        try {
            // Compares against GONE, so a bar that is still INVISIBLE from construction also runs
            // the closing reveal.
            if (visibility != GONE) {
                // Uses the same center as the opening reveal, but shrinks from the full width down
                // to radius 0.
                val circularReveal: Animator = ViewAnimationUtils.createCircularReveal(
                    binding.baseSearchBarMainView,
                    (binding.baseSearchBarOpenButton.right + binding.baseSearchBarOpenButton.left) / 2,
                    (binding.baseSearchBarOpenButton.top + binding.baseSearchBarOpenButton.bottom) / 2,
                    width.toFloat(),
                    0f
                )
                circularReveal.duration = 300
                circularReveal.start()
                circularReveal.addListener(object : AnimatorListener {
                    // Hiding, clearing and notifying wait for the animation to end so the bar
                    // stays visible while it shrinks; clearing the text also sends
                    // onSearchTextChange an empty string.
                    override fun onAnimationEnd(animation: Animator) {
                        binding.baseSearchBarMainView.visibility = GONE
                        visibility = GONE
                        binding.baseSearchBarQueryEditText.setText("")
                        circularReveal.removeAllListeners()
                        listener?.onSearchClosed()
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Close the [SearchBar] without animation but with listener triggering properly
     */
    fun closeSearchBarWithoutAnimation() {
        // Applies the end state and callback of the animated close at once, without checking the
        // current visibility.
        binding.baseSearchBarMainView.visibility = GONE
        visibility = GONE
        binding.baseSearchBarQueryEditText.setText("")
        listener?.onSearchClosed()
    }

    fun setFilterButtonVisible(visible: Boolean) {
        // Uses GONE rather than INVISIBLE, so the hidden filter button gives up its space in the
        // layout.
        binding.baseSearchBarFilterButton.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setFilterButtonState(isSelected: Boolean) {
        val drawableResource = if (isSelected) {
            R.drawable.ic_filter_icon
        } else {
            R.drawable.ic_filter_icon_outlined
        }

        binding.baseSearchBarFilterButton.setImageResource(drawableResource)
    }

    /**
     * Passing null removes any earlier click handler from the filter button.
     */
    fun setOnFilterButtonClickListener(listener: OnClickListener?) {
        binding.baseSearchBarFilterButton.setOnClickListener(listener)
    }

    fun setListener(searchEventListener: SearchEventListener) {
        listener = searchEventListener
    }

    /**
     * Called once from init; each further call would add another TextWatcher, and every change
     * would then be reported once more.
     */
    fun editTextListener() {
        binding.baseSearchBarQueryEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reports the trimmed full text on every edit, so a query of only spaces arrives
                // as an empty string.
                listener?.onSearchTextChange(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        binding.baseSearchBarQueryEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Get the query from the EditText and handle the search action
                listener?.onSearchKeyClicked(binding.baseSearchBarQueryEditText.text.toString().trim())
            }
            // Returns true for every editor action, not only search, so the IME's default handling
            // of other actions does not run.
            true
        }
    }

    fun hideKeyboard() {
        binding.baseSearchBarQueryEditText.closeKeyboard()
    }

    companion object
}

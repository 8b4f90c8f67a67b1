/*
 * Shows one wallpaper category as a snapping pager that starts at a chosen index, and saves the
 * page in view as the background wallpaper. onCreateView binds the views and attaches the snap
 * helper, then sets the adapter and the button listener only when arguments exist. A successful
 * save clears the whole back stack, opens the wallpaper show screen and shows a confirmation
 * toast.
 */
package org.velreno.securesms.wallpaper.categoryPreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import org.msb.vatan.R
import org.velreno.securesms.util.BackgroundWallpaperManager
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.wallpaper.WallpaperShowFragment
import org.velreno.securesms.wallpaper.category.WallpaperCategoryFragment

class WallpaperCategoryPreviewFragment() : Fragment() {

    companion object {}

    /**
     * Both lateinit views are set in initializeViews, which must run before any other method reads
     * them.
     */
    lateinit var wallpaperCategoryPreviewList: RecyclerView
    lateinit var wallpaperSetButton: MaterialButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wallpaper_category_preview, container, false)

        initializeViews(view)
        arguments?.let {
            initializeAdapter(it)
            // Without arguments the button gets no listener and the list no adapter, so clicks do
            // nothing.
            initializeListeners()
        }
        return view
    }

    private fun initializeListeners() {

        wallpaperSetButton.setOnClickListener {
            @Suppress("DEPRECATION")
            val data = arguments?.get("wallpaper_id_list_key_preview") ?: return@setOnClickListener
            if (data is WallpaperCategoryFragment.WallpaperCategoryItem) {
                val layoutManager =
                    wallpaperCategoryPreviewList.layoutManager as LinearLayoutManager
                // Snapping leaves one whole page in view, so the first visible position names the
                // page being shown, for example 2 after two swipes from index 0.
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val drawable_id = data.categoryItemList[firstVisibleItemPosition]

                // Save currently active wallpaper
                try {
                    // Stores the resource entry name rather than the numeric id.
                    // getResourceEntryName throws for an id it cannot find, and the catch below
                    // handles that.
                    BackgroundWallpaperManager(requireContext())
                        .setBackgroundWallpaper(
                            requireContext().resources.getResourceEntryName(
                                drawable_id,
                            ),
                        )
                } catch (e: Throwable) {
                    // A failed save is reported but not rethrown. The click then ends without
                    // clearing the stack or opening the show screen.
                    context?.let {
                        Toast.makeText(
                            it,
                            R.string.wallpaper_selection_activity__wallpaper_preview_fragment_update_failed,
                            Toast.LENGTH_LONG,
                        ).show()

                        ExceptionHandlerUtil.captureExtraLog("Wallpaper could not saved because context is null")
                    }
                    return@setOnClickListener
                }
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, which removes the
                // detail and preview screens from the back stack.
                activity?.supportFragmentManager!!.popBackStack(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE,
                )

                val fm: FragmentManager =
                    requireActivity().supportFragmentManager

                val wallpaperShowFragment = WallpaperShowFragment()
                // The pop is queued before this transaction, so the show screen lands on an empty
                // back stack and Back does not return to the preview.
                fm.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragment_content_wallpaper, wallpaperShowFragment)
                    .commit()

                Toast.makeText(
                    requireContext(),
                    getString(R.string.wallpaper_selection_activity__wallpaper_preview_fragment_updated),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun initializeAdapter(bundle: Bundle) {
        val data = bundle.get("wallpaper_id_list_key_preview") ?: return
        // Defaults to 0 when the index is absent.
        val selectedIndex = bundle.getInt("wallpaper_selected_index")
        if (data is WallpaperCategoryFragment.WallpaperCategoryItem) {
            val wallpaperCategoryDetailAdapter =
                WallpaperCategoryPreviewAdapter(
                    data.categoryItemList,
                )
            wallpaperCategoryPreviewList.adapter = wallpaperCategoryDetailAdapter
            // Jumps without animation to the item tapped in the detail list.
            wallpaperCategoryPreviewList.scrollToPosition(selectedIndex)
        }
    }

    private fun initializeViews(view: View) {
        wallpaperSetButton = view.findViewById(R.id.wallpaper_set_button)
        wallpaperCategoryPreviewList = view.findViewById(R.id.wallpaper_category_preview_list)
        // Makes each fling settle on a single page, which the click handler relies on when it
        // reads the first visible position.
        PagerSnapHelper().attachToRecyclerView(wallpaperCategoryPreviewList)
    }
}

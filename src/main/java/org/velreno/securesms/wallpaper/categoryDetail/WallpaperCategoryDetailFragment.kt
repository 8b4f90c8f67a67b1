/*
 * Shows the image ids of one wallpaper category in a RecyclerView and, on a tap, opens the preview
 * screen at the tapped item. onCreateView inflates the layout and binds the list field first, then
 * builds the adapter only when arguments are present. The category item arrives in the arguments
 * under one key and is passed on unchanged to the preview fragment.
 */
package org.velreno.securesms.wallpaper.categoryDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import org.msb.vatan.R
import org.velreno.securesms.wallpaper.category.WallpaperCategoryFragment
import org.velreno.securesms.wallpaper.categoryPreview.WallpaperCategoryPreviewFragment

class WallpaperCategoryDetailFragment : Fragment() {

    companion object {}

    /**
     * Set in initializeViews, so reading it before onCreateView has run throws because it is
     * lateinit.
     */
    lateinit var wallpaperCategoryDetailList: RecyclerView

    interface WallpaperItemSelected {
        fun onWallpaperItemSelected(categoryItemList: List<Int>, position: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wallpaper_category_detail, container, false)
        initializeViews(view)
        arguments?.let {
            initializeAdapter(it)
        }
        return view
    }

    private fun initializeViews(view: View) {
        wallpaperCategoryDetailList = view.findViewById(R.id.wallpaper_category_detail_list)
    }

    @Suppress("DEPRECATION")
    fun initializeAdapter(bundle: Bundle) {
        // A missing key ends setup quietly, and a value of any other type also leaves the list
        // without an adapter.
        val data = bundle.get("wallpaper_id_list_key") ?: return
        if (data is WallpaperCategoryFragment.WallpaperCategoryItem) {
            val wallpaperCategoryDetailAdapter = WallpaperCategoryDetailAdapter(
                data.categoryItemList,
                object : WallpaperItemSelected {
                    override fun onWallpaperItemSelected(categoryItemList: List<Int>, position: Int) {

                        val parentFragment = WallpaperCategoryPreviewFragment()
                        val bundle = Bundle()
                        // The preview reads this same key and index, so a tap on position 3 makes
                        // the preview open scrolled to item 3.
                        bundle.putSerializable("wallpaper_id_list_key_preview", data)
                        bundle.putInt("wallpaper_selected_index", position)
                        parentFragment.arguments = bundle
                        // Replace together with addToBackStack lets Back return from the preview
                        // to this list.
                        requireActivity().supportFragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.fragment_content_wallpaper, parentFragment)
                            .commit()
                    }
                },
            )
            wallpaperCategoryDetailList.adapter = wallpaperCategoryDetailAdapter
        }
    }
}

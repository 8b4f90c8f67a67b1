/*
 * Shows the current chat wallpaper as a preview, and opens the category list when the preview or
 * the change button is tapped. onCreateView runs its steps in a fixed order: inflate, read the
 * theme, bind views, attach listeners, load the preview. Each later step reads the lateinit view
 * fields or isDarkTheme set by an earlier one. Navigation replaces this fragment in the activity's
 * wallpaper container and adds the transaction to the back stack, so going back recreates this
 * view and reloads the preview.
 */
package org.velreno.securesms.wallpaper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import org.msb.vatan.R
import org.velreno.securesms.util.BackgroundWallpaperManager
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.wallpaper.category.WallpaperCategoryFragment

class WallpaperShowFragment : Fragment() {

    /**
     * Set on each onCreateView from the current theme before initializeViews, which reads it to
     * choose the info text.
     */
    private var isDarkTheme = false

    lateinit var alreadySelectedWallpaper: ImageView
    lateinit var changeWallpaperButton: Button
    lateinit var wallpaperInfoText: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_wallpaper_show, container, false)
        isDarkTheme = ThemeUtil.isDarkTheme(requireContext())
        initializeViews(rootView)
        initializeListeners()

        // A failure while reading the stored wallpaper is reported and swallowed, so the screen
        // still opens, with an empty preview.
        try {
            initializeWallpaperPreview()
        } catch (e: Exception) {
            ExceptionHandlerUtil.captureException(e)
        }

        return rootView
    }

    private fun initializeListeners() {
        alreadySelectedWallpaper.setOnClickListener {
            navigateToWallpaperCategory()
        }
        changeWallpaperButton.setOnClickListener {
            navigateToWallpaperCategory()
        }
    }

    fun navigateToWallpaperCategory() {
        val wallpaperCategoryFragment = WallpaperCategoryFragment()
        requireActivity().supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(
                R.id.fragment_content_wallpaper,
                wallpaperCategoryFragment,
            )
            .commit()
    }

    private fun initializeViews(rootView: View) {
        alreadySelectedWallpaper = rootView.findViewById(R.id.wallpaper_selection__preview_image)
        changeWallpaperButton = rootView.findViewById(R.id.wallpaper_selection__change_button)
        wallpaperInfoText = rootView.findViewById(R.id.wallpaper_selection__change_info)

        wallpaperInfoText.text = if (isDarkTheme) {
            getString(R.string.wallpaper_selection_activity__wallpaper_show_fragment_info_light)
        } else {
            getString(R.string.wallpaper_selection_activity__wallpaper_show_fragment_info_dark)
        }
    }

    fun initializeWallpaperPreview() {
        // Returns without touching the image when the fragment has no context, for example after
        // it has been detached.
        val context = context ?: return
        val backgroundWallpaperManager = BackgroundWallpaperManager(context)
        val wallpaperDrawable = backgroundWallpaperManager.getBackgroundWallpaper()
        alreadySelectedWallpaper.setImageDrawable(wallpaperDrawable)
    }

}

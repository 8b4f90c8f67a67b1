/*
 * Shows a full-screen camera on a black window: onPreCreate sets the full-screen flag and black
 * colours, then onCreate inflates the layout, locks the view pager, and closes the activity if
 * camera permissions are missing. Otherwise the pager gets an adapter with one CameraXFragment
 * page.
 */
package org.velreno.securesms.v2.scenes.camera

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.databinding.V2ActivityCameraxBinding
import org.velreno.securesms.mediasend.CameraXFragment
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.v2.base.PagerAdapter
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class CameraXActivity : PassphraseRequiredActivity() {

    /**
     * Assigned first thing in onCreate, so reading it earlier throws.
     */
    lateinit var binding: V2ActivityCameraxBinding

    override fun onPreCreate() {
        // makes it full screen
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.black)))
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
    }

    override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
        binding = V2ActivityCameraxBinding.inflate(layoutInflater)
        // Lets LiveData expressions in the layout follow this activity's lifecycle.
        binding.lifecycleOwner = this
        setContentView(binding.root)

        // Swiping is off, so pages can change only from code.
        binding.activityCameraxViewPager.isUserInputEnabled = false

        // Only the first three entries of the permissions array are checked; if any is missing,
        // the activity finishes before an adapter is set.
        if (!Permissions.hasAll(this, MainActivity.PERMISSIONS_ARRAY_FOR_CAMERA[0], MainActivity.PERMISSIONS_ARRAY_FOR_CAMERA[1], MainActivity.PERMISSIONS_ARRAY_FOR_CAMERA[2])) {
            finish()
            return
        }

        val adapter = PagerAdapter(this, listOf(CameraXFragment.newInstance()))

        binding.activityCameraxViewPager.adapter = adapter

    }

}

/*
 * Hosts the image-cropping screen on top of the library's CropImageActivity, handing the layout's
 * crop view to the base class and binding a presenter to this view. The base class drives picking
 * and cropping. This class supplies the camera-or-gallery source dialog and loads a picked image
 * into the crop view. When a crop completes, it returns an OK result whose intent also carries the
 * output URI as a string extra, then finishes. The presenter is bound in onCreate and unbound in
 * onDestroy, so it stays attached only while the activity lives.
 */
package org.velreno.securesms

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageView
import org.ApplicationContext
import org.msb.vatan.R
import org.velreno.securesms.databinding.ActivityCropBinding
import org.velreno.securesms.util.DynamicLanguage
import org.velreno.securesms.util.ResourceUtil

class CropActivity : CropImageActivity(), SExtendContract.View {

    private val presenter: SExtendContract.Presenter = SExtendPresenter()

    private val dynamicLanguage = DynamicLanguage()

    private lateinit var binding: ActivityCropBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCropBinding.inflate(layoutInflater)
        setContentView(binding.root)

        dynamicLanguage.onCreate(this)

        title = getString(R.string.app_name)

        presenter.bindView(this)

        val cropImageView = binding.cropImageView
        // The binding has to be inflated first, so that the base class gets the crop view that is
        // actually on screen.
        setCropImageView(cropImageView)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the passphrase-required flag is cleared each time this screen
        // comes to the front.
        ApplicationContext.setIsPassphraseRequired(false)
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        super.onCropImageComplete(view, result)

        // This is the platform's two-argument setResult, given the intent built by the
        // getResultIntent override below, not this class's three-argument override.
        setResult(RESULT_OK, getResultIntent(result.uriContent, result.error, result.sampleSize))
        finish()
    }

    override fun showImageSourceDialog(openSource: (Source) -> Unit) {
        // The dialog can't be cancelled by touching outside it. Its key listener returns true for
        // every key, so back works only because its key-up is forwarded to the back dispatcher.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onBackPressedDispatcher.onBackPressed()
                }
                true
            }
            .setTitle(ResourceUtil.getResources(this).getString(R.string.CropActivity_select_source))
            .setItems(arrayOf(
                ResourceUtil.getResources(this).getString(R.string.MediaRepository__camera),
                ResourceUtil.getResources(this).getString(R.string.attachment_type_selector__gallery)
            ), { _, item ->
                if (item == 0) {
                    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (captureIntent.resolveActivity(packageManager) != null) {
                        openSource(Source.CAMERA)
                    } else {
                        Toast.makeText(this, R.string.camera_not_supported, Toast.LENGTH_SHORT).show()
                        // With no app able to handle the capture intent, a toast is shown and the
                        // same dialog reopens, so the user stays in it until they choose the
                        // gallery or press back.
                        showImageSourceDialog(openSource)
                    }
                } else {
                    openSource(Source.GALLERY)
                }
            }).show()
    }

    override fun updateRotationCounter(counter: String) {}

    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    override fun onPickImageResult(uri: Uri?) {
        super.onPickImageResult(uri)

        // For a null uri the crop view is left as the base class left it.
        uri?.let {
            binding.cropImageView.setImageUriAsync(uri)
        }
    }

    override fun getResultIntent(uri: Uri?, e: Exception?, sampleSize: Int): Intent {
        val intent = super.getResultIntent(uri, e, sampleSize)
        // Kotlin's toString on a null Uri gives the text "null", so this extra is always present,
        // even when the crop failed.
        intent.putExtra("CROP_ACTIVITY_URI_INTENT_NAME", uri.toString())

        return intent
    }

    override fun setResult(uri: Uri?, e: Exception?, sampleSize: Int) {
        // Builds a crop result from the view's current state plus the given uri, then reloads the
        // view from that result's content uri. No activity result is set on this path.
        val result: CropImageView.CropResult = CropImage.ActivityResult(
            binding.cropImageView.imageUri,
            uri,
            e,
            binding.cropImageView.cropPoints,
            binding.cropImageView.cropRect,
            binding.cropImageView.rotatedDegrees,
            binding.cropImageView.wholeImageRect,
            sampleSize,
        )

        binding.cropImageView.setImageUriAsync(result.uriContent)
    }

    companion object
}

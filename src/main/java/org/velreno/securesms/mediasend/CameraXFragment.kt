/*
 * The camera tab's capture screen (CameraX): the back camera's preview, a shutter that takes a
 * photo into the device's pictures (MediaStore), and a switch between back and front cameras.
 */
package org.velreno.securesms.mediasend

import android.content.ContentValues
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import org.msb.vatan.R
import org.velreno.securesms.logging.Log

class CameraXFragment : Fragment() {

  /**
   * One ImageCapture lives as long as the fragment and is rebound on every flip, so takePhoto uses
   * whichever camera is bound now.
   */
  private val imageCapture = ImageCapture.Builder().build()
  /**
   * Starts on the back camera. The flip button switches between the two default selectors.
   */
  private var cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.camerax_fragment, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val previewView = view.findViewById<PreviewView>(R.id.camerax_preview)
    view.findViewById<ImageButton>(R.id.camerax_capture_button).setOnClickListener { takePhoto() }
    view.findViewById<ImageButton>(R.id.camerax_flip_button).setOnClickListener {
      // Any selector other than DEFAULT_BACK_CAMERA becomes the back camera.
      cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
      bindCamera(previewView)
    }
    bindCamera(previewView)
  }

  /**
   * getInstance completes asynchronously. The listener runs on the main executor, where binding
   * and toasts are allowed.
   */
  private fun bindCamera(previewView: PreviewView) {
    val future = ProcessCameraProvider.getInstance(requireContext())
    future.addListener({
      try {
        val provider = future.get()
        val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
        // Unbinding first frees the shared ImageCapture and the old preview from the previous
        // camera before they are bound to the selected one.
        provider.unbindAll()
        // Binding to viewLifecycleOwner closes the camera when the fragment's view is destroyed.
        provider.bindToLifecycle(viewLifecycleOwner, cameraSelector, preview, imageCapture)
      } catch (e: Exception) {
        Log.w(TAG, "The camera could not be opened.", e)
        // If the fragment is detached by the time the listener runs, context is null and the toast
        // is skipped.
        Toast.makeText(context ?: return@addListener, R.string.CameraXFragment_camera_unavailable, Toast.LENGTH_SHORT).show()
      }
    }, ContextCompat.getMainExecutor(requireContext()))
  }

  private fun takePhoto() {
    val values = ContentValues().apply {
      // The name comes from the current milliseconds, so two shots in the same millisecond get the
      // same display name.
      put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
      put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
    }
    val options = ImageCapture.OutputFileOptions.Builder(requireContext().contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).build()

    // Callbacks run on the main executor, so they can show a Toast directly.
    imageCapture.takePicture(options, ContextCompat.getMainExecutor(requireContext()), object : ImageCapture.OnImageSavedCallback {
      override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // After the fragment is detached, context is null and no toast appears.
        Toast.makeText(context ?: return, R.string.CameraXFragment_photo_saved, Toast.LENGTH_SHORT).show()
      }

      override fun onError(exception: ImageCaptureException) {
        Log.w(TAG, "The photo could not be taken.", exception)
        Toast.makeText(context ?: return, R.string.CameraXFragment_camera_unavailable, Toast.LENGTH_SHORT).show()
      }
    })
  }

  companion object {
    private const val TAG = "CameraXFragment"

    @JvmStatic
    fun newInstance(): CameraXFragment = CameraXFragment()
  }
}

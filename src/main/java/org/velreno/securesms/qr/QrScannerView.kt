/*
 * The camera preview that reads QR codes: it opens the back camera while started, shows its
 * preview in a TextureView or a SurfaceView, and decodes preview frames (zxing) off the main
 * thread, posting each code read to qrData.
 */
package org.velreno.securesms.qr

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.concurrent.SignalExecutors

@Suppress("DEPRECATION")
class QrScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), Camera.PreviewCallback {

  /**
   * Written from the decoding worker through postValue, so observers receive codes on the main
   * thread.
   */
  private val data = MutableLiveData<String>()
  val qrData: LiveData<String> = data

  /**
   * Read only by start, so it must be set before start to take effect.
   */
  private var useTextureView = false
  private var camera: Camera? = null
  /**
   * Lets only one frame be decoded at a time; frames that arrive during a decode are dropped, not
   * queued.
   */
  private val decoding = AtomicBoolean(false)
  private val reader = QRCodeReader()

  /**
   * Releases the camera when the owner is destroyed, even if stop is never called directly.
   */
  private val stopOnDestroy = object : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) = stop()
  }

  fun setUseTextureView(useTextureView: Boolean) {
    this.useTextureView = useTextureView
  }

  fun start(lifecycleOwner: LifecycleOwner) {
    // A second start while a camera is open does nothing.
    if (camera != null) return
    val opened = try {
      // Opens the first back-facing camera and returns null on a device without one, which the
      // elvis below turns into an early return.
      Camera.open()
    } catch (e: RuntimeException) {
      Log.w(TAG, "Camera could not be opened", e)
      null
    } ?: return
    camera = opened
    opened.setPreviewCallback(this)
    // The preview begins only once the added view's surface exists, in its callback.
    addView(if (useTextureView) textureView(opened) else surfaceView(opened), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    lifecycleOwner.lifecycle.addObserver(stopOnDestroy)
  }

  fun stop() {
    camera?.let {
      // The callback is cleared before the release, so no frame is delivered for a released
      // camera.
      it.setPreviewCallback(null)
      it.stopPreview()
      it.release()
    }
    camera = null
    // Removes the preview view; the next start adds a fresh one.
    removeAllViews()
  }

  override fun onPreviewFrame(frame: ByteArray?, camera: Camera?) {
    // Frames are skipped when the preview size cannot be read.
    val size = camera?.parameters?.previewSize ?: return
    if (frame == null || !decoding.compareAndSet(false, true)) return
    val width = size.width
    val height = size.height
    // Width and height are copied first so the worker does not touch the camera.
    SignalExecutors.BOUNDED.execute {
      try {
        // Treats the start of the frame as a full-size luminance plane, with no crop and no
        // horizontal flip.
        val source = PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)
        data.postValue(reader.decode(BinaryBitmap(HybridBinarizer(source))).text)
      } catch (e: ReaderException) {
        // no code in this frame
      } catch (e: IllegalArgumentException) {
        // For example, a frame shorter than width times height.
        Log.w(TAG, e)
      } finally {
        // Runs on every path, so the reader is cleared and the next frame is accepted even after a
        // failure.
        reader.reset()
        decoding.set(false)
      }
    }
  }

  private fun textureView(camera: Camera) = TextureView(context).apply {
    surfaceTextureListener = object : TextureView.SurfaceTextureListener {
      override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = preview { camera.setPreviewTexture(surface) }
      override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit
      // Returning true lets the TextureView release the surface texture itself.
      override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
      override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
    }
  }

  private fun surfaceView(camera: Camera) = SurfaceView(context).apply {
    holder.addCallback(object : SurfaceHolder.Callback {
      override fun surfaceCreated(holder: SurfaceHolder) = preview { camera.setPreviewDisplay(holder) }
      override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
      override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
    })
  }

  /**
   * When attaching the surface throws, the preview is not started and the failure is only logged.
   */
  private fun preview(attach: () -> Unit) {
    try {
      attach()
      // The camera is null if stop ran before the surface arrived, and then nothing starts.
      camera?.startPreview()
    } catch (e: IOException) {
      Log.w(TAG, e)
    }
  }

  companion object {
    private const val TAG = "QrScannerView"
  }
}

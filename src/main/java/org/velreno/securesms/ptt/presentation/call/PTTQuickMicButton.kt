/*
 * Draws a round push-to-talk button that enters a recording state only after the finger has stayed
 * down for 200 ms. Recording ends on release, on cancel, on forceStop, when the view is detached,
 * or after 60 seconds. Touch handling posts delayed runnables on a main-thread Handler.
 * startRecording and stopRecording flip isRecording, swap the fill colour, notify the listener and
 * start or stop a looping pulse animation whose updates drive redraws.
 */
package org.velreno.securesms.ptt.presentation.call

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.MutableLiveData
import org.msb.vatan.R
import org.velreno.securesms.util.ThemeUtil
import kotlin.math.min

class PTTQuickMicButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private val idleColor = ThemeUtil.getThemedColor(context, R.attr.colorAccent)
  /**
   * This is idleColor blended 85% toward white, so the fill turns pale while recording; onDraw
   * then tints the icon with idleColor so it stays visible against it.
   */
  private val talkingColor = ColorUtils.blendARGB(idleColor, Color.WHITE, 0.85f)

  private val buttonPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
    color = idleColor
  }

  private val pulsePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    color = idleColor
  }

  private val micIcon = ContextCompat.getDrawable(context, R.drawable.ic_ptt_mic)

  private var pulseAnimator: ValueAnimator? = null
  private var pulseFraction: Float = 0f

  /**
   * Called with true from startRecording and with false from stopRecording, on the main thread.
   */
  var onRecordingStateChangedListener: ((Boolean) -> Unit)? = null
  private var isRecording: Boolean = false

  /**
   * Set on press and cleared on release or start; the delayed runnable checks it, so a start that
   * was cancelled in between does nothing.
   */
  private var isRecordingRequested = false

  private var recordingRunnable: Runnable? = null
  private val recordDelayMs = 200L

  private var autoStopRunnable: Runnable? = null
  private val maxRecordingTimeMs = 60_000L

  private var micStatusLiveData: MutableLiveData<String>? = null

  fun setMicStatusData(micStatus: MutableLiveData<String>) {
    micStatusLiveData = micStatus
  }

  /**
   * Bound to the main looper, so both delayed runnables run on the UI thread where the view's
   * state and invalidate are used.
   */
  private val handler = Handler(Looper.getMainLooper())

  private fun dpToPx(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // The view asks for 52dp and then becomes square at the smaller resolved side. For example, at
    // density 3, with an exact width of 200px and a wrap height of at most 500px, height resolves
    // to 156, so the size is 156x156.
    val desiredSizePx = dpToPx(52f).toInt()
    val width = resolveSize(desiredSizePx, widthMeasureSpec)
    val height = resolveSize(desiredSizePx, heightMeasureSpec)
    val size = min(width, height)
    setMeasuredDimension(size, size)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val cx = width / 2f
    val cy = height / 2f
    // The 4dp inset leaves room for the pulse ring, which grows by up to 4dp beyond this radius
    // and so reaches the view edge.
    val radius = (min(width, height) / 2f) - dpToPx(4f)

    if (isRecording) {
      val pulseRadius = radius + dpToPx(4f) * pulseFraction
      pulsePaint.strokeWidth = dpToPx(2f)
      // Alpha fades from 180 at fraction 0 to 0 at fraction 1; for example, 0.5 gives 90.
      pulsePaint.alpha = (180 * (1f - pulseFraction)).toInt().coerceIn(0, 255)
      canvas.drawCircle(cx, cy, pulseRadius, pulsePaint)
    }

    canvas.drawCircle(cx, cy, radius, buttonPaint)

    micIcon?.let { icon ->
      if (isRecording) {
        icon.setColorFilter(idleColor, PorterDuff.Mode.SRC_IN)
      } else {
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
      }
      // iconSize is a half-width, so the square bounds span 0.9 of the radius; a radius of 74
      // gives iconSize 33 and a 66px icon.
      val iconSize = (radius * 0.45f).toInt()
      val left = (cx - iconSize).toInt()
      val top = (cy - iconSize).toInt()
      val right = (cx + iconSize).toInt()
      val bottom = (cy + iconSize).toInt()
      icon.setBounds(left, top, right, bottom)
      icon.draw(canvas)
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        // A non-empty string in the status LiveData blocks the press. The event is still consumed,
        // so the later UP arrives, scales back to 1 and cancels nothing pending.
        val currentUser = micStatusLiveData?.value
        if (!currentUser.isNullOrEmpty()) {
          return true
        }
        animate().scaleX(0.94f).scaleY(0.94f).setDuration(120).start()

        // Drops any runnable left from an earlier press so only one delayed start is pending.
        cancelRecordingRequest() // clean old

        isRecordingRequested = true

        recordingRunnable = Runnable {
          if (isRecordingRequested) {
            startRecording()
          }
        }

        // A press released within 200 ms hits the UP branch first, which removes this runnable, so
        // no recording starts.
        handler.postDelayed(recordingRunnable!!, recordDelayMs)
        return true
      }

      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL -> {
        animate().scaleX(1f).scaleY(1f).setDuration(120).start()

        if (isRecording) {
          stopRecording()
        } else {
          cancelRecordingRequest()
        }
        return true
      }

      else -> return super.onTouchEvent(event)
    }
  }

  private fun cancelRecordingRequest() {
    recordingRunnable?.let {
      handler.removeCallbacks(it)
    }
    recordingRunnable = null
    isRecordingRequested = false
  }

  /**
   * Lets callers end a recording or a pending start from outside touch handling, using the same
   * branching as a release.
   */
  fun forceStop() {
    if (isRecording) {
      stopRecording()
    } else {
      cancelRecordingRequest()
    }
  }

  private fun startRecording() {
    isRecording = true
    isRecordingRequested = false
    buttonPaint.color = talkingColor
    onRecordingStateChangedListener?.invoke(true)
    startPulse()

    autoStopRunnable = Runnable {
      if (isRecording) {
        stopRecording()
      }
    }
    // Stops after 60 s even while the finger is still down; the later UP then finds isRecording
    // false and only cancels the request.
    handler.postDelayed(autoStopRunnable!!, maxRecordingTimeMs)

    invalidate()
  }

  private fun stopRecording() {
    // This guard makes repeated calls, such as a release after the auto-stop or a detach, do
    // nothing, so the listener gets false once per recording.
    if (!isRecording) return

    autoStopRunnable?.let {
      handler.removeCallbacks(it)
    }

    autoStopRunnable = null

    stopPulse()
    isRecording = false
    isRecordingRequested = false
    buttonPaint.color = idleColor
    onRecordingStateChangedListener?.invoke(false)
    invalidate()
  }

  private fun startPulse() {
    pulseAnimator?.cancel()

    val animator = ValueAnimator.ofFloat(0f, 1f).apply {
      duration = 1_000L
      repeatMode = ValueAnimator.RESTART
      repeatCount = ValueAnimator.INFINITE
      interpolator = AccelerateDecelerateInterpolator()

      // Each frame stores the fraction and redraws; with RESTART the ring jumps back to its base
      // size every second, then expands and fades.
      addUpdateListener {
        pulseFraction = it.animatedValue as Float
        invalidate()
      }
    }

    animator.start()
    pulseAnimator = animator
  }

  private fun stopPulse() {
    pulseAnimator?.cancel()
    pulseAnimator = null
    // Reset so the next recording starts the ring at the base radius.
    pulseFraction = 0f
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    // If recording was active when the view leaves the window, the listener still receives false;
    // the next call clears any pending start.
    stopRecording()
    cancelRecordingRequest()

    autoStopRunnable?.let {
      handler.removeCallbacks(it)
    }
    autoStopRunnable = null

    stopPulse()
    // Once this is cleared, presses are no longer gated until setMicStatusData is called again.
    micStatusLiveData = null
  }
}

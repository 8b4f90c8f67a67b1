/*
 * A custom View drawn as a filled circle with a centred label, colour and text set by whether it
 * is recording and whether the watched room is this channel's. A touch down either calls the
 * connection listener or posts startRecording on a main-thread Handler after 200 ms. Up or cancel
 * goes through forceStop, which drops that pending start and ends recording. startRecording posts
 * an auto-stop, and both start and stop report to the recording listener. The room LiveData is
 * observed only while attached, and each change only triggers a redraw.
 */
package org.velreno.securesms.ptt.presentation.call

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.msb.vatan.R
import org.velreno.securesms.conferencecall.model.RoomInfo
import org.velreno.securesms.util.ThemeUtil
import kotlin.math.min

/**
 * The call screen's big push-to-talk button. While the current room is another channel (or none)
 * a tap asks to connect; in this channel's room, holding it for 200 ms starts talking and letting
 * go stops, at the latest after 60 seconds. Nobody can start while someone else is speaking.
 */
class PTTMicButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  /**
   * Read once when the view is built, so a later theme change is not picked up until the view is
   * recreated.
   */
  private val accentColor = ThemeUtil.getThemedColor(context, R.attr.colorAccent)
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.WHITE
    textAlign = Paint.Align.CENTER
    // 16 sp turned into pixels with the display's density and font scale.
    textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
  }

  /**
   * Bound to the main looper, so the delayed start and auto-stop run on the same thread as touch
   * events and onDraw.
   */
  private val handler = Handler(Looper.getMainLooper())
  private val startRunnable = Runnable { startRecording() }
  private val autoStopRunnable = Runnable { stopRecording() }
  /**
   * Registered with observeForever, so it must be removed by hand; setRoomInfoData and
   * onDetachedFromWindow both do that.
   */
  private val roomObserver = Observer<RoomInfo?> { invalidate() }

  /**
   * A null or empty value means the floor is free; any other text stops a press from scheduling a
   * start.
   */
  private var micStatus: LiveData<String>? = null
  private var roomInfo: LiveData<RoomInfo>? = null
  private var channelId: String? = null
  private var onRecordingStateChanged: ((Boolean) -> Unit)? = null
  private var onConnectionRequest: (() -> Unit)? = null

  var isRecording: Boolean = false
    private set

  fun setMicStatusData(micStatus: LiveData<String>) {
    this.micStatus = micStatus
  }

  fun setRoomInfoData(roomInfo: LiveData<RoomInfo>, channelId: String) {
    // Unhooks the old LiveData before swapping, so a replaced room source no longer redraws this
    // view; while detached, onAttachedToWindow registers the new one instead.
    this.roomInfo?.removeObserver(roomObserver)
    this.roomInfo = roomInfo
    this.channelId = channelId
    if (isAttachedToWindow) roomInfo.observeForever(roomObserver)
  }

  fun setOnRecordingStateChangedListener(listener: (Boolean) -> Unit) {
    onRecordingStateChanged = listener
  }

  fun setOnConnectionRequestListener(listener: () -> Unit) {
    onConnectionRequest = listener
  }

  private val isConnected: Boolean
    get() = channelId != null && roomInfo?.value?.roomId == channelId

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        if (!isConnected) {
          onConnectionRequest?.invoke()
        } else if (micStatus?.value.isNullOrEmpty()) {
          // Clears any pending start first, so repeated downs never queue two starts.
          handler.removeCallbacks(startRunnable)
          handler.postDelayed(startRunnable, 200L)
        }
        // Consumes the down even when nothing was scheduled, so this view still receives the
        // matching up or cancel.
        return true
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        // Releasing within 200 ms removes the pending start and stopRecording does nothing, so a
        // quick tap never opens the microphone.
        forceStop()
        if (event.action == MotionEvent.ACTION_UP) performClick()
        return true
      }
    }
    return super.onTouchEvent(event)
  }

  override fun performClick(): Boolean = super.performClick()

  /** Stops talking now, or drops a press that hasn't started talking yet. */
  fun forceStop() {
    handler.removeCallbacks(startRunnable)
    stopRecording()
  }

  private fun startRecording() {
    // Checks the room again because it may have changed during the 200 ms delay.
    if (isRecording || !isConnected) return
    isRecording = true
    // Caps one press at 60 s; stopRecording removes this runnable when talking ends earlier.
    handler.postDelayed(autoStopRunnable, 60_000L)
    onRecordingStateChanged?.invoke(true)
    invalidate()
  }

  private fun stopRecording() {
    // Returning here keeps forceStop from reporting false when nothing was recording.
    if (!isRecording) return
    handler.removeCallbacks(autoStopRunnable)
    isRecording = false
    onRecordingStateChanged?.invoke(false)
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    paint.color = when {
      // Recording lightens the accent by mixing in 40% white; connected uses the plain accent;
      // anything else is grey.
      isRecording -> ColorUtils.blendARGB(accentColor, Color.WHITE, 0.4f)
      isConnected -> accentColor
      else -> Color.GRAY
    }
    val radius = min(width, height) / 2f
    canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    val label = context.getString(if (isConnected) R.string.PTT__speak else R.string.PTT__connect)
    // Moves the baseline so the glyphs sit centred: with ascent -15 and descent 4 the baseline
    // goes 5.5 px below the centre.
    canvas.drawText(label, width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    roomInfo?.observeForever(roomObserver)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    roomInfo?.removeObserver(roomObserver)
    // Ends a held press when the view leaves the window, so the listener still hears false.
    forceStop()
  }
}

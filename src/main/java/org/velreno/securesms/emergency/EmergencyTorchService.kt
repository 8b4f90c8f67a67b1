/*
 * Runs the emergency torch controls apart from the screen: the steady flashlight and the strobe
 * through the camera manager's torch (never both at once), and the alarm sound. The screen asks
 * for a change through setFlash/setStrobe/setAlarm and follows the running state through state;
 * the service stops itself once everything is off.
 */
package org.velreno.securesms.emergency

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.velreno.securesms.logging.Log

/**
 * All work runs on the main thread: the service callbacks and the strobe runnable, posted to the
 * main looper, share strobeLit, alarm and _state without locks.
 */
class EmergencyTorchService : Service() {

  private val handler = Handler(Looper.getMainLooper())
  /**
   * The torch state the strobe set last; each tick flips it so the light alternates.
   */
  private var strobeLit = false
  private var alarm: Ringtone? = null

  /**
   * Each tick flips the torch and posts itself again 100 ms later, so one on-off cycle takes 200
   * ms; it keeps going until removeCallbacks drops it.
   */
  private val strobe = object : Runnable {
    override fun run() {
      strobeLit = !strobeLit
      torch(strobeLit)
      handler.postDelayed(this, STROBE_PERIOD_MS)
    }
  }

  /**
   * Can't be bound; it is driven only by startService intents.
   */
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // An intent with no target changes nothing.
    val target = intent?.getStringExtra(EXTRA_TARGET)?.let { TorchTarget.valueOf(it) }
    if (target != null) apply(target, intent.getBooleanExtra(EXTRA_ON, false))
    // START_NOT_STICKY: if the system kills the service, it is not restarted with a null intent,
    // so nothing turns itself back on.
    return START_NOT_STICKY
  }

  /**
   * Stops every output and resets the shared state, so the screen sees everything off even when
   * the system ends the service.
   */
  override fun onDestroy() {
    handler.removeCallbacks(strobe)
    torch(false)
    alarm?.stop()
    _state.value = TorchState()
    super.onDestroy()
  }

  private fun apply(target: TorchTarget, on: Boolean) {
    // Turning the flash on clears the strobe and the other way round; turning one off leaves the
    // other as it was. For example, with the strobe on, setFlash(true) gives flashOn=true,
    // strobeOn=false.
    val current = _state.value ?: TorchState()
    val next = when (target) {
      TorchTarget.FLASH -> current.copy(flashOn = on, strobeOn = current.strobeOn && !on)
      TorchTarget.STROBE -> current.copy(strobeOn = on, flashOn = current.flashOn && !on)
      TorchTarget.ALARM -> current.copy(alarmOn = on)
    }

    // A running strobe is cancelled first so two runnables never tick together; a strobe still
    // wanted starts again from the current strobeLit, and otherwise the torch is set straight to
    // flashOn.
    handler.removeCallbacks(strobe)
    when {
      next.strobeOn -> handler.post(strobe)
      else -> torch(next.flashOn)
    }
    // The alarm is touched only when its setting changes, so a flash or strobe request doesn't
    // restart the sound.
    if (next.alarmOn != current.alarmOn) alarm(next.alarmOn)

    _state.value = next
    // With everything off the service ends, and onDestroy then switches the torch off again and
    // resets the state.
    if (!next.flashOn && !next.strobeOn && !next.alarmOn) stopSelf()
  }

  private fun torch(on: Boolean) {
    // Uses the first camera that reports a flash; if there is none, it logs and returns without
    // changing anything.
    val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
    try {
      val cameraId = cameraManager.cameraIdList.firstOrNull {
        cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
      } ?: return Log.w(TAG, "No camera with a flash")
      cameraManager.setTorchMode(cameraId, on)
    } catch (e: CameraAccessException) {
      Log.w(TAG, e)
    } catch (e: IllegalArgumentException) {
      Log.w(TAG, e)
    }
  }

  private fun alarm(on: Boolean) {
    if (!on) {
      alarm?.stop()
      return
    }
    // The ringtone is made once and reused; USAGE_ALARM routes it as an alarm, and looping is set
    // only from API 28 because setLooping does not exist below it.
    val ringtone = alarm ?: RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))?.also {
      it.audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
      if (Build.VERSION.SDK_INT >= 28) it.isLooping = true
      alarm = it
    }
    // With no default alarm sound, alarm stays null and only a warning is logged; the next request
    // tries again.
    ringtone?.play() ?: Log.w(TAG, "No alarm sound")
  }

  companion object {
    private const val TAG = "EmergencyTorchService"
    private const val EXTRA_TARGET = "target"
    private const val EXTRA_ON = "on"
    private const val STROBE_PERIOD_MS = 100L

    /**
     * Lives in the companion so the screen can observe it without binding; it outlives each
     * service instance and is reset in onDestroy.
     */
    private val _state = MutableLiveData(TorchState())

    @JvmStatic
    val state: LiveData<TorchState> = _state

    @JvmStatic
    fun setFlash(context: Context, on: Boolean) = send(context, TorchTarget.FLASH, on)

    @JvmStatic
    fun setStrobe(context: Context, on: Boolean) = send(context, TorchTarget.STROBE, on)

    @JvmStatic
    fun setAlarm(context: Context, on: Boolean) = send(context, TorchTarget.ALARM, on)

    /**
     * Every change travels as a startService intent carrying the target's enum name and the on
     * flag, which onStartCommand reads back with valueOf.
     */
    private fun send(context: Context, target: TorchTarget, on: Boolean) {
      context.startService(
        Intent(context, EmergencyTorchService::class.java)
          .putExtra(EXTRA_TARGET, target.name)
          .putExtra(EXTRA_ON, on)
      )
    }
  }
}

/*
 * Serializes all push-to-talk audio transitions on one single-thread executor. Public calls and
 * router callbacks become events that are launched on the session scope. The state machine reduces
 * each event into a new snapshot plus a list of actions, and those actions drive the router, the
 * room's microphone, the beep and two timers. The eventLock mutex keeps the reduction and the
 * actions of one event from interleaving with another event across suspension points. After
 * release, every post is dropped and the executor shuts down once cleanup finishes.
 */
package org.velreno.securesms.ptt.audio

import android.content.Context
import android.media.AudioDeviceInfo
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.velreno.securesms.logging.Log

/**
 * PTT oturumunun tek ses sahibi ve seri kontrol kapısı.
 *
 * Tüm ses durumu geçişleri `executor` üzerinden geçer; bu yüzden mikrofon
 * açma/kapama, ses yolu alma/bırakma ve değişim olayları arasında yarış olmaz.
 */
internal class PttAudioSession(
  context: Context,
  private val onBeep: () -> Unit,
  private val linger: Boolean = false,
  private val lingerMs: Long = 3000L,
  private val onTransmitEnded: (() -> Unit)? = null,
) : PttAudioRouter.Listener {

  private val machine = PttAudioStateMachine(linger)
  private val eventLock = Mutex()
  private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
    Thread(runnable, "PttAudioSession")
  }
  private val scope = CoroutineScope(executor.asCoroutineDispatcher() + SupervisorJob())
  /**
   * The router's own work is passed through postToSession, so it runs on the session thread and
   * stops being accepted after release.
   */
  private val router = PttAudioRouter(context, this) { task -> postToSession(task) }
  private var room: Room? = null
  private var lingerJob: Job? = null
  private var armingTimeoutJob: Job? = null

  /** Yol alma üretimi; iptal sonrası gecikmiş başarı olaylarını elemek içindir. */
  private var generation = 0

  /**
   * release sets this from the caller's thread while launchOnSession reads it, so volatility lets
   * later posts see the flag.
   */
  @Volatile
  private var released = false

  /**
   * Okunur anlık görünüm; gerçek durum yalnızca oturum görevinde değişir.
   */
  @Volatile
  private var snapshot = PttAudioSnapshot()

  /**
   * Yayın tutuluyor mu.
   */
  val isTransmitting: Boolean
    get() = snapshot.transmitting

  /**
   * Cihaz listesi değişince çağrılan geri çağrı.
   */
  var onDevicesChanged: ((List<PttAudioDevice>, PttAudioDevice?) -> Unit)? = null

  /**
   * Bağlı cihazlar.
   */
  val availableDevices: List<PttAudioDevice>
    get() = router.availableDevices

  /**
   * Seçili cihaz.
   */
  val selectedDevice: PttAudioDevice?
    get() = router.selectedDevice

  /**
   * Tercih edilen çıkış cihazı.
   */
  fun preferredOutputDeviceInfo(): AudioDeviceInfo? = router.preferredOutputDeviceInfo()

  /**
   * Kanala katılınca ses yönlendiricisini başlatır.
   */
  fun onChannelJoined(room: Room) {
    // The room is stored before the router start and ChannelJoined are queued, so a microphone
    // action triggered by them can find it.
    this.room = room
    postToSession { router.start() }
    dispatch(PttAudioEvent.ChannelJoined)
  }

  /**
   * Olayı kilit altında sıralı işler.
   */
  suspend fun handleEvent(event: PttAudioEvent) {
    eventLock.withLock {
      handleEventLocked(event)
    }
  }

  /**
   * PTT düğmesi.
   */
  fun onPttPressed() = dispatch(PttAudioEvent.PttPressed)

  /**
   * PTT bırakma.
   */
  fun onPttReleased() = dispatch(PttAudioEvent.PttReleased)

  /**
   * Söz hakkı bırakıldığında PTT bırakma olayı gibi işlenir.
   */
  fun onFloorYielded() = dispatch(PttAudioEvent.PttReleased)

  /**
   * Uzak konuşucu başladı/bitti.
   */
  fun onRemoteSpeakingChanged(speaking: Boolean) = dispatch(
    if (speaking) PttAudioEvent.RemoteSpeakingStarted else PttAudioEvent.RemoteSpeakingStopped,
  )

  /**
   * El ile cihaz seçimi.
   */
  fun selectDevice(device: PttAudioDevice?) {
    postToSession { router.selectDevice(device) }
  }

  /**
   * Oturumu kapatır; blokaj yapan ses API'si çağrısı UI iş parçacığına taşınmaz.
   */
  fun release() {
    if (!released) {
      released = true
      // Cleanup runs as a session task, so it queues behind pending events. ChannelLeft goes
      // through handleEvent directly because dispatch would drop it once released is true.
      scope.launch {
        armingTimeoutJob?.cancel()
        armingTimeoutJob = null
        lingerJob?.cancel()
        lingerJob = null
        handleEvent(PttAudioEvent.ChannelLeft)
        router.stop()
        room = null
      }.invokeOnCompletion {
        // The scope is cancelled and the executor shut down only after cleanup completes, so
        // router.stop is not cut off.
        scope.cancel()
        executor.shutdown()
      }
    }
  }

  override fun onRouteReady() {
    // The generation is captured when the callback arrives. If AcquireRoute or ReleaseRoute bumps
    // it before the task runs, the check fails and the stale RouteReady is dropped. For example, 3
    // is captured, a release raises it to 4, and the event is ignored.
    val activation = generation
    launchOnSession {
      if (generation == activation) handleEvent(PttAudioEvent.RouteReady)
    }
  }

  override fun onRouteFailed() = dispatch(PttAudioEvent.RouteFailed)

  override fun onFocusLost() = dispatch(PttAudioEvent.FocusLost)

  override fun onDevicesChanged(devices: List<PttAudioDevice>, selected: PttAudioDevice?) {
    onDevicesChanged?.invoke(devices, selected)
  }

  private fun launchOnSession(block: suspend () -> Unit) {
    if (!released) scope.launch { block() }
  }

  private fun postToSession(block: () -> Unit) {
    launchOnSession { block() }
  }

  /**
   * Events are launched as new coroutines rather than handled inline, so timers and microphone
   * failures raised inside apply wait for the non-reentrant lock instead of re-entering it.
   */
  private fun dispatch(event: PttAudioEvent) = launchOnSession { handleEvent(event) }

  private suspend fun handleEventLocked(event: PttAudioEvent) {
    val before = snapshot
    val state = machine.reduce(before, event)
    snapshot = state.snapshot
    // onTransmitEnded fires only on the edge where transmitting goes from true to false, and
    // before the actions run. Its exceptions are logged so the actions still get applied.
    if (before.transmitting && !snapshot.transmitting) {
      try {
        onTransmitEnded?.invoke()
      } catch (error: Exception) {
        Log.w(TAG, "Yayın bitiş geri çağrısı hata verdi: ${error.javaClass.simpleName}")
      }
    }
    if (state.snapshot != before || state.actions.isNotEmpty()) {
      Log.d(TAG, "$event: ${before.state} -> ${state.snapshot.state} ${state.actions}")
    }
    state.actions.forEach { action -> apply(action) }
    // Hazırlık veya yayın sırasında ses yolu düşerse günlüğe yazılır.
    if ((event is PttAudioEvent.RouteFailed || event is PttAudioEvent.FocusLost) &&
      (before.state == PttAudioState.ARMING || before.state == PttAudioState.LIVE)
    ) {
      Log.w(TAG, "Ses yolu düştü: $event, durum=${before.state}, yayında=${before.transmitting}")
    }
    // Leaving ARMING by any event cancels the pending timeout, so a late ArmingTimeout cannot
    // reach a later state.
    if (state.snapshot.state != PttAudioState.ARMING) {
      armingTimeoutJob?.cancel()
      armingTimeoutJob = null
    }
  }

  private suspend fun apply(action: PttAudioAction) {
    when (action) {
      is PttAudioAction.AcquireRoute -> {
        // Bumping the generation makes route-ready callbacks from earlier acquisitions stale.
        generation += 1
        armingTimeoutJob?.cancel()
        // Başarı bildirimi gelmezse hazırlık durumu askıda kalmasın.
        armingTimeoutJob = scope.launch {
          // If the state machine is still arming 1500 ms after acquire, the timeout event is
          // queued.
          delay(1500L)
          dispatch(PttAudioEvent.ArmingTimeout)
        }
        router.acquire()
      }

      is PttAudioAction.ReleaseRoute -> {
        generation += 1
        armingTimeoutJob?.cancel()
        armingTimeoutJob = null
        router.release()
      }

      is PttAudioAction.SetMicEnabled -> setMicrophoneEnabled(action.enabled)

      is PttAudioAction.PlayBeep -> onBeep()

      is PttAudioAction.StartLinger -> {
        lingerJob?.cancel()
        // Restarting replaces any earlier timer, so only the latest linger expires, after lingerMs
        // (3000 by default).
        lingerJob = scope.launch {
          delay(lingerMs)
          dispatch(PttAudioEvent.LingerExpired)
        }
      }

      is PttAudioAction.CancelLinger -> {
        lingerJob?.cancel()
        lingerJob = null
      }
    }
  }

  private suspend fun setMicrophoneEnabled(enabled: Boolean) {
    // This is a silent no-op before a room is joined, after release, or when there is no local
    // participant.
    val room = room ?: return
    val local = room.localParticipant ?: return
    try {
      if (enabled) {
        local.setMicrophoneEnabled(true)
      } else {
        // Mikrofon parçası varsa yayından sökülür; yoksa mikrofon kapatılır.
        val prudent = local.getTrackPublication(Track.Source.MICROPHONE)?.track
        // When a microphone publication holds a track, disabling unpublishes that track instead of
        // only toggling the microphone.
        if (prudent != null) {
          local.unpublishTrack(prudent, true)
        } else {
          local.setMicrophoneEnabled(false)
        }
      }
    } catch (error: Throwable) {
      Log.w(TAG, "Mikrofon $enabled yapılamadı: ${error.message}")
      // Only a failed enable is turned into a route failure so the state machine can react. A
      // failed disable is just logged.
      if (enabled) dispatch(PttAudioEvent.RouteFailed)
    }
  }

  private companion object {
    const val TAG = "PttAudioSession"
  }
}

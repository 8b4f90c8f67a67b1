package org.velreno.securesms.emergency

/** One-shot instruction to the UI. */
sealed interface EmergencyEffect {
  /** Flip the camera torch on [target] to [on]. */
  data class Torch(val target: TorchTarget, val on: Boolean) : EmergencyEffect

  /** An error the UI should surface. */
  data class ShowError(val error: EmergencyError) : EmergencyEffect
}

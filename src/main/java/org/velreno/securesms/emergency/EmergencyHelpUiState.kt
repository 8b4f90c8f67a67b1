/*
 * The emergency help screen's state as one value, and pure helpers for it: toggling torch controls, diffing two torch states,
 * working out contact edits from a picker result or a removal, and rounding a retry delay up to
 * minutes. A caller toggles a TorchState, then passes the old and new states to changedTargets to
 * learn which controls to switch and to what. Each ContactEdit carries the full new contact list,
 * the added addresses and the removed addresses.
 */
package org.velreno.securesms.emergency

/**
 * Everything the emergency help UI needs, as one value.
 */
data class EmergencyHelpUiState(
  val contacts: List<EmergencyContact> = emptyList(),
  /** True while a contact save is in flight. */
  val savingContacts: Boolean = false,
  val torch: TorchState = TorchState(),
  val sending: Boolean = false,
  val dialog: EmergencyDialog? = null
)


fun TorchState.toggled(target: TorchTarget): TorchState = when (target) {
  TorchTarget.FLASH -> {
    // Flash and strobe are never both turned on by a toggle; switching either one off leaves the
    // other as it was.
    val turningOn = !flashOn
    // Turning the flash on turns the strobe off
    copy(flashOn = turningOn, strobeOn = if (turningOn) false else strobeOn)
  }
  TorchTarget.STROBE -> {
    val turningOn = !strobeOn
    // Same rule as the flash: turning the strobe on forces the flash off.
    copy(strobeOn = turningOn, flashOn = if (turningOn) false else flashOn)
  }
  // The alarm is independent of both lights.
  TorchTarget.ALARM -> copy(alarmOn = !alarmOn)
}

/** The targets whose on/off state differs between [old] and [new], each with its state in [new]. */
fun changedTargets(old: TorchState, new: TorchState): List<Pair<TorchTarget, Boolean>> = buildList {
  // Entries come in strobe, flash, alarm order, so turning the flash on while the strobe is on
  // yields [STROBE to false, FLASH to true].
  if (old.strobeOn != new.strobeOn) add(TorchTarget.STROBE to new.strobeOn)
  if (old.flashOn != new.flashOn) add(TorchTarget.FLASH to new.flashOn)
  if (old.alarmOn != new.alarmOn) add(TorchTarget.ALARM to new.alarmOn)
}

/**
 * What saving a picker result changes, given the stored [saved] contacts and the contacts the
 * picker [picked]: every picked contact (a saved one keeps its stored data but takes the picked
 * name), the addresses of newly picked contacts, and the addresses of saved contacts the picker
 * dropped.
 */
fun contactEditFromPick(saved: List<EmergencyContact>, picked: List<EmergencyContact>): ContactEdit {
  // With duplicate saved addresses, the last one wins.
  val savedByAddress = saved.associateBy { it.address }
  val pickedAddresses = picked.map { it.address }.toSet()
  // Matching is by address only, so a picked contact whose address is already saved is not counted
  // as added.
  val added = picked.filter { it.address !in savedByAddress }
  return ContactEdit(
    picked.map { fresh ->
      val stored = savedByAddress[fresh.address]
      if (stored == null) fresh else stored.copy(name = fresh.name)
    },
    added.map { it.address },
    savedByAddress.keys.filterNot { it in pickedAddresses }
  )
}

/**
 * What removing one contact changes, or null when [address] isn't saved.
 */
fun contactEditRemoving(saved: List<EmergencyContact>, address: String): ContactEdit? =
  saved
    .filterNot { it.address == address }
    .takeIf { it.size != saved.size }
    ?.let { ContactEdit(it, emptyList(), listOf(address)) }

/**
 * The number of whole minutes in [durationMillis], rounded up; zero or negative durations give 0.
 */
fun retryMinutes(durationMillis: Long): Int {
  if (durationMillis <= 0L) return 0
  // Adding 59_999 before dividing rounds up: 60_000 gives 1, and 60_001 gives 2.
  return ((durationMillis + 59_999L) / 60_000L).toInt()
}

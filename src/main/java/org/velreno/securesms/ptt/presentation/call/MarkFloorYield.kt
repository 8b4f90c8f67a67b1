/*
 * Raises PTTCurrentRoom's floor-yield flag by setting its value to true.
 */
package org.velreno.securesms.ptt.presentation.call

fun markFloorYield() {
    PTTCurrentRoom.floorYieldEvent.value = true
}

/*
 * An angle, made from degrees and read as degrees or radians.
 */
package org.velreno.securesms.mgrs.geom

class Angle private constructor(val degrees: Double) {

  val radians: Double get() = Math.toRadians(degrees)

  override fun toString(): String = "$degrees°"

  companion object {
    @JvmStatic
    fun fromDegrees(degrees: Double): Angle = Angle(degrees)
  }
}

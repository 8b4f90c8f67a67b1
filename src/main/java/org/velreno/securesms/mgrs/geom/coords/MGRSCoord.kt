/*
 * A point in the Military Grid Reference System, made from latitude and longitude on WGS84:
 * the UTM zone and latitude band, the 100 km square letters and a 1 m easting and northing,
 * written "31N AA 66021 00000". MGRS covers 80°S to 84°N; the polar regions are refused.
 */
package org.velreno.securesms.mgrs.geom.coords

import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import org.velreno.securesms.mgrs.geom.Angle

class MGRSCoord private constructor(
  val zone: Int,
  val band: Char,
  val square: String,
  val easting: Int,
  val northing: Int
) {

  override fun toString(): String = "%d%c %s %05d %05d".format(zone, band, square, easting, northing)

  companion object {
    private const val A = 6378137.0
    private const val F = 1 / 298.257223563
    private const val K0 = 0.9996
    private const val BANDS = "CDEFGHJKLMNPQRSTUVWX"
    private const val COLUMNS = "ABCDEFGHJKLMNPQRSTUVWXYZ"
    private const val ROWS = "ABCDEFGHJKLMNPQRSTUV"

    @JvmStatic
    fun fromLatLon(latitude: Angle, longitude: Angle): MGRSCoord {
      val lat = latitude.degrees
      val lon = ((longitude.degrees + 180) % 360 + 360) % 360 - 180
      require(lat >= -80 && lat <= 84) { "Outside the UTM area: $lat" }

      val band = BANDS[minOf(((lat + 80) / 8).toInt(), BANDS.lastIndex)]
      var zone = ((lon + 180) / 6).toInt() + 1
      if (zone > 60) zone = 60
      // Norway and Svalbard have zones of their own widths
      if (band == 'V' && lon >= 3 && lon < 12) zone = 32
      if (band == 'X' && lon >= 0 && lon < 42) zone = if (lon < 9) 31 else if (lon < 21) 33 else if (lon < 33) 35 else 37

      val e2 = F * (2 - F)
      val ep2 = e2 / (1 - e2)
      val phi = Math.toRadians(lat)
      val lon0 = Math.toRadians((zone - 1) * 6 - 180 + 3.0)
      val n = A / sqrt(1 - e2 * sin(phi) * sin(phi))
      val t = tan(phi) * tan(phi)
      val c = ep2 * cos(phi) * cos(phi)
      val a = cos(phi) * (Math.toRadians(lon) - lon0)
      val m = A * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi -
        (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * sin(2 * phi) +
        (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * sin(4 * phi) -
        (35 * e2 * e2 * e2 / 3072) * sin(6 * phi))

      val x = K0 * n * (a + (1 - t + c) * a * a * a / 6 + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * a * a * a * a * a / 120) + 500000
      var y = K0 * (m + n * tan(phi) * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * a * a * a * a / 24 +
        (61 - 58 * t + t * t + 600 * c - 330 * ep2) * a * a * a * a * a * a / 720))
      if (lat < 0) y += 10000000

      // The 100 km square: columns start at A, J or S by zone set, rows at A or F and repeat every
      // 2000 km; I and O are never used.
      val set = (zone - 1) % 6 + 1
      val columnOrigin = when (set % 3) { 1 -> 0; 2 -> 8; else -> 16 }
      val column = COLUMNS[(columnOrigin + floor(x / 100000).toInt() - 1) % COLUMNS.length]
      val rowOrigin = if (set % 2 == 0) 5 else 0
      val row = ROWS[(rowOrigin + floor(y / 100000).toInt() % 20) % ROWS.length]

      return MGRSCoord(zone, band, "$column$row", floor(x % 100000).toInt(), floor(y % 100000).toInt())
    }
  }
}

@file:JvmName("MediaDownloadSettingsKt")

package org.velreno.securesms.preferences.presentation.datastorage

// Converts MiB to decimal megabytes (10^6 bytes), rounded to a whole number.
fun formatMiBAsDecimalMB(mib: Int): String =
    "${Math.round(mib.toLong() * 1024L * 1024L / 1_000_000.0).toInt()} MB"

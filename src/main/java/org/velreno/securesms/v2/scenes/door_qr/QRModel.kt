/*
 * Pairs a door code with its QR bitmap, which is null when drawing failed.
 */
package org.velreno.securesms.v2.scenes.door_qr

import android.graphics.Bitmap

data class QRModel(
    val qrBitmap: Bitmap?,
    val qrCode: String
)

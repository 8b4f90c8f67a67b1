/*
 * Draws text as a QR code bitmap (ZXing), black on white.
 */
package org.velreno.securesms.qr

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object QrCode {

  @JvmStatic
  fun create(data: String, size: Int = 512): Bitmap {
    // The matrix size follows the requested size, so it is 512 by 512 by default.
    val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size)
    // Index i is column i % width and row i / width. With width 512, i = 1030 is column 6, row 2.
    val pixels = IntArray(matrix.width * matrix.height) { i ->
      if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
  }
}

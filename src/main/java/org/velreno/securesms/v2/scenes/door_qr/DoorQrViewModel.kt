/*
 * Polls the account manager for a door code on a fixed interval, draws each code as a QR bitmap
 * and publishes both through qrCode. When fetching or drawing fails, it posts a string resource id
 * to error instead. The loop starts in init and ends only when viewModelScope is cancelled.
 */
package org.velreno.securesms.v2.scenes.door_qr

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.klinker.android.logger.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.util.ExceptionHandlerUtil

class DoorQrViewModel : ViewModel() {

    /**
     * Holds the latest code; its bitmap is null when drawing that code failed.
     */
    val qrCode = MutableLiveData<QRModel?>()
    val error = MutableLiveData<Int?>()

    init {
        getQrCode()
    }

    // Fetches a fresh door code every 20 seconds and publishes it as a QR bitmap.
    fun getQrCode() {

        // Each call starts its own loop; delay is cancellable, so clearing the ViewModel ends it.
        viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                try {
                    val code = ApplicationDependencies.getSignalServiceAccountManager().openDoorWithQR()
                    val bitmap = generateQrCode(code)
                    qrCode.postValue(QRModel(bitmap, code))
                } catch (e : Exception){
                    Log.e("DoorQrViewModel", "Error : ${e.message}", e)
                    ExceptionHandlerUtil.captureException(e)
                    error.postValue(R.string.DoorQR__network_error)
                }
                // Runs after success and failure alike, so a failed fetch is retried 20 seconds
                // later.
                delay(20_000L)
            }
        }
    }

    fun generateQrCode(code: String): Bitmap? {
        var bitmapQR : Bitmap? = null
        try {

            val writer = QRCodeWriter()
            val hints = hashMapOf<EncodeHintType, Any>()
            hints[EncodeHintType.MARGIN] = 1
            // Asks ZXing for a 300x300 image with a one-module quiet zone; the returned matrix is
            // at least that large.
            val bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, 300, 300, hints)

            val gridWidth = bitMatrix.width
            val gridHeight = bitMatrix.height
            // RGB_565 has no alpha channel; the loop sets each pixel to black for a dark module
            // and white otherwise.
            bitmapQR = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.RGB_565)
            for (x in 0 until gridWidth) {
                for (y in 0 until gridHeight) {
                    bitmapQR.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
        } catch (e: Exception) {
            Log.e("DoorQrViewModel", "Error : ${e.message}", e)
            ExceptionHandlerUtil.captureException(e)
            error.postValue(R.string.DoorQR__draw_error)
            return null
        }
        return bitmapQR
    }

    companion object
}

/*
 * A full-screen camera scanner (QrScannerView) that hands each QR code it reads to its ScanListener.
 */
package org.velreno.securesms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.velreno.securesms.qr.QrScannerView
import org.velreno.securesms.qr.ScanListener

class SignatureScanFragment : Fragment() {

  /**
   * Null until setScanListener is called; any code read before then is dropped by the safe call.
   */
  private var scanListener: ScanListener? = null

  fun setScanListener(scanListener: ScanListener) {
    this.scanListener = scanListener
  }

  /**
   * The scanner is the whole view, so onResume and onPause can cast requireView to it. Observing
   * with viewLifecycleOwner ties the observer to the view's life.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    QrScannerView(requireContext()).also { scanner ->
      scanner.qrData.observe(viewLifecycleOwner) { data -> scanListener?.onQrDataFound(data) }
    }

  /**
   * Starts on each resume and stops on each pause, so the camera runs only while the fragment is
   * visible.
   */
  override fun onResume() {
    super.onResume()
    (requireView() as QrScannerView).start(viewLifecycleOwner)
  }

  override fun onPause() {
    super.onPause()
    (requireView() as QrScannerView).stop()
  }
}

/*
 * Told of each QR code a scanner reads.
 */
package org.velreno.securesms.qr;

public interface ScanListener {
  void onQrDataFound(String data);
}

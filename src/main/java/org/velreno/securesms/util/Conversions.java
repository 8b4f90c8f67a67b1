/*
 * Little-endian int conversions for the backup file's frame lengths and cipher counters.
 */
package org.velreno.securesms.util;

public class Conversions {

  public static byte[] intToLittleEndianByteArray(int value) {
    byte[] bytes = new byte[4];
    intToLittleEndianByteArray(bytes, 0, value);
    return bytes;
  }

  /**
   * Writes the lowest byte first into bytes[offset] through bytes[offset + 3], so 0x01020304
   * becomes 04 03 02 01; the array needs four bytes from offset.
   */
  public static void intToLittleEndianByteArray(byte[] bytes, int offset, int value) {
    bytes[offset]     = (byte) value;
    bytes[offset + 1] = (byte) (value >> 8);
    bytes[offset + 2] = (byte) (value >> 16);
    bytes[offset + 3] = (byte) (value >> 24);
  }

  public static int byteArrayToIntLittleEndian(byte[] bytes, int offset) {
    // Reverses the writer above. The & 0xff on each byte stops sign extension: without it, a byte
    // 0x80 would set every higher bit of the result.
    return (bytes[offset] & 0xff)              |
           ((bytes[offset + 1] & 0xff) << 8)   |
           ((bytes[offset + 2] & 0xff) << 16)  |
           ((bytes[offset + 3] & 0xff) << 24);
  }
}

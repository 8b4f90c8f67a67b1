// Stand-in for the service library's credentials source: who this client is on the server.
package org.whispersystems.signalservice.api.util;

public interface CredentialsProvider {
  String getUser();
  String getPassword();
  /** Base64 of 52 bytes: the AES key (32) and the MAC key (20) shared with the server. */
  String getSignalingKey();
  default int getDeviceId() { return 1; }
}

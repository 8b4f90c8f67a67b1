// Stand-in for the service library's server configuration: the service address the client was
// set up with. Calls to it are answered by the in-memory server kept for that address.
package org.whispersystems.signalservice.internal.configuration;

public class SignalServiceConfiguration {

  private final String serviceUrl;

  public SignalServiceConfiguration(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  public String getServiceUrl() { return serviceUrl; }
}

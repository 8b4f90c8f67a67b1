// Stand-in for the service library's attachment of a message: a pointer to stored data.
package org.whispersystems.signalservice.api.messages;

public abstract class SignalServiceAttachment {

  private final String contentType;

  protected SignalServiceAttachment(String contentType) {
    this.contentType = contentType;
  }

  public String getContentType() { return contentType; }

  public abstract boolean isPointer();

  public SignalServiceAttachmentPointer asPointer() { return (SignalServiceAttachmentPointer) this; }
}

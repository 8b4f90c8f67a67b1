package org.velreno.securesms.sms;

import androidx.annotation.Nullable;

import org.whispersystems.signalservice.internal.push.SignalServiceProtos.GroupContext;

/**
 * An incoming group update or quit: the group context (encoded as the body) and a readable
 * summary of the change.
 */
public class IncomingGroupMessage extends IncomingTextMessage {

  private final GroupContext groupContext;
  private final String       groupBody;

  public IncomingGroupMessage(IncomingTextMessage base, GroupContext groupContext, String body, @Nullable String groupBody) {
    super(base, body);
    this.groupContext = groupContext;
    this.groupBody    = groupBody;
  }

  @Override
  public boolean isGroup() {
    return true;
  }

  public boolean isUpdate() {
    return groupContext.getType() == GroupContext.Type.UPDATE;
  }

  public boolean isQuit() {
    return groupContext.getType() == GroupContext.Type.QUIT;
  }

  public GroupContext getGroupContext() {
    return groupContext;
  }

  public @Nullable String getGroupBody() {
    return groupBody;
  }
}

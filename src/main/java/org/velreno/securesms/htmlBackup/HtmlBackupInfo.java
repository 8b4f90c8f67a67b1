/*
 * The last finished HTML export as the list screen shows it: when, how many chats and messages,
 * and the folder it went to. Kept in the preferences as JSON.
 */
package org.velreno.securesms.htmlBackup;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HtmlBackupInfo {

  @JsonProperty private long   timestamp;
  @JsonProperty private int    chatsCount;
  @JsonProperty private int    totalMessageCount;
  @JsonProperty private String path;

  public HtmlBackupInfo() {}

  public HtmlBackupInfo(long timestamp, int chatsCount, int totalMessageCount, String path) {
    this.timestamp         = timestamp;
    this.chatsCount        = chatsCount;
    this.totalMessageCount = totalMessageCount;
    this.path              = path;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getChatsCount() {
    return chatsCount;
  }

  public int getTotalMessageCount() {
    return totalMessageCount;
  }

  public String getPath() {
    return path;
  }
}

/*
 * One member of a PTT channel: its number, whether it is an admin, and the channel key sealed for
 * its identity (Base64), once one was made for it.
 */
package org.velreno.securesms.ptt.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PTTMember {

  @JsonProperty("number")
  private String number;

  @JsonProperty("admin")
  private boolean admin;

  @JsonProperty("memberKey")
  private String memberKey;

  public PTTMember() {}

  public PTTMember(String number, boolean admin, String memberKey) {
    this.number    = number;
    this.admin     = admin;
    this.memberKey = memberKey;
  }

  public String getNumber() {
    return number;
  }

  public boolean getAdmin() {
    return admin;
  }

  public String getMemberKey() {
    return memberKey;
  }

  public void setMemberKey(String memberKey) {
    this.memberKey = memberKey;
  }

  @Override
  public String toString() {
    return number;
  }
}

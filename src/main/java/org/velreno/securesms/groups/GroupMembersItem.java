/*
 * Lays out one group-member row: the short name, a secondary line, an optional LDAP description,
 * an admin badge and an avatar. Child views are looked up in `onFinishInflate`, so `set` can only
 * run on an inflated item. Every branch of `set` writes each field, so a reused row shows nothing
 * left over from its previous member.
 */
package org.velreno.securesms.groups;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.signalservice.internal.push.LdapAccountInfo;

public class GroupMembersItem extends RelativeLayout {

  public TextView name;
  public TextView admins;
  public TextView phone;
  public TextView ldapInfo;
  public AvatarImageView   img;


  public GroupMembersItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    name = findViewById(R.id.name);
    admins = findViewById(R.id.admin);
    phone = findViewById(R.id.phone);
    img = findViewById(R.id.member_photo);
    ldapInfo = findViewById(R.id.ldap_info);
  }

  /**
   * `recipient` is the group, used for the admin check; `member` is the person shown in the row.
   */
  public void set(Context context, GlideRequests requests, Recipient recipient, Recipient member) {
    name.setText(member.toShortString());
    String phoneStr = getPhoneString(member);
    phone.setText(phoneStr);
    LdapAccountInfo ldapAccountInfo = null;

    String  adminStr ="";
    // The description is shown only when LDAP data deserializes and has a non-empty description; a
    // parse failure is swallowed and the field is hidden.
    if (member.getUserLdapInfo()!=null) {
      try {
        ldapAccountInfo = LdapAccountInfo.deserialize(member.getUserLdapInfo());
      } catch (Exception e) {
      }
      if(ldapAccountInfo != null && !TextUtils.isEmpty(ldapAccountInfo.getUserDescription())){
        ldapInfo.setText(ldapAccountInfo.getUserDescription());
        ldapInfo.setVisibility(View.VISIBLE);
      }else{
        ldapInfo.setText("");
        ldapInfo.setVisibility(View.GONE);
      }

    } else {
      ldapInfo.setText("");
      ldapInfo.setVisibility(View.GONE);
    }
     // Admins get a badge text, background and wider padding; other rows clear both so a recycled
     // admin row loses its badge.
     boolean isAdmin = isGroupAdmin(context, recipient, member);
    if(isAdmin){
      adminStr=context.getString(R.string.SelectedRecipientsAdapter__groupAdmin);
      admins.setBackgroundResource(R.drawable.group_admin_text_bacground);
      admins.setPadding(8, 4, 8, 4);
    }else {
      admins.setBackgroundResource(0);
      admins.setPadding(8, 0, 0, 4);
    }
    admins.setText(adminStr);

    img.setAvatar(requests, member, false);
  }


  public void unbind() {
  }


  /**
   * Resolves the member again by address and checks it against the group's admin list, so the
   * result depends on how `Recipient` equality matches entries.
   */
  public final boolean isGroupAdmin(Context context, Recipient recipient, Recipient member) {
    Recipient recipintMember = Recipient.from(context, member.getAddress(), false);
   return recipient.getAdmins().contains(recipintMember);
  }

  /**
   * With LDAP data, returns the title or an empty string. Without it, returns "~" plus the profile
   * name when no saved name exists but a profile name does (for example "~Sam"); otherwise it
   * returns the phone string.
   */
  public final String getPhoneString(Recipient recipient) {
    LdapAccountInfo ldapAccountInfo = null;

    if (recipient.getUserLdapInfo() !=null) {
      try {
        ldapAccountInfo = LdapAccountInfo.deserialize(recipient.getUserLdapInfo());
      } catch (Exception e) {
      }
      if(ldapAccountInfo != null && !TextUtils.isEmpty(ldapAccountInfo.getTitle())){
        return ldapAccountInfo.getTitle();
      }else{
        return "";
      }
    } else {
      if (TextUtils.isEmpty(recipient.getName()) && !TextUtils.isEmpty(recipient.getProfileName())) {
        return "~" + recipient.getProfileName();
      } else {
        return recipient.toPhoneString();
      }
    }
  }
}

/*
 * Builds the ViewDataBinding object for an inflated layout from its layout resource id and root
 * view, and answers the reverse and name lookups that androidx data binding asks of a mapper.
 * getDataBinder turns the resource id into an internal id from 1 to 93 through
 * INTERNAL_LAYOUT_ID_LOOKUP. It requires a non-null view tag, then hands off to one of two switch
 * methods, chosen by blocks of 50 ids. Each switch case checks that the tag equals its
 * "layout/<name>_0" string before constructing the binding. getLayoutId maps such a tag back to a
 * resource id, and convertBrIdToString maps a variable id to its name, each through a table held
 * in a nested class.
 */
package org.velreno.securesms;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.velreno.securesms.databinding.ActivityCropBindingImpl;
import org.velreno.securesms.databinding.ActivityPollCreateBindingImpl;
import org.velreno.securesms.databinding.ActivityPollDetailBindingImpl;
import org.velreno.securesms.databinding.ActivityPttcallBindingImpl;
import org.velreno.securesms.databinding.CompulsoryProtectionBlockingFragmentBindingImpl;
import org.velreno.securesms.databinding.DialogAutoReplyBindingImpl;
import org.velreno.securesms.databinding.DialogChangePttNameBindingImpl;
import org.velreno.securesms.databinding.DialogSettingsEditMemberBindingImpl;
import org.velreno.securesms.databinding.FragmentApprovalSystemMessagesHistoryBindingImpl;
import org.velreno.securesms.databinding.FragmentAutoReplyBindingImpl;
import org.velreno.securesms.databinding.FragmentMessageCountBindingImpl;
import org.velreno.securesms.databinding.FragmentPendingApprovalSystemMessagesBindingImpl;
import org.velreno.securesms.databinding.FragmentPendingApprovalSystemMessagesListBindingImpl;
import org.velreno.securesms.databinding.FragmentPttListBindingImpl;
import org.velreno.securesms.databinding.FragmentPttSettingsBindingImpl;
import org.velreno.securesms.databinding.GroupSettingsActivityBindingImpl;
import org.velreno.securesms.databinding.ItemApprovalSystemMessageHistoryBindingImpl;
import org.velreno.securesms.databinding.ItemPendingApprovalSystemMessageBindingImpl;
import org.velreno.securesms.databinding.ItemPttListBindingImpl;
import org.velreno.securesms.databinding.ItemPttParticipantBindingImpl;
import org.velreno.securesms.databinding.ItemPttSectionHeaderBindingImpl;
import org.velreno.securesms.databinding.ItemPttSettingsMemberBindingImpl;
import org.velreno.securesms.databinding.LabeledApprovalSystemMessagesSwitchLayoutBindingImpl;
import org.velreno.securesms.databinding.MessageCountItemBindingImpl;
import org.velreno.securesms.databinding.QualitySelectorDialogBindingImpl;
import org.velreno.securesms.databinding.RootBlockingFragmentBindingImpl;
import org.velreno.securesms.databinding.RowCreatePollOptionItemBindingImpl;
import org.velreno.securesms.databinding.RowPollDetailHeaderItemBindingImpl;
import org.velreno.securesms.databinding.RowPollDetailItemBindingImpl;
import org.velreno.securesms.databinding.RowPollDetailOptionItemBindingImpl;
import org.velreno.securesms.databinding.RowPollViewOptionItemBindingImpl;
import org.velreno.securesms.databinding.ScheduledMessagesBottomSheetBindingImpl;
import org.velreno.securesms.databinding.V2ActivityBroadcastDetailsBindingImpl;
import org.velreno.securesms.databinding.V2ActivityBroadcastListBindingImpl;
import org.velreno.securesms.databinding.V2ActivityCameraxBindingImpl;
import org.velreno.securesms.databinding.V2ActivityMainBindingImpl;
import org.velreno.securesms.databinding.V2ActivityMediaOverviewBindingImpl;
import org.velreno.securesms.databinding.V2ActivityNewBroadcastBindingImpl;
import org.velreno.securesms.databinding.V2BaseMainTabLayoutItemBindingImpl;
import org.velreno.securesms.databinding.V2BaseReactWithAnyEmojiTabLayoutItemBindingImpl;
import org.velreno.securesms.databinding.V2BaseReactionsPillBindingImpl;
import org.velreno.securesms.databinding.V2BaseReceivedReactionsEmojiTabLayoutItemBindingImpl;
import org.velreno.securesms.databinding.V2BaseSearchBarBindingImpl;
import org.velreno.securesms.databinding.V2BottomSheetDialogReactWithAnyEmojiBindingImpl;
import org.velreno.securesms.databinding.V2BottomSheetDialogSendLiveLocationBindingImpl;
import org.velreno.securesms.databinding.V2BottomSheetFragmentReceivedReactionsLayoutBindingImpl;
import org.velreno.securesms.databinding.V2FragmentCallLogDetailBindingImpl;
import org.velreno.securesms.databinding.V2FragmentCallLogListBindingImpl;
import org.velreno.securesms.databinding.V2FragmentConversationListBindingImpl;
import org.velreno.securesms.databinding.V2FragmentGroupSelectionListBindingImpl;
import org.velreno.securesms.databinding.V2FragmentMediaOverviewAudioBindingImpl;
import org.velreno.securesms.databinding.V2FragmentMediaOverviewDocumentBindingImpl;
import org.velreno.securesms.databinding.V2FragmentMediaOverviewGalleryBindingImpl;
import org.velreno.securesms.databinding.V2FragmentMediaOverviewLinkBindingImpl;
import org.velreno.securesms.databinding.V2FragmentNewChatBindingImpl;
import org.velreno.securesms.databinding.V2FragmentSearchBindingImpl;
import org.velreno.securesms.databinding.V2RowBroadcastDetailMemberItemViewBindingImpl;
import org.velreno.securesms.databinding.V2RowBroadcastListItemViewBindingImpl;
import org.velreno.securesms.databinding.V2RowCallLogDetailListItemViewBindingImpl;
import org.velreno.securesms.databinding.V2RowCallLogListItemViewBindingImpl;
import org.velreno.securesms.databinding.V2RowCallLogListJoinCallViewBindingImpl;
import org.velreno.securesms.databinding.V2RowConferanceListItemViewBindingImpl;
import org.velreno.securesms.databinding.V2RowConversationListArchivedItemBindingImpl;
import org.velreno.securesms.databinding.V2RowConversationListChatFilterItemBindingImpl;
import org.velreno.securesms.databinding.V2RowConversationListFavoriteButtonBindingImpl;
import org.velreno.securesms.databinding.V2RowConversationListHeaderItemBindingImpl;
import org.velreno.securesms.databinding.V2RowConversationListInboxZeroItemBindingImpl;
import org.velreno.securesms.databinding.V2RowConversationListItemBindingImpl;
import org.velreno.securesms.databinding.V2RowGroupSelectionListItemViewBindingImpl;
import org.velreno.securesms.databinding.V2RowMediaOverviewAudioItemBindingImpl;
import org.velreno.securesms.databinding.V2RowMediaOverviewDocumentItemBindingImpl;
import org.velreno.securesms.databinding.V2RowMediaOverviewGalleryItemBindingImpl;
import org.velreno.securesms.databinding.V2RowMediaOverviewHeaderItemBindingImpl;
import org.velreno.securesms.databinding.V2RowMediaOverviewLinkItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewBroadcastItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatListCreateChannelItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatListCreateGroupItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatListErrorItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatListHeaderItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatListInfoItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatListLoadMoreProgressBarItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatListNoResultItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatListRecipientItemBindingImpl;
import org.velreno.securesms.databinding.V2RowNewChatNewTypeItemBindingImpl;
import org.velreno.securesms.databinding.V2RowReactWithAnyEmojiDisplayItemBindingImpl;
import org.velreno.securesms.databinding.V2RowReactWithAnyEmojiDualBlockItemBindingImpl;
import org.velreno.securesms.databinding.V2RowReactWithAnyEmojiSingleBlockItemBindingImpl;
import org.velreno.securesms.databinding.V2RowReceivedReactionDetailItemBindingImpl;
import org.velreno.securesms.databinding.V2RowReceivedReactionsViewPagerItemBindingImpl;
import org.velreno.securesms.databinding.V2RowSearchListContactItemBindingImpl;
import org.velreno.securesms.databinding.V2RowSearchListHeaderItemBindingImpl;
import org.velreno.securesms.databinding.V2RowSearchListMessageItemBindingImpl;
import org.velreno.securesms.databinding.V2RowSearchListThreadItemBindingImpl;

/**
 * The class holds only static lookup tables and no per-instance state. No method writes to those
 * tables after their static initializers finish, so every instance answers the same way.
 */
public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

  /**
   * Maps each layout resource id to an internal id in the contiguous range 1 to 93, one per
   * layout. Zero never appears as a value: SparseIntArray.get returns 0 for an absent key, and
   * getDataBinder reads 0 as "unknown layout". The capacity of 93 equals the number of puts below,
   * so filling the table does not grow it.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(93);

  static {
    // Keys come from org.msb.vatan.R, while the binding classes live under org.velreno.securesms.
    // Each value must equal the case label that builds the matching binding in
    // internalGetViewDataBinding0 or internalGetViewDataBinding1. If a value and its case
    // disagree, that case's tag comparison fails and throws. If no case carries the value, null
    // comes back.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.activity_crop, 1);
    // Adding a layout takes three things: a value here, a case with that value in the switch
    // method its block selects, and a tag entry in InnerLayoutIdLookup. Values are grouped by
    // (value - 1) / 50, and only blocks 0 and 1 have branches. For example, 101 gives (101 - 1) /
    // 50 = 2, which has no branch, so getDataBinder would return null for that layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.activity_poll_create, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.activity_poll_detail, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.activity_pttcall, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.compulsory_protection_blocking_fragment, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.dialog_auto_reply, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.dialog_change_ptt_name, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.dialog_settings_edit_member, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.fragment_approval_system_messages_history, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.fragment_auto_reply, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.fragment_message_count, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.fragment_pending_approval_system_messages, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.fragment_pending_approval_system_messages_list, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.fragment_ptt_list, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.fragment_ptt_settings, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.group_settings_activity, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.item_approval_system_message_history, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.item_pending_approval_system_message, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.item_ptt_list, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.item_ptt_participant, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.item_ptt_section_header, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.item_ptt_settings_member, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.labeled_approval_system_messages_switch_layout, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.message_count_item, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.quality_selector_dialog, 25);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.root_blocking_fragment, 26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.row_create_poll_option_item, 27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.row_poll_detail_header_item, 28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.row_poll_detail_item, 29);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.row_poll_detail_option_item, 30);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.row_poll_view_option_item, 31);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.scheduled_messages_bottom_sheet, 32);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_activity_broadcast_details, 33);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_activity_broadcast_list, 34);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_activity_camerax, 35);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_activity_main, 36);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_activity_media_overview, 37);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_activity_new_broadcast, 38);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_base_main_tab_layout_item, 39);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_base_react_with_any_emoji_tab_layout_item, 40);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_base_reactions_pill, 41);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_base_received_reactions_emoji_tab_layout_item, 42);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_base_search_bar, 43);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_bottom_sheet_dialog_react_with_any_emoji, 44);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_bottom_sheet_dialog_send_live_location, 45);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_bottom_sheet_fragment_received_reactions_layout, 46);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_call_log_detail, 47);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_call_log_list, 48);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_conversation_list, 49);
    // 50 is the last internal id handled by internalGetViewDataBinding0, because (50 - 1) / 50 =
    // 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_group_selection_list, 50);
    // 51 is the first internal id routed to internalGetViewDataBinding1, because (51 - 1) / 50 =
    // 1.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_media_overview_audio, 51);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_media_overview_document, 52);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_media_overview_gallery, 53);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_media_overview_link, 54);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_new_chat, 55);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_fragment_search, 56);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_broadcast_detail_member_item_view, 57);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_broadcast_list_item_view, 58);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_call_log_detail_list_item_view, 59);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_call_log_list_item_view, 60);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_call_log_list_join_call_view, 61);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_conferance_list_item_view, 62);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_conversation_list_archived_item, 63);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_conversation_list_chat_filter_item, 64);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_conversation_list_favorite_button, 65);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_conversation_list_header_item, 66);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_conversation_list_inbox_zero_item, 67);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_conversation_list_item, 68);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_group_selection_list_item_view, 69);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_media_overview_audio_item, 70);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_media_overview_document_item, 71);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_media_overview_gallery_item, 72);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_media_overview_header_item, 73);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_media_overview_link_item, 74);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_broadcast_item, 75);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_list_create_channel_item, 76);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_list_create_group_item, 77);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_list_error_item, 78);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_list_header_item, 79);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_list_info_item, 80);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_list_load_more_progress_bar_item, 81);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_list_no_result_item, 82);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_list_recipient_item, 83);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_new_chat_new_type_item, 84);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_react_with_any_emoji_display_item, 85);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_react_with_any_emoji_dual_block_item, 86);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_react_with_any_emoji_single_block_item, 87);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_received_reaction_detail_item, 88);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_received_reactions_view_pager_item, 89);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_search_list_contact_item, 90);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_search_list_header_item, 91);
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_search_list_message_item, 92);
    // The highest internal id, 93, gives (93 - 1) / 50 = 1, so internalGetViewDataBinding1 handles
    // it. The values 1 through 93 therefore fill block 0 completely and part of block 1.
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.msb.vatan.R.layout.v2_row_search_list_thread_item, 93);
  }

  /**
   * Handles internal ids 1 to 50. The matching case returns a new binding only when the tag is
   * that layout's expected string; otherwise it throws IllegalArgumentException naming the layout
   * and echoing the received tag. An id with no case here drops out of the switch and returns
   * null.
   */
  public final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // Each case's "layout/<name>_0" string is the same key that InnerLayoutIdLookup maps to that
    // layout's resource id. So getLayoutId(tag) and these checks agree on which layout a tag
    // belongs to.
    switch(internalId) {
      // Worked example: R.layout.activity_crop looks up to 1, getDataBinder computes (1 - 1) / 50
      // = 0 and calls this method, and the tag "layout/activity_crop_0" makes this case build
      // ActivityCropBindingImpl.
      case  1:
        // equals is called on the string literal, not on the tag. A tag of another type, such as
        // an Integer, therefore compares unequal and reaches the throw instead of failing with a
        // cast or null error. getDataBinder has already rejected a null tag before calling here.
        if ("layout/activity_crop_0".equals(tag)) {
          // The binding is built from the component and view passed in and returned directly; this
          // mapper keeps no reference to it.
          return new ActivityCropBindingImpl(component, view);
        }
        // The tag is appended to the message through string concatenation, which uses its
        // toString. Every case either returns or throws, so control never falls through into the
        // next case label.
        throw new IllegalArgumentException("The tag for activity_crop is invalid. Received: " + tag);
      case  2:
        if ("layout/activity_poll_create_0".equals(tag)) {
          return new ActivityPollCreateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_poll_create is invalid. Received: " + tag);
      case  3:
        if ("layout/activity_poll_detail_0".equals(tag)) {
          return new ActivityPollDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_poll_detail is invalid. Received: " + tag);
      case  4:
        if ("layout/activity_pttcall_0".equals(tag)) {
          return new ActivityPttcallBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_pttcall is invalid. Received: " + tag);
      case  5:
        if ("layout/compulsory_protection_blocking_fragment_0".equals(tag)) {
          return new CompulsoryProtectionBlockingFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for compulsory_protection_blocking_fragment is invalid. Received: " + tag);
      case  6:
        if ("layout/dialog_auto_reply_0".equals(tag)) {
          return new DialogAutoReplyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_auto_reply is invalid. Received: " + tag);
      case  7:
        if ("layout/dialog_change_ptt_name_0".equals(tag)) {
          return new DialogChangePttNameBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_change_ptt_name is invalid. Received: " + tag);
      case  8:
        if ("layout/dialog_settings_edit_member_0".equals(tag)) {
          return new DialogSettingsEditMemberBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_settings_edit_member is invalid. Received: " + tag);
      case  9:
        if ("layout/fragment_approval_system_messages_history_0".equals(tag)) {
          return new FragmentApprovalSystemMessagesHistoryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_approval_system_messages_history is invalid. Received: " + tag);
      case  10:
        if ("layout/fragment_auto_reply_0".equals(tag)) {
          return new FragmentAutoReplyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_auto_reply is invalid. Received: " + tag);
      case  11:
        if ("layout/fragment_message_count_0".equals(tag)) {
          return new FragmentMessageCountBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_message_count is invalid. Received: " + tag);
      case  12:
        if ("layout/fragment_pending_approval_system_messages_0".equals(tag)) {
          return new FragmentPendingApprovalSystemMessagesBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pending_approval_system_messages is invalid. Received: " + tag);
      case  13:
        if ("layout/fragment_pending_approval_system_messages_list_0".equals(tag)) {
          return new FragmentPendingApprovalSystemMessagesListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pending_approval_system_messages_list is invalid. Received: " + tag);
      case  14:
        if ("layout/fragment_ptt_list_0".equals(tag)) {
          return new FragmentPttListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_ptt_list is invalid. Received: " + tag);
      case  15:
        if ("layout/fragment_ptt_settings_0".equals(tag)) {
          return new FragmentPttSettingsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_ptt_settings is invalid. Received: " + tag);
      case  16:
        if ("layout/group_settings_activity_0".equals(tag)) {
          return new GroupSettingsActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for group_settings_activity is invalid. Received: " + tag);
      case  17:
        if ("layout/item_approval_system_message_history_0".equals(tag)) {
          return new ItemApprovalSystemMessageHistoryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_approval_system_message_history is invalid. Received: " + tag);
      case  18:
        if ("layout/item_pending_approval_system_message_0".equals(tag)) {
          return new ItemPendingApprovalSystemMessageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_pending_approval_system_message is invalid. Received: " + tag);
      case  19:
        if ("layout/item_ptt_list_0".equals(tag)) {
          return new ItemPttListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_ptt_list is invalid. Received: " + tag);
      case  20:
        if ("layout/item_ptt_participant_0".equals(tag)) {
          return new ItemPttParticipantBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_ptt_participant is invalid. Received: " + tag);
      case  21:
        if ("layout/item_ptt_section_header_0".equals(tag)) {
          return new ItemPttSectionHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_ptt_section_header is invalid. Received: " + tag);
      case  22:
        if ("layout/item_ptt_settings_member_0".equals(tag)) {
          return new ItemPttSettingsMemberBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_ptt_settings_member is invalid. Received: " + tag);
      case  23:
        if ("layout/labeled_approval_system_messages_switch_layout_0".equals(tag)) {
          return new LabeledApprovalSystemMessagesSwitchLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for labeled_approval_system_messages_switch_layout is invalid. Received: " + tag);
      case  24:
        if ("layout/message_count_item_0".equals(tag)) {
          return new MessageCountItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for message_count_item is invalid. Received: " + tag);
      case  25:
        if ("layout/quality_selector_dialog_0".equals(tag)) {
          return new QualitySelectorDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for quality_selector_dialog is invalid. Received: " + tag);
      case  26:
        if ("layout/root_blocking_fragment_0".equals(tag)) {
          return new RootBlockingFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for root_blocking_fragment is invalid. Received: " + tag);
      case  27:
        if ("layout/row_create_poll_option_item_0".equals(tag)) {
          return new RowCreatePollOptionItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_create_poll_option_item is invalid. Received: " + tag);
      case  28:
        if ("layout/row_poll_detail_header_item_0".equals(tag)) {
          return new RowPollDetailHeaderItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_poll_detail_header_item is invalid. Received: " + tag);
      case  29:
        if ("layout/row_poll_detail_item_0".equals(tag)) {
          return new RowPollDetailItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_poll_detail_item is invalid. Received: " + tag);
      case  30:
        if ("layout/row_poll_detail_option_item_0".equals(tag)) {
          return new RowPollDetailOptionItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_poll_detail_option_item is invalid. Received: " + tag);
      case  31:
        if ("layout/row_poll_view_option_item_0".equals(tag)) {
          return new RowPollViewOptionItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_poll_view_option_item is invalid. Received: " + tag);
      case  32:
        if ("layout/scheduled_messages_bottom_sheet_0".equals(tag)) {
          return new ScheduledMessagesBottomSheetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for scheduled_messages_bottom_sheet is invalid. Received: " + tag);
      case  33:
        if ("layout/v2_activity_broadcast_details_0".equals(tag)) {
          return new V2ActivityBroadcastDetailsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_activity_broadcast_details is invalid. Received: " + tag);
      case  34:
        if ("layout/v2_activity_broadcast_list_0".equals(tag)) {
          return new V2ActivityBroadcastListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_activity_broadcast_list is invalid. Received: " + tag);
      case  35:
        if ("layout/v2_activity_camerax_0".equals(tag)) {
          return new V2ActivityCameraxBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_activity_camerax is invalid. Received: " + tag);
      case  36:
        if ("layout/v2_activity_main_0".equals(tag)) {
          return new V2ActivityMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_activity_main is invalid. Received: " + tag);
      case  37:
        if ("layout/v2_activity_media_overview_0".equals(tag)) {
          return new V2ActivityMediaOverviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_activity_media_overview is invalid. Received: " + tag);
      case  38:
        if ("layout/v2_activity_new_broadcast_0".equals(tag)) {
          return new V2ActivityNewBroadcastBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_activity_new_broadcast is invalid. Received: " + tag);
      case  39:
        if ("layout/v2_base_main_tab_layout_item_0".equals(tag)) {
          return new V2BaseMainTabLayoutItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_base_main_tab_layout_item is invalid. Received: " + tag);
      case  40:
        if ("layout/v2_base_react_with_any_emoji_tab_layout_item_0".equals(tag)) {
          return new V2BaseReactWithAnyEmojiTabLayoutItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_base_react_with_any_emoji_tab_layout_item is invalid. Received: " + tag);
      case  41:
        if ("layout/v2_base_reactions_pill_0".equals(tag)) {
          return new V2BaseReactionsPillBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_base_reactions_pill is invalid. Received: " + tag);
      case  42:
        if ("layout/v2_base_received_reactions_emoji_tab_layout_item_0".equals(tag)) {
          return new V2BaseReceivedReactionsEmojiTabLayoutItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_base_received_reactions_emoji_tab_layout_item is invalid. Received: " + tag);
      case  43:
        if ("layout/v2_base_search_bar_0".equals(tag)) {
          return new V2BaseSearchBarBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_base_search_bar is invalid. Received: " + tag);
      case  44:
        if ("layout/v2_bottom_sheet_dialog_react_with_any_emoji_0".equals(tag)) {
          return new V2BottomSheetDialogReactWithAnyEmojiBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_bottom_sheet_dialog_react_with_any_emoji is invalid. Received: " + tag);
      case  45:
        if ("layout/v2_bottom_sheet_dialog_send_live_location_0".equals(tag)) {
          return new V2BottomSheetDialogSendLiveLocationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_bottom_sheet_dialog_send_live_location is invalid. Received: " + tag);
      case  46:
        if ("layout/v2_bottom_sheet_fragment_received_reactions_layout_0".equals(tag)) {
          return new V2BottomSheetFragmentReceivedReactionsLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_bottom_sheet_fragment_received_reactions_layout is invalid. Received: " + tag);
      case  47:
        if ("layout/v2_fragment_call_log_detail_0".equals(tag)) {
          return new V2FragmentCallLogDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_call_log_detail is invalid. Received: " + tag);
      case  48:
        if ("layout/v2_fragment_call_log_list_0".equals(tag)) {
          return new V2FragmentCallLogListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_call_log_list is invalid. Received: " + tag);
      case  49:
        if ("layout/v2_fragment_conversation_list_0".equals(tag)) {
          return new V2FragmentConversationListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_conversation_list is invalid. Received: " + tag);
      // The last case in this method; the next id, 51, belongs to internalGetViewDataBinding1.
      case  50:
        if ("layout/v2_fragment_group_selection_list_0".equals(tag)) {
          return new V2FragmentGroupSelectionListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_group_selection_list is invalid. Received: " + tag);
    }
    // Reached only for an id with no case above. getDataBinder sends only ids 1 to 50 here, and
    // each of those has a case, so null comes back only when this method is called directly with
    // another id.
    return null;
  }

  /**
   * Handles internal ids 51 to 93 with the same check-then-construct pattern as
   * internalGetViewDataBinding0. getDataBinder would also route ids 94 to 100 here, because their
   * block is 1, but no case exists for them, so they return null.
   */
  public final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // As in the first switch method, every case ends in either a return or a throw, so a wrong tag
    // never falls into a neighbouring layout's case.
    switch(internalId) {
      // Worked example: a layout whose internal id is 51 has sourceOffset 50 in getDataBinder, and
      // 50 / 50 = 1 selects this method.
      case  51:
        if ("layout/v2_fragment_media_overview_audio_0".equals(tag)) {
          return new V2FragmentMediaOverviewAudioBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_media_overview_audio is invalid. Received: " + tag);
      case  52:
        if ("layout/v2_fragment_media_overview_document_0".equals(tag)) {
          return new V2FragmentMediaOverviewDocumentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_media_overview_document is invalid. Received: " + tag);
      case  53:
        if ("layout/v2_fragment_media_overview_gallery_0".equals(tag)) {
          return new V2FragmentMediaOverviewGalleryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_media_overview_gallery is invalid. Received: " + tag);
      case  54:
        if ("layout/v2_fragment_media_overview_link_0".equals(tag)) {
          return new V2FragmentMediaOverviewLinkBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_media_overview_link is invalid. Received: " + tag);
      case  55:
        if ("layout/v2_fragment_new_chat_0".equals(tag)) {
          return new V2FragmentNewChatBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_new_chat is invalid. Received: " + tag);
      case  56:
        if ("layout/v2_fragment_search_0".equals(tag)) {
          return new V2FragmentSearchBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_fragment_search is invalid. Received: " + tag);
      case  57:
        if ("layout/v2_row_broadcast_detail_member_item_view_0".equals(tag)) {
          return new V2RowBroadcastDetailMemberItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_broadcast_detail_member_item_view is invalid. Received: " + tag);
      case  58:
        if ("layout/v2_row_broadcast_list_item_view_0".equals(tag)) {
          return new V2RowBroadcastListItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_broadcast_list_item_view is invalid. Received: " + tag);
      case  59:
        if ("layout/v2_row_call_log_detail_list_item_view_0".equals(tag)) {
          return new V2RowCallLogDetailListItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_call_log_detail_list_item_view is invalid. Received: " + tag);
      case  60:
        if ("layout/v2_row_call_log_list_item_view_0".equals(tag)) {
          return new V2RowCallLogListItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_call_log_list_item_view is invalid. Received: " + tag);
      case  61:
        if ("layout/v2_row_call_log_list_join_call_view_0".equals(tag)) {
          return new V2RowCallLogListJoinCallViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_call_log_list_join_call_view is invalid. Received: " + tag);
      case  62:
        if ("layout/v2_row_conferance_list_item_view_0".equals(tag)) {
          return new V2RowConferanceListItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_conferance_list_item_view is invalid. Received: " + tag);
      case  63:
        if ("layout/v2_row_conversation_list_archived_item_0".equals(tag)) {
          return new V2RowConversationListArchivedItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_conversation_list_archived_item is invalid. Received: " + tag);
      case  64:
        if ("layout/v2_row_conversation_list_chat_filter_item_0".equals(tag)) {
          return new V2RowConversationListChatFilterItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_conversation_list_chat_filter_item is invalid. Received: " + tag);
      case  65:
        if ("layout/v2_row_conversation_list_favorite_button_0".equals(tag)) {
          return new V2RowConversationListFavoriteButtonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_conversation_list_favorite_button is invalid. Received: " + tag);
      case  66:
        if ("layout/v2_row_conversation_list_header_item_0".equals(tag)) {
          return new V2RowConversationListHeaderItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_conversation_list_header_item is invalid. Received: " + tag);
      case  67:
        if ("layout/v2_row_conversation_list_inbox_zero_item_0".equals(tag)) {
          return new V2RowConversationListInboxZeroItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_conversation_list_inbox_zero_item is invalid. Received: " + tag);
      case  68:
        if ("layout/v2_row_conversation_list_item_0".equals(tag)) {
          return new V2RowConversationListItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_conversation_list_item is invalid. Received: " + tag);
      case  69:
        if ("layout/v2_row_group_selection_list_item_view_0".equals(tag)) {
          return new V2RowGroupSelectionListItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_group_selection_list_item_view is invalid. Received: " + tag);
      case  70:
        if ("layout/v2_row_media_overview_audio_item_0".equals(tag)) {
          return new V2RowMediaOverviewAudioItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_media_overview_audio_item is invalid. Received: " + tag);
      case  71:
        if ("layout/v2_row_media_overview_document_item_0".equals(tag)) {
          return new V2RowMediaOverviewDocumentItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_media_overview_document_item is invalid. Received: " + tag);
      case  72:
        if ("layout/v2_row_media_overview_gallery_item_0".equals(tag)) {
          return new V2RowMediaOverviewGalleryItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_media_overview_gallery_item is invalid. Received: " + tag);
      case  73:
        if ("layout/v2_row_media_overview_header_item_0".equals(tag)) {
          return new V2RowMediaOverviewHeaderItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_media_overview_header_item is invalid. Received: " + tag);
      case  74:
        if ("layout/v2_row_media_overview_link_item_0".equals(tag)) {
          return new V2RowMediaOverviewLinkItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_media_overview_link_item is invalid. Received: " + tag);
      case  75:
        if ("layout/v2_row_new_broadcast_item_0".equals(tag)) {
          return new V2RowNewBroadcastItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_broadcast_item is invalid. Received: " + tag);
      case  76:
        if ("layout/v2_row_new_chat_list_create_channel_item_0".equals(tag)) {
          return new V2RowNewChatListCreateChannelItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_list_create_channel_item is invalid. Received: " + tag);
      case  77:
        if ("layout/v2_row_new_chat_list_create_group_item_0".equals(tag)) {
          return new V2RowNewChatListCreateGroupItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_list_create_group_item is invalid. Received: " + tag);
      case  78:
        if ("layout/v2_row_new_chat_list_error_item_0".equals(tag)) {
          return new V2RowNewChatListErrorItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_list_error_item is invalid. Received: " + tag);
      case  79:
        if ("layout/v2_row_new_chat_list_header_item_0".equals(tag)) {
          return new V2RowNewChatListHeaderItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_list_header_item is invalid. Received: " + tag);
      case  80:
        if ("layout/v2_row_new_chat_list_info_item_0".equals(tag)) {
          return new V2RowNewChatListInfoItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_list_info_item is invalid. Received: " + tag);
      case  81:
        if ("layout/v2_row_new_chat_list_load_more_progress_bar_item_0".equals(tag)) {
          return new V2RowNewChatListLoadMoreProgressBarItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_list_load_more_progress_bar_item is invalid. Received: " + tag);
      case  82:
        if ("layout/v2_row_new_chat_list_no_result_item_0".equals(tag)) {
          return new V2RowNewChatListNoResultItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_list_no_result_item is invalid. Received: " + tag);
      case  83:
        if ("layout/v2_row_new_chat_list_recipient_item_0".equals(tag)) {
          return new V2RowNewChatListRecipientItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_list_recipient_item is invalid. Received: " + tag);
      case  84:
        if ("layout/v2_row_new_chat_new_type_item_0".equals(tag)) {
          return new V2RowNewChatNewTypeItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_new_chat_new_type_item is invalid. Received: " + tag);
      case  85:
        if ("layout/v2_row_react_with_any_emoji_display_item_0".equals(tag)) {
          return new V2RowReactWithAnyEmojiDisplayItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_react_with_any_emoji_display_item is invalid. Received: " + tag);
      case  86:
        if ("layout/v2_row_react_with_any_emoji_dual_block_item_0".equals(tag)) {
          return new V2RowReactWithAnyEmojiDualBlockItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_react_with_any_emoji_dual_block_item is invalid. Received: " + tag);
      case  87:
        if ("layout/v2_row_react_with_any_emoji_single_block_item_0".equals(tag)) {
          return new V2RowReactWithAnyEmojiSingleBlockItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_react_with_any_emoji_single_block_item is invalid. Received: " + tag);
      case  88:
        if ("layout/v2_row_received_reaction_detail_item_0".equals(tag)) {
          return new V2RowReceivedReactionDetailItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_received_reaction_detail_item is invalid. Received: " + tag);
      case  89:
        if ("layout/v2_row_received_reactions_view_pager_item_0".equals(tag)) {
          return new V2RowReceivedReactionsViewPagerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_received_reactions_view_pager_item is invalid. Received: " + tag);
      case  90:
        if ("layout/v2_row_search_list_contact_item_0".equals(tag)) {
          return new V2RowSearchListContactItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_search_list_contact_item is invalid. Received: " + tag);
      case  91:
        if ("layout/v2_row_search_list_header_item_0".equals(tag)) {
          return new V2RowSearchListHeaderItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_search_list_header_item is invalid. Received: " + tag);
      case  92:
        if ("layout/v2_row_search_list_message_item_0".equals(tag)) {
          return new V2RowSearchListMessageItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_search_list_message_item is invalid. Received: " + tag);
      // This case for 93 is the highest case label in either switch method, matching the last
      // value put into INTERNAL_LAYOUT_ID_LOOKUP.
      case  93:
        if ("layout/v2_row_search_list_thread_item_0".equals(tag)) {
          return new V2RowSearchListThreadItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v2_row_search_list_thread_item is invalid. Received: " + tag);
    }
    // Returned for any id that has no case in this method, for example an id from 94 to 100 that
    // getDataBinder places in block 1.
    return null;
  }

  /**
   * Resolves a single root view to its binding. An unknown resource id returns null. A known id
   * whose view has no tag throws RuntimeException. A known id with a non-null but wrong tag throws
   * IllegalArgumentException from the switch method. Because the null check runs before dispatch,
   * those two failures surface as different exception types.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any layoutId missing from the table, including 0, comes back as SparseIntArray's default of
    // 0. The > 0 test then skips all work and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read once here and passed to whichever switch method runs, so neither switch
      // method reads it from the view again.
      final Object tag = view.getTag();
      if(tag == null) {
        // This fires only for layouts this mapper knows. An untagged view of an unknown layout
        // never gets this far and receives null instead.
        throw new RuntimeException("view must have a tag");
      }
      // Subtracting 1 before dividing keeps each block at exactly 50 ids. For example, 50 gives 49
      // / 50 = 0 and 51 gives 50 / 50 = 1. Without the shift, 50 would land in block 1, where no
      // case exists for it, and the method would return null.
      int sourceOffset = localizedLayoutId - 1;
      // Integer division by 50 picks the block, and only blocks 0 and 1 have branches. Internal
      // ids above 100 would match neither branch and leave this switch without a return.
      switch((sourceOffset / 50)) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Returned both for unknown layout ids and for a block number that has no branch above.
    return null;
  }

  /**
   * Handles layouts whose root spans several views. It returns null for null or empty input. For a
   * known layout it checks only that the first view has a tag, and throws RuntimeException when it
   * does not. Every path that does not throw returns null; no binding is constructed from a views
   * array for any layout in this mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The null and length checks come first, so that views[0] below cannot throw
    // NullPointerException or ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the other elements of the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Looks the id up in InnerBrLookup.sKeys. Ids 0 to 63 return their variable name; any other id
   * returns null, the SparseArray default for a missing key. The first call here initializes the
   * nested holder class and fills its table.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the layout resource id for a root tag such as "layout/activity_crop_0", which yields
   * R.layout.activity_crop. Feeding that result to getDataBinder then gives internal id 1. Both a
   * null tag and an unrecognized tag return 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early for null means InnerLayoutIdLookup is not initialized for a null tag. The
    // map is only built on the first lookup with a real tag.
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for a missing tag. The Integer is unboxed only after the null test
    // below, so an unknown tag cannot cause a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Builds a new list on every call, holding one new mapper instance; the capacity of 1 matches
   * the single add.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is needed because the simple name DataBinderMapperImpl would refer
    // to this class itself. This one comes from androidx.databinding.library.baseAdapters.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder class. Its static block runs the first time sKeys is accessed, through
   * convertBrIdToString, not when the outer class loads. Keys run contiguously from 0 to 63, and
   * the capacity of 64 equals the number of puts.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(64);

    static {
      // Id 0 maps to "_all". After it, names follow alphabetical order with ids counting up by
      // one.
      sKeys.put(0, "_all");
      sKeys.put(1, "archivedCount");
      sKeys.put(2, "audioPlaybackListener");
      sKeys.put(3, "badgeNumber");
      sKeys.put(4, "broadcastClickListener");
      sKeys.put(5, "broadcastDetailModel");
      sKeys.put(6, "broadcastDetailsViewModel");
      sKeys.put(7, "broadcastListModel");
      sKeys.put(8, "broadcastListViewModel");
      sKeys.put(9, "callLogConferenceDetailListener");
      sKeys.put(10, "callLogListItemClickListener");
      sKeys.put(11, "callLogListModel");
      sKeys.put(12, "callLogListViewModel");
      sKeys.put(13, "contactResultModel");
      sKeys.put(14, "conversationListItem");
      sKeys.put(15, "conversationListItemClickListener");
      sKeys.put(16, "conversationListViewModel");
      sKeys.put(17, "date");
      sKeys.put(18, "drawable");
      sKeys.put(19, "emoji");
      sKeys.put(20, "emojiEventListener");
      sKeys.put(21, "emojiPageModel");
      sKeys.put(22, "groupSelectionClickListener");
      sKeys.put(23, "groupSelectionListModel");
      sKeys.put(24, "groupSelectionListViewModel");
      sKeys.put(25, "header");
      sKeys.put(26, "infoMessage");
      sKeys.put(27, "mainActivityViewModel");
      sKeys.put(28, "mediaOverviewAudioClickListener");
      sKeys.put(29, "mediaOverviewAudioViewModel");
      sKeys.put(30, "mediaOverviewDocumentClickListener");
      sKeys.put(31, "mediaOverviewDocumentViewModel");
      sKeys.put(32, "mediaOverviewLinkClickListener");
      sKeys.put(33, "mediaOverviewLinkModel");
      sKeys.put(34, "mediaOverviewLinkViewModel");
      sKeys.put(35, "mediaOverviewModel");
      sKeys.put(36, "messageResultModel");
      sKeys.put(37, "newBroadcastClickListener");
      sKeys.put(38, "newBroadcastViewModel");
      sKeys.put(39, "newChatClickListener");
      sKeys.put(40, "newChatErrorItem");
      sKeys.put(41, "newChatHeaderItem");
      sKeys.put(42, "newChatItem");
      sKeys.put(43, "newChatNewTypeModel");
      sKeys.put(44, "newChatViewModel");
      sKeys.put(45, "option");
      sKeys.put(46, "pollDetailWrapperModel");
      sKeys.put(47, "position");
      sKeys.put(48, "reactWithAnyEmojiPageModel");
      sKeys.put(49, "reactWithAnyEmojiViewModel");
      sKeys.put(50, "reactionModel");
      sKeys.put(51, "reactions");
      sKeys.put(52, "receivedReactionDetailModel");
      sKeys.put(53, "receivedReactionModel");
      sKeys.put(54, "receivedReactionViewModel");
      sKeys.put(55, "recipient");
      sKeys.put(56, "searchClickListener");
      sKeys.put(57, "searchText");
      sKeys.put(58, "searchViewModel");
      sKeys.put(59, "startPage");
      sKeys.put(60, "threadCount");
      sKeys.put(61, "threadID");
      sKeys.put(62, "threadResultModel");
      // The last entry, 63. A new variable name needs its own id here for convertBrIdToString to
      // report it. Nothing else in this class reads these ids.
      sKeys.put(63, "viewModel");
    }
  }

  /**
   * A second holder class, initialized on the first getLayoutId call with a non-null tag. HashMap
   * rounds the capacity of 93 up to 128 slots, which hold up to 96 entries at the default 0.75
   * load factor, so the 93 puts never resize the map. Each value is the same R.layout constant
   * used as a key in INTERNAL_LAYOUT_ID_LOOKUP. The two tables therefore chain: tag to resource id
   * here, then resource id to internal id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(93);

    static {
      // Full chain for one layout: "layout/activity_crop_0" maps to R.layout.activity_crop, which
      // maps to internal id 1, which falls in block 0, which builds ActivityCropBindingImpl.
      sKeys.put("layout/activity_crop_0", org.msb.vatan.R.layout.activity_crop);
      sKeys.put("layout/activity_poll_create_0", org.msb.vatan.R.layout.activity_poll_create);
      sKeys.put("layout/activity_poll_detail_0", org.msb.vatan.R.layout.activity_poll_detail);
      sKeys.put("layout/activity_pttcall_0", org.msb.vatan.R.layout.activity_pttcall);
      sKeys.put("layout/compulsory_protection_blocking_fragment_0", org.msb.vatan.R.layout.compulsory_protection_blocking_fragment);
      sKeys.put("layout/dialog_auto_reply_0", org.msb.vatan.R.layout.dialog_auto_reply);
      sKeys.put("layout/dialog_change_ptt_name_0", org.msb.vatan.R.layout.dialog_change_ptt_name);
      sKeys.put("layout/dialog_settings_edit_member_0", org.msb.vatan.R.layout.dialog_settings_edit_member);
      sKeys.put("layout/fragment_approval_system_messages_history_0", org.msb.vatan.R.layout.fragment_approval_system_messages_history);
      sKeys.put("layout/fragment_auto_reply_0", org.msb.vatan.R.layout.fragment_auto_reply);
      sKeys.put("layout/fragment_message_count_0", org.msb.vatan.R.layout.fragment_message_count);
      sKeys.put("layout/fragment_pending_approval_system_messages_0", org.msb.vatan.R.layout.fragment_pending_approval_system_messages);
      sKeys.put("layout/fragment_pending_approval_system_messages_list_0", org.msb.vatan.R.layout.fragment_pending_approval_system_messages_list);
      sKeys.put("layout/fragment_ptt_list_0", org.msb.vatan.R.layout.fragment_ptt_list);
      sKeys.put("layout/fragment_ptt_settings_0", org.msb.vatan.R.layout.fragment_ptt_settings);
      sKeys.put("layout/group_settings_activity_0", org.msb.vatan.R.layout.group_settings_activity);
      sKeys.put("layout/item_approval_system_message_history_0", org.msb.vatan.R.layout.item_approval_system_message_history);
      sKeys.put("layout/item_pending_approval_system_message_0", org.msb.vatan.R.layout.item_pending_approval_system_message);
      sKeys.put("layout/item_ptt_list_0", org.msb.vatan.R.layout.item_ptt_list);
      sKeys.put("layout/item_ptt_participant_0", org.msb.vatan.R.layout.item_ptt_participant);
      sKeys.put("layout/item_ptt_section_header_0", org.msb.vatan.R.layout.item_ptt_section_header);
      sKeys.put("layout/item_ptt_settings_member_0", org.msb.vatan.R.layout.item_ptt_settings_member);
      sKeys.put("layout/labeled_approval_system_messages_switch_layout_0", org.msb.vatan.R.layout.labeled_approval_system_messages_switch_layout);
      sKeys.put("layout/message_count_item_0", org.msb.vatan.R.layout.message_count_item);
      sKeys.put("layout/quality_selector_dialog_0", org.msb.vatan.R.layout.quality_selector_dialog);
      sKeys.put("layout/root_blocking_fragment_0", org.msb.vatan.R.layout.root_blocking_fragment);
      sKeys.put("layout/row_create_poll_option_item_0", org.msb.vatan.R.layout.row_create_poll_option_item);
      sKeys.put("layout/row_poll_detail_header_item_0", org.msb.vatan.R.layout.row_poll_detail_header_item);
      sKeys.put("layout/row_poll_detail_item_0", org.msb.vatan.R.layout.row_poll_detail_item);
      sKeys.put("layout/row_poll_detail_option_item_0", org.msb.vatan.R.layout.row_poll_detail_option_item);
      sKeys.put("layout/row_poll_view_option_item_0", org.msb.vatan.R.layout.row_poll_view_option_item);
      sKeys.put("layout/scheduled_messages_bottom_sheet_0", org.msb.vatan.R.layout.scheduled_messages_bottom_sheet);
      sKeys.put("layout/v2_activity_broadcast_details_0", org.msb.vatan.R.layout.v2_activity_broadcast_details);
      sKeys.put("layout/v2_activity_broadcast_list_0", org.msb.vatan.R.layout.v2_activity_broadcast_list);
      sKeys.put("layout/v2_activity_camerax_0", org.msb.vatan.R.layout.v2_activity_camerax);
      sKeys.put("layout/v2_activity_main_0", org.msb.vatan.R.layout.v2_activity_main);
      sKeys.put("layout/v2_activity_media_overview_0", org.msb.vatan.R.layout.v2_activity_media_overview);
      sKeys.put("layout/v2_activity_new_broadcast_0", org.msb.vatan.R.layout.v2_activity_new_broadcast);
      sKeys.put("layout/v2_base_main_tab_layout_item_0", org.msb.vatan.R.layout.v2_base_main_tab_layout_item);
      sKeys.put("layout/v2_base_react_with_any_emoji_tab_layout_item_0", org.msb.vatan.R.layout.v2_base_react_with_any_emoji_tab_layout_item);
      sKeys.put("layout/v2_base_reactions_pill_0", org.msb.vatan.R.layout.v2_base_reactions_pill);
      sKeys.put("layout/v2_base_received_reactions_emoji_tab_layout_item_0", org.msb.vatan.R.layout.v2_base_received_reactions_emoji_tab_layout_item);
      sKeys.put("layout/v2_base_search_bar_0", org.msb.vatan.R.layout.v2_base_search_bar);
      sKeys.put("layout/v2_bottom_sheet_dialog_react_with_any_emoji_0", org.msb.vatan.R.layout.v2_bottom_sheet_dialog_react_with_any_emoji);
      sKeys.put("layout/v2_bottom_sheet_dialog_send_live_location_0", org.msb.vatan.R.layout.v2_bottom_sheet_dialog_send_live_location);
      sKeys.put("layout/v2_bottom_sheet_fragment_received_reactions_layout_0", org.msb.vatan.R.layout.v2_bottom_sheet_fragment_received_reactions_layout);
      sKeys.put("layout/v2_fragment_call_log_detail_0", org.msb.vatan.R.layout.v2_fragment_call_log_detail);
      sKeys.put("layout/v2_fragment_call_log_list_0", org.msb.vatan.R.layout.v2_fragment_call_log_list);
      sKeys.put("layout/v2_fragment_conversation_list_0", org.msb.vatan.R.layout.v2_fragment_conversation_list);
      sKeys.put("layout/v2_fragment_group_selection_list_0", org.msb.vatan.R.layout.v2_fragment_group_selection_list);
      sKeys.put("layout/v2_fragment_media_overview_audio_0", org.msb.vatan.R.layout.v2_fragment_media_overview_audio);
      sKeys.put("layout/v2_fragment_media_overview_document_0", org.msb.vatan.R.layout.v2_fragment_media_overview_document);
      sKeys.put("layout/v2_fragment_media_overview_gallery_0", org.msb.vatan.R.layout.v2_fragment_media_overview_gallery);
      sKeys.put("layout/v2_fragment_media_overview_link_0", org.msb.vatan.R.layout.v2_fragment_media_overview_link);
      sKeys.put("layout/v2_fragment_new_chat_0", org.msb.vatan.R.layout.v2_fragment_new_chat);
      sKeys.put("layout/v2_fragment_search_0", org.msb.vatan.R.layout.v2_fragment_search);
      sKeys.put("layout/v2_row_broadcast_detail_member_item_view_0", org.msb.vatan.R.layout.v2_row_broadcast_detail_member_item_view);
      sKeys.put("layout/v2_row_broadcast_list_item_view_0", org.msb.vatan.R.layout.v2_row_broadcast_list_item_view);
      sKeys.put("layout/v2_row_call_log_detail_list_item_view_0", org.msb.vatan.R.layout.v2_row_call_log_detail_list_item_view);
      sKeys.put("layout/v2_row_call_log_list_item_view_0", org.msb.vatan.R.layout.v2_row_call_log_list_item_view);
      sKeys.put("layout/v2_row_call_log_list_join_call_view_0", org.msb.vatan.R.layout.v2_row_call_log_list_join_call_view);
      sKeys.put("layout/v2_row_conferance_list_item_view_0", org.msb.vatan.R.layout.v2_row_conferance_list_item_view);
      sKeys.put("layout/v2_row_conversation_list_archived_item_0", org.msb.vatan.R.layout.v2_row_conversation_list_archived_item);
      sKeys.put("layout/v2_row_conversation_list_chat_filter_item_0", org.msb.vatan.R.layout.v2_row_conversation_list_chat_filter_item);
      sKeys.put("layout/v2_row_conversation_list_favorite_button_0", org.msb.vatan.R.layout.v2_row_conversation_list_favorite_button);
      sKeys.put("layout/v2_row_conversation_list_header_item_0", org.msb.vatan.R.layout.v2_row_conversation_list_header_item);
      sKeys.put("layout/v2_row_conversation_list_inbox_zero_item_0", org.msb.vatan.R.layout.v2_row_conversation_list_inbox_zero_item);
      sKeys.put("layout/v2_row_conversation_list_item_0", org.msb.vatan.R.layout.v2_row_conversation_list_item);
      sKeys.put("layout/v2_row_group_selection_list_item_view_0", org.msb.vatan.R.layout.v2_row_group_selection_list_item_view);
      sKeys.put("layout/v2_row_media_overview_audio_item_0", org.msb.vatan.R.layout.v2_row_media_overview_audio_item);
      sKeys.put("layout/v2_row_media_overview_document_item_0", org.msb.vatan.R.layout.v2_row_media_overview_document_item);
      sKeys.put("layout/v2_row_media_overview_gallery_item_0", org.msb.vatan.R.layout.v2_row_media_overview_gallery_item);
      sKeys.put("layout/v2_row_media_overview_header_item_0", org.msb.vatan.R.layout.v2_row_media_overview_header_item);
      sKeys.put("layout/v2_row_media_overview_link_item_0", org.msb.vatan.R.layout.v2_row_media_overview_link_item);
      sKeys.put("layout/v2_row_new_broadcast_item_0", org.msb.vatan.R.layout.v2_row_new_broadcast_item);
      sKeys.put("layout/v2_row_new_chat_list_create_channel_item_0", org.msb.vatan.R.layout.v2_row_new_chat_list_create_channel_item);
      sKeys.put("layout/v2_row_new_chat_list_create_group_item_0", org.msb.vatan.R.layout.v2_row_new_chat_list_create_group_item);
      sKeys.put("layout/v2_row_new_chat_list_error_item_0", org.msb.vatan.R.layout.v2_row_new_chat_list_error_item);
      sKeys.put("layout/v2_row_new_chat_list_header_item_0", org.msb.vatan.R.layout.v2_row_new_chat_list_header_item);
      sKeys.put("layout/v2_row_new_chat_list_info_item_0", org.msb.vatan.R.layout.v2_row_new_chat_list_info_item);
      sKeys.put("layout/v2_row_new_chat_list_load_more_progress_bar_item_0", org.msb.vatan.R.layout.v2_row_new_chat_list_load_more_progress_bar_item);
      sKeys.put("layout/v2_row_new_chat_list_no_result_item_0", org.msb.vatan.R.layout.v2_row_new_chat_list_no_result_item);
      sKeys.put("layout/v2_row_new_chat_list_recipient_item_0", org.msb.vatan.R.layout.v2_row_new_chat_list_recipient_item);
      sKeys.put("layout/v2_row_new_chat_new_type_item_0", org.msb.vatan.R.layout.v2_row_new_chat_new_type_item);
      sKeys.put("layout/v2_row_react_with_any_emoji_display_item_0", org.msb.vatan.R.layout.v2_row_react_with_any_emoji_display_item);
      sKeys.put("layout/v2_row_react_with_any_emoji_dual_block_item_0", org.msb.vatan.R.layout.v2_row_react_with_any_emoji_dual_block_item);
      sKeys.put("layout/v2_row_react_with_any_emoji_single_block_item_0", org.msb.vatan.R.layout.v2_row_react_with_any_emoji_single_block_item);
      sKeys.put("layout/v2_row_received_reaction_detail_item_0", org.msb.vatan.R.layout.v2_row_received_reaction_detail_item);
      sKeys.put("layout/v2_row_received_reactions_view_pager_item_0", org.msb.vatan.R.layout.v2_row_received_reactions_view_pager_item);
      sKeys.put("layout/v2_row_search_list_contact_item_0", org.msb.vatan.R.layout.v2_row_search_list_contact_item);
      sKeys.put("layout/v2_row_search_list_header_item_0", org.msb.vatan.R.layout.v2_row_search_list_header_item);
      sKeys.put("layout/v2_row_search_list_message_item_0", org.msb.vatan.R.layout.v2_row_search_list_message_item);
      // The last tag. Its resource id maps to internal id 93, which internalGetViewDataBinding1
      // handles, so every tag in this map has a matching case in one of the two switch methods.
      sKeys.put("layout/v2_row_search_list_thread_item_0", org.msb.vatan.R.layout.v2_row_search_list_thread_item);
    }
  }
}

/*
 * Integer ids for each data-binding variable the layouts use, numbered from 0 in the order of
 * their names. A binding is set and notified with these ids, so a layout variable and the code
 * that sets it agree only through these values.
 */
package org.msb.vatan;

/**
 * Ids of the data-binding variables, in alphabetical order; the bindings compare and notify with them.
 */
public class BR {
  /**
   * Id 0 is data binding's catch-all: notifying with it tells a binding that every property may
   * have changed. It sorts first because the underscore comes before lowercase letters.
   */
  public static final int _all = 0;

  public static final int archivedCount = 1;

  public static final int audioPlaybackListener = 2;

  public static final int badgeNumber = 3;

  public static final int broadcastClickListener = 4;

  public static final int broadcastDetailModel = 5;

  public static final int broadcastDetailsViewModel = 6;

  public static final int broadcastListModel = 7;

  public static final int broadcastListViewModel = 8;

  /**
   * The order compares characters by code, so capitals sort before lowercase:
   * callLogConferenceDetailListener comes before callLogListItemClickListener because C comes
   * before L.
   */
  public static final int callLogConferenceDetailListener = 9;

  public static final int callLogListItemClickListener = 10;

  public static final int callLogListModel = 11;

  public static final int callLogListViewModel = 12;

  public static final int contactResultModel = 13;

  public static final int conversationListItem = 14;

  public static final int conversationListItemClickListener = 15;

  public static final int conversationListViewModel = 16;

  public static final int date = 17;

  public static final int drawable = 18;

  public static final int emoji = 19;

  public static final int emojiEventListener = 20;

  public static final int emojiPageModel = 21;

  public static final int groupSelectionClickListener = 22;

  public static final int groupSelectionListModel = 23;

  public static final int groupSelectionListViewModel = 24;

  public static final int header = 25;

  public static final int infoMessage = 26;

  public static final int mainActivityViewModel = 27;

  public static final int mediaOverviewAudioClickListener = 28;

  public static final int mediaOverviewAudioViewModel = 29;

  public static final int mediaOverviewDocumentClickListener = 30;

  public static final int mediaOverviewDocumentViewModel = 31;

  public static final int mediaOverviewLinkClickListener = 32;

  public static final int mediaOverviewLinkModel = 33;

  public static final int mediaOverviewLinkViewModel = 34;

  public static final int mediaOverviewModel = 35;

  public static final int messageResultModel = 36;

  public static final int newBroadcastClickListener = 37;

  public static final int newBroadcastViewModel = 38;

  public static final int newChatClickListener = 39;

  public static final int newChatErrorItem = 40;

  public static final int newChatHeaderItem = 41;

  public static final int newChatItem = 42;

  public static final int newChatNewTypeModel = 43;

  public static final int newChatViewModel = 44;

  public static final int option = 45;

  public static final int pollDetailWrapperModel = 46;

  public static final int position = 47;

  /**
   * reactWithAnyEmojiPageModel (48) sits before reactionModel (50) because the capital W comes
   * before the lowercase i, and a new name must go in by the same rule.
   */
  public static final int reactWithAnyEmojiPageModel = 48;

  public static final int reactWithAnyEmojiViewModel = 49;

  public static final int reactionModel = 50;

  public static final int reactions = 51;

  public static final int receivedReactionDetailModel = 52;

  public static final int receivedReactionModel = 53;

  public static final int receivedReactionViewModel = 54;

  public static final int recipient = 55;

  public static final int searchClickListener = 56;

  public static final int searchText = 57;

  public static final int searchViewModel = 58;

  public static final int startPage = 59;

  /**
   * threadCount gets 60 and threadID 61, since C comes before I.
   */
  public static final int threadCount = 60;

  public static final int threadID = 61;

  public static final int threadResultModel = 62;

  /**
   * The numbers are consecutive, so adding a variable in the middle of the order shifts every id
   * after it by one, and anything holding an old number would then address a different variable.
   */
  public static final int viewModel = 63;
}

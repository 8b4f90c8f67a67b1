package org.velreno.securesms.bots;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.msb.vatan.R;
import org.velreno.securesms.conversation.ConversationItem;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.internal.push.BotSkillResponse;
import org.whispersystems.signalservice.internal.push.BotTag;
import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * Responsible for parsing elements that associated with the skill JSON string
 */
public class BotSkillTextUtil {

  /**
   * This method parse the tags text, and creates an italic and clickable text representing some message tags
   *
   * @param botMessage holds the entire string from the server (the message description)
   * @param tags       should all be tags that will be highlighted as clickable actions
   * @param recipient
   * @param activityContext
   */
  public static SpannableString getClickableSpan(
    Locale locale, SpannableString botMessage, List<BotTag> tags, Recipient recipient, Context activityContext) {

    String botText;
    // An empty message returns an empty span without looking at the tags.
    if (TextUtils.isEmpty(botMessage)){
      botText= "";
      return new SpannableString(botText);
    } else {
      botText = botMessage.toString();
    }

    SpannableString clickableSpanBotTag = new SpannableString(botMessage);
    List<Pair<Integer, Integer>> tagWordRanges;
    for (BotTag singleTag : tags) {
      tagWordRanges = getHighlightRanges(locale, botText, singleTag.getTag());
      for (Pair<Integer, Integer> singleRange : tagWordRanges) {
        // Each match gets a click span and an italic span over the same [start, end) range.
        clickableSpanBotTag.setSpan(new ConversationItem.BotMessageClickableSpan(singleTag, recipient,
              activityContext), singleRange.first(), singleRange.second(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        clickableSpanBotTag.setSpan(new StyleSpan(Typeface.ITALIC), singleRange.first(), singleRange.second(),
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }
    }
    return clickableSpanBotTag;
  }

  /**
   *  Find the ranges of a given tag inside a given string that should match all the tags
   * @return a list of indexes ranges where the tag words should be highlighted
   */
  public static List<Pair<Integer, Integer>> getHighlightRanges(Locale locale, String input, String tags) {
    if (input.length()==0) {
      return Collections.emptyList();
    }

    // One tag string can hold several tags separated by line breaks. Blank lines are dropped.
    final List<String> tagsList = Stream.of(tags.split("\n")).filter(value -> value.trim().length() > 0).toList();
    final List<Pair<Integer, Integer>> tagRanges = new LinkedList<>();
    // The search position carries over from one tag to the next, so the tags must appear in the
    // text in the order listed. Example: for tags "A\nB" in "A then B" the ranges are (0,1) and
    // (7,8).
    int startSearchIndex = 0;
    int foundTagIndex;
    for (String tag : tagsList){
      // A tag only matches at the start of the text or after a whitespace
      do {
        foundTagIndex = input.indexOf(tag, startSearchIndex);
        startSearchIndex = foundTagIndex + tag.length();
      } while (foundTagIndex > 0 && !Character.isWhitespace(input.charAt(foundTagIndex - 1)));
      if (foundTagIndex >= 0){
        tagRanges.add(new Pair<>(foundTagIndex, startSearchIndex));
      }
      boolean isTagFound = foundTagIndex >= 0;
      // Stops at the first tag that is not found, or when the search has reached the end of the
      // text.
      if (!isTagFound || startSearchIndex >= input.length()){
        break;
      }
    }

    // All or nothing: if any tag was not matched, nothing is highlighted.
    if (tagRanges.size() != tagsList.size()) {
      return Collections.emptyList();
    }
    return tagRanges;
  }

  /**
   * When we press in the conversation list on a user with bot, we would like to show the message as the summary message and not the server data
   * @param context
   * @param descriptionOrJsonData the JSON string of a bot skill response
   * @return the description, or the tags joined by line breaks if there is no description; a placeholder text if the
   *         response has no tags, or null if it can't be parsed
   */
  public static SpannableString getConversationListBodyBotMessage(Context context, String descriptionOrJsonData) {
    try {
      BotSkillResponse botSkillResponse = JsonUtil.fromJson(descriptionOrJsonData, BotSkillResponse.class);
      StringBuilder tagsAsConversationListMessage = new StringBuilder();

      if (botSkillResponse != null && botSkillResponse.getTags() != null) {
        for (BotTag singleTag : botSkillResponse.getTags()) {
          if (singleTag != null){
            tagsAsConversationListMessage.append(singleTag.getTag()).append("\n");
          }
        }
        if (tagsAsConversationListMessage.length() > 0) {
          // Drops the trailing line break left after the last tag.
          tagsAsConversationListMessage.setLength(tagsAsConversationListMessage.length() - 1);
        }

        String descriptionToDisplay = botSkillResponse.getDescription() != null ? botSkillResponse.getDescription() : "";
        // A description takes precedence. The tags are only shown when the description is empty or
        // missing.
        String conversationViewableMessage = descriptionToDisplay.isEmpty() ? tagsAsConversationListMessage.toString() : "";

        return new SpannableString(descriptionToDisplay + conversationViewableMessage);
      } else {
        return new SpannableString(context.getString(R.string.BotTextUtil_this_skill_is_currently_unavailable));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only when parsing or building the text throws.
    return null;
  }
}

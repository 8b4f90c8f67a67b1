/*
 * Turns inline markers into text styles: a pair of '*' makes bold, a pair of '_' makes italic and
 * a pair of '~' makes strikethrough. Each marker kind has its own left-to-right scan. The scan
 * accepts a marker only by the characters on either side of it, alternates opener and closer by
 * list parity, and drops an unpaired last entry. setFormattedText uses the three index lists to
 * delete the markers and span the text between them. The get...List methods instead return ranges
 * that still include the markers, and convertNormalTextToFormattedText passes those ranges to a
 * ComposeText one marker kind at a time.
 */
package org.velreno.securesms.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Pair;

import java.util.ArrayList;

import org.velreno.securesms.components.ComposeText;

public class FormattedTextUtil {

  /**
   * Marker strings used with indexOf and contains. Each is a single character, which the scans
   * rely on when they step one index past a match and delete one character per marker.
   */
  public static String STAR = "*";

  /**
   * Marks strikethrough. Unlike '*' and '_', a tilde may open a pair right after another tilde.
   */
  public static String TILDA = "~";

  /**
   * Marks italic, as setFormattedText applies an ITALIC StyleSpan to underscore pairs.
   */
  public static String UNDERLINE = "_";

  /**
   * Cap on the entries one scan collects per marker kind, which is 100 pairs. Because 200 is even,
   * the odd-count trim never removes an entry at the cap, and markers past that point stay as
   * literal text.
   */
  public static int FORMATTED_CHARACTER_CHECK_LIMIT = 200;

  /**
   * Wraps any CharSequence in a SpannableString and copies the builder result back into one, so
   * callers get the stripped, styled text as a SpannableString.
   */
  public static SpannableString setFormattedText(CharSequence text) {
    return SpannableString.valueOf(setFormattedText(new SpannableString(text)));
  }

  /**
   * Same as the CharSequence overload; a String argument resolves here.
   */
  public static SpannableString setFormattedText(String text) {
    return SpannableString.valueOf(setFormattedText(new SpannableString(text)));
  }

  /**
   * Deletes every accepted marker and styles the text between each pair, while rejected markers
   * stay as literal characters. Indices are found once on the unmodified text. Each deletion then
   * lowers the entries that lie after it, so all three lists keep pointing into the shrinking
   * builder. The builder starts as a copy of text, spans included.
   */
  public static SpannableStringBuilder setFormattedText(SpannableString text) {
    // Plain copy used only for scanning, because the three scans must see the text before any
    // deletion.
    StringBuilder stringBuilder = new StringBuilder(text.toString());

    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

    // All three lists hold indices into the same untouched text, so the deletion passes below must
    // adjust each list for the markers removed from the others.
    ArrayList<Integer> tildaList = getTildaListForFormattedText(stringBuilder);
    ArrayList<Integer> underlineList = getUnderlineListForFormattedText(stringBuilder);
    ArrayList<Integer> starList = getStarListForFormattedText(stringBuilder);

    // Stars are removed last to first, so deleting one never moves the builder position of a star
    // still waiting for its own deletion.
    for (int i = starList.size() - 1; i >= 0; i--) {
      spannableStringBuilder.delete(starList.get(i), starList.get(i) + 1);

      // Entry i and every later star entry drop by one, entry i included, so an entry at 0 becomes
      // -1. For example, in "a *b* c" the stars [2,4] end as [1,2] on the stripped text "a b
      // c".
      for (int j = i; j < starList.size(); j++) {
        starList.set(j, starList.get(j) - 1);
      }

      // starList.get(i) is now one below the deleted index p, so the test catches every tilde at p
      // or later. A tilde cannot sit at p itself, so this lowers exactly the tildes to the right
      // of the removed star.
      for (int j = 0; j < tildaList.size(); j++) {
        if (tildaList.get(j) > starList.get(i)) {
          tildaList.set(j, tildaList.get(j) - 1);
        }
      }

      // Same shift for the underscores to the right of the removed star.
      for (int j = 0; j < underlineList.size(); j++) {
        if (underlineList.get(j) > starList.get(i)) {
          underlineList.set(j, underlineList.get(j) - 1);
        }
      }
    }

    // Second pass removes underscores. Their indices already account for the removed stars, and
    // this pass lowers the star entries again so that bold lands on the final text.
    for (int i = underlineList.size() - 1; i >= 0; i--) {
      spannableStringBuilder.delete(underlineList.get(i), underlineList.get(i) + 1);

      // Same lowering of the underscore's own list as the star pass does, leaving each entry one
      // below the character that follows its marker.
      for (int j = i; j < underlineList.size(); j++) {
        underlineList.set(j, underlineList.get(j) - 1);
      }

      for (int j = 0; j < starList.size(); j++) {
        if (starList.get(j) > underlineList.get(i)) {
          starList.set(j, starList.get(j) - 1);
        }
      }

      for (int j = 0; j < tildaList.size(); j++) {
        if (tildaList.get(j) > underlineList.get(i)) {
          tildaList.set(j, tildaList.get(j) - 1);
        }
      }
    }

    // Tildes go last. After this pass all three lists index the text with every accepted marker
    // gone.
    for (int i = tildaList.size() - 1; i >= 0; i--) {
      spannableStringBuilder.delete(tildaList.get(i), tildaList.get(i) + 1);

      for (int j = i; j < tildaList.size(); j++) {
        tildaList.set(j, tildaList.get(j) - 1);
      }

      for (int j = 0; j < starList.size(); j++) {
        if (starList.get(j) > tildaList.get(i)) {
          starList.set(j, starList.get(j) - 1);
        }
      }

      for (int j = 0; j < underlineList.size(); j++) {
        if (underlineList.get(j) > tildaList.get(i)) {
          underlineList.set(j, underlineList.get(j) - 1);
        }
      }
    }

    // Entries pair as (0,1), (2,3) and so on. Each entry was lowered once for its own deletion, so
    // entry + 1 is the first styled character and the closing entry + 1 is the exclusive end. In
    // the example, bold covers [2,3), the "b" of "a b c". A marker at index 0 ends as -1, so its
    // style starts at 0.
    for (int i = 0; i < starList.size(); i++) {
      if ((i + 1) < starList.size()) {

        // Bold runs from the character after the opener to the character before the closer. For
        // "*a*" the stars end as [-1,0], which gives bold over [0,1), the single "a".
        spannableStringBuilder.setSpan(
                new StyleSpan(Typeface.BOLD),
                starList.get(i) + 1,
                starList.get(i + 1) + 1,
                0
        );

        // Skips the closer so the next iteration starts at the following opener.
        i++;
      }
    }

    // Strikethrough pairs use the same entry + 1 rule as bold.
    for (int i = 0; i < tildaList.size(); i++) {
      if ((i + 1) < tildaList.size()) {
        spannableStringBuilder.setSpan(
                new StrikethroughSpan(),
                tildaList.get(i) + 1,
                tildaList.get(i + 1) + 1,
                0
        );

        i++;
      }
    }

    // Italic pairs work the same way. A character can carry several styles when pairs of different
    // markers overlap.
    for (int i = 0; i < underlineList.size(); i++) {
      if ((i + 1) < underlineList.size()) {

        spannableStringBuilder.setSpan(
                new StyleSpan(Typeface.ITALIC),
                underlineList.get(i) + 1,
                underlineList.get(i + 1) + 1,
                0
        );

        i++;
      }
    }
    // Returns the builder itself; the single-argument wrappers copy it into a SpannableString.
    return spannableStringBuilder;
  }

  /**
   * Collects the indices of the '*' characters accepted as alternating openers and closers, in
   * ascending order and in an even count. An opener needs a next character that is neither a space
   * nor a newline. It must also sit at index 0, after a space, or after a character outside
   * [A-Za-z0-9] that is not itself '*'. A closer must not follow a space or another '*', and must
   * end the text or be followed by a space or another non-alphanumeric character. So "(*b*)" gives
   * [1,3], while "a*b*c" gives nothing because both stars touch letters.
   */
  public static ArrayList<Integer> getStarListForFormattedText(StringBuilder text) {
    ArrayList<Integer> starList = new ArrayList<>();

    // indexOf returns -1 once no star remains, which ends the loop; the loop also stops at the
    // entry cap.
    int tildaPosition = text.indexOf(STAR);
    while (tildaPosition >= 0 &&
            starList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      // The ends of the text get their own tests, because the middle tests read both neighbours
      // and would run off the string here.
      if (tildaPosition == 0 || tildaPosition == text.length() - 1) {
        // A star at index 0 can only open. A one-character text "*" fails this test for lack of a
        // next character, and it fails the end test because its length is 1.
        if (tildaPosition == 0
                && text.length() - 1 >= tildaPosition + 1
                && text.charAt(tildaPosition + 1) != ' '
                && text.charAt(tildaPosition + 1) != '\n'
        ) {
          starList.add(tildaPosition);
        } else if (text.length() > 1 && tildaPosition == text.length() - 1 &&
                text.charAt(tildaPosition - 1) != ' ' &&
                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1)) {
          // A star in the last position is taken without checking parity; if it lands as an
          // opener, the odd-count trim removes it. "*b*" thus gives [0,2].
          starList.add(tildaPosition);
        }
      } else {
        // An even size means the next entry would open a pair, and an odd size means it would
        // close one. A star that fits neither test is skipped and stays in the text.
        if (starList.size() % 2 == 0 &&
                (text.charAt(tildaPosition - 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition - 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) != ' ' && text.charAt(tildaPosition + 1) != '\n')) {

          starList.add(tildaPosition);
        } else if (starList.size() % 2 == 1 &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition + 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                (text.charAt(tildaPosition - 1) != ' ' && text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) {
          // The closer test also compares with index - 1, so the second star of a doubled "**"
          // after a word character never closes a pair.
          starList.add(tildaPosition);
        }
      }

      // Moves past the current star so indexOf finds the next one; each star is examined once.
      tildaPosition++;
      tildaPosition = text.indexOf(STAR, tildaPosition);
    }

    // An odd count means the last accepted star has no partner, so it is dropped and the list
    // always splits into pairs. For "a *b c" the lone [2] becomes empty.
    if (starList.size() == 1 || starList.size() % 2 == 1) {
      starList.remove(starList.size() - 1);
    }

    return starList;
  }

  /**
   * Same scan as the star scan, applied to '~', except in the opener test. A tilde after a
   * non-alphanumeric character opens even when that character is another tilde. So "~b~~c~" gives
   * [0,2,3,5] and strikes both letters, while "*b**c*" trims to [0,2] and bolds only "b".
   */
  public static ArrayList<Integer> getTildaListForFormattedText(StringBuilder text) {
    ArrayList<Integer> tildaList = new ArrayList<>();

    int tildaPosition = text.indexOf(TILDA);
    while (tildaPosition >= 0 &&
            tildaList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      if (tildaPosition == 0 || tildaPosition == text.length() - 1) {
        if (tildaPosition == 0
                && text.length() - 1 >= tildaPosition + 1
                && text.charAt(tildaPosition + 1) != ' '
                && text.charAt(tildaPosition + 1) != '\n'
        ) {
          tildaList.add(tildaPosition);
        } else if (text.length() > 1 && tildaPosition == text.length() - 1 &&
                text.charAt(tildaPosition - 1) != ' ' &&
                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1)) {
          tildaList.add(tildaPosition);
        }
      } else {
        // Opener test without the previous-character-differs clause that the star and underscore
        // scans use.
        if (tildaList.size() % 2 == 0 &&
                (text.charAt(tildaPosition - 1) == ' ' ||
                        !isAlphabetic(text.charAt(tildaPosition - 1))) &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) != ' ' && text.charAt(tildaPosition + 1) != '\n')) {

          tildaList.add(tildaPosition);
        } else if (tildaList.size() % 2 == 1 &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition + 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                (text.charAt(tildaPosition - 1) != ' ' && text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) {
          tildaList.add(tildaPosition);
        }
      }

      tildaPosition++;
      tildaPosition = text.indexOf(TILDA, tildaPosition);
    }

    // Drops an unpaired last tilde, as in the star scan.
    if (tildaList.size() == 1 || tildaList.size() % 2 == 1) {
      tildaList.remove(tildaList.size() - 1);
    }

    return tildaList;
  }

  /**
   * Same scan and rules as the star scan, applied to '_'.
   */
  public static ArrayList<Integer> getUnderlineListForFormattedText(StringBuilder text) {
    ArrayList<Integer> underlineList = new ArrayList<>();
    int tildaPosition = text.indexOf(UNDERLINE);
    while (tildaPosition >= 0 &&
            underlineList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      if (tildaPosition == 0 || tildaPosition == text.length() - 1) {
        if (tildaPosition == 0
                && text.length() - 1 >= tildaPosition + 1
                && text.charAt(tildaPosition + 1) != ' '
                && text.charAt(tildaPosition + 1) != '\n'
        ) {
          underlineList.add(tildaPosition);
        } else if (text.length() > 1 && tildaPosition == text.length() - 1 &&
                text.charAt(tildaPosition - 1) != ' ' &&
                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1)) {
          underlineList.add(tildaPosition);
        }
      } else {
        if (underlineList.size() % 2 == 0 &&
                (text.charAt(tildaPosition - 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition - 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) != ' ' && text.charAt(tildaPosition + 1) != '\n')) {
          underlineList.add(tildaPosition);
        } else if (underlineList.size() % 2 == 1 &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition + 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                (text.charAt(tildaPosition - 1) != ' ' && text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) {
          underlineList.add(tildaPosition);
        }
      }

      tildaPosition++;
      tildaPosition = text.indexOf(UNDERLINE, tildaPosition);
    }

    // Drops an unpaired last underscore, as in the star scan.
    if (underlineList.size() == 1 || underlineList.size() % 2 == 1) {
      underlineList.remove(underlineList.size() - 1);
    }

    return underlineList;
  }

  /**
   * Runs the star scan and returns each pair as (opener index, closer index + 1), a range in the
   * unchanged text that includes both markers; "a *b* c" gives (2,5). Nothing is deleted, so the
   * indices refer to the text as passed.
   */
  public static ArrayList<Pair<Integer, Integer>> getStarList(Spannable text) {
    // Scans a plain copy, so the Spannable is only read.
    StringBuilder stringBuilder = new StringBuilder(text);
    ArrayList<Integer> starList = new ArrayList<>();

    ArrayList<Pair<Integer, Integer>> starPairList = new ArrayList<>();

    int tildaPosition = stringBuilder.indexOf(STAR);
    while (tildaPosition >= 0 &&
            starList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      if (tildaPosition == 0 || tildaPosition == stringBuilder.length() - 1) {
        if (tildaPosition == 0
                && stringBuilder.length() - 1 >= tildaPosition + 1
                && stringBuilder.charAt(tildaPosition + 1) != ' '
                && stringBuilder.charAt(tildaPosition + 1) != '\n'
        ) {
          starList.add(tildaPosition);
        } else if (stringBuilder.length() > 1 && tildaPosition == stringBuilder.length() - 1 &&
                stringBuilder.charAt(tildaPosition - 1) != ' ' &&
                stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1)) {
          starList.add(tildaPosition);
        }
      } else {
        if (starList.size() % 2 == 0 &&
                (stringBuilder.charAt(tildaPosition - 1) == ' ' ||
                        (!isAlphabetic(stringBuilder.charAt(tildaPosition - 1)) &&
                                stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1))) &&
                stringBuilder.length() - 1 >= tildaPosition + 1 &&
                (stringBuilder.charAt(tildaPosition + 1) != ' ' && stringBuilder.charAt(tildaPosition + 1) != '\n')) {

          starList.add(tildaPosition);
        } else if (starList.size() % 2 == 1 &&
                stringBuilder.length() - 1 >= tildaPosition + 1 &&
                (stringBuilder.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(stringBuilder.charAt(tildaPosition + 1)) &&
                                stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1))) &&
                (stringBuilder.charAt(tildaPosition - 1) != ' ' && stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1))) {
          starList.add(tildaPosition);
        }
      }

      tildaPosition++;
      tildaPosition = stringBuilder.indexOf(STAR, tildaPosition);
    }

    if (starList.size() == 1 || starList.size() % 2 == 1) {
      starList.remove(starList.size() - 1);
    }

    for (int i = 0; i < starList.size(); i++) {
      if ((i + 1) < starList.size()) {
        // The first value is the opener index itself, 0 included. The second adds one so the
        // exclusive end covers the closer.
        starPairList.add(new Pair<>(
                starList.get(i) == 0 ? 0 : starList.get(i),
                starList.get(i + 1) + 1
              )
        );

        i++;
      }
    }

    return starPairList;
  }

  /**
   * Tilde version of getStarList, using the tilde opener rule that allows a preceding tilde.
   */
  public static ArrayList<Pair<Integer, Integer>> getTildaList(Spannable text) {
    StringBuilder stringBuilder = new StringBuilder(text);
    ArrayList<Integer> tildaList = new ArrayList<>();
    ArrayList<Pair<Integer, Integer>> tildaPairList = new ArrayList<>();

    int tildaPosition = stringBuilder.indexOf(TILDA);
    while (tildaPosition >= 0 && tildaList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      if (tildaPosition == 0 || tildaPosition == stringBuilder.length() - 1) {
        if (tildaPosition == 0
                && stringBuilder.length() - 1 >= tildaPosition + 1
                && stringBuilder.charAt(tildaPosition + 1) != ' '
                && stringBuilder.charAt(tildaPosition + 1) != '\n'
        ) {
          tildaList.add(tildaPosition);
        } else if (stringBuilder.length() > 1 && tildaPosition == stringBuilder.length() - 1 &&
                stringBuilder.charAt(tildaPosition - 1) != ' ' &&
                stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1)) {
          tildaList.add(tildaPosition);
        }
      } else {
        if (tildaList.size() % 2 == 0 &&
                (stringBuilder.charAt(tildaPosition - 1) == ' ' ||
                        !isAlphabetic(stringBuilder.charAt(tildaPosition - 1))) &&
                stringBuilder.length() - 1 >= tildaPosition + 1 &&
                (stringBuilder.charAt(tildaPosition + 1) != ' ' && stringBuilder.charAt(tildaPosition + 1) != '\n')) {

          tildaList.add(tildaPosition);
        } else if (tildaList.size() % 2 == 1 &&
                stringBuilder.length() - 1 >= tildaPosition + 1 &&
                (stringBuilder.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(stringBuilder.charAt(tildaPosition + 1)) &&
                                stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1))) &&
                (stringBuilder.charAt(tildaPosition - 1) != ' ' && stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1))) {
          tildaList.add(tildaPosition);
        }
      }

      tildaPosition++;
      tildaPosition = stringBuilder.indexOf(TILDA, tildaPosition);
    }

    if (tildaList.size() == 1 || tildaList.size() % 2 == 1) {
      tildaList.remove(tildaList.size() - 1);
    }

    for (int i = 0; i < tildaList.size(); i++) {
      if ((i + 1) < tildaList.size()) {
        tildaPairList.add(new Pair<>(
                tildaList.get(i) == 0 ? 0 : tildaList.get(i),
                tildaList.get(i + 1) + 1
              )
        );

        i++;
      }
    }
    return tildaPairList;
  }

  /**
   * Underscore version of getStarList, with the same rules as the star scan.
   */
  public static ArrayList<Pair<Integer, Integer>> getUnderlineList(Spannable text) {
    StringBuilder stringBuilder = new StringBuilder(text);
    ArrayList<Integer> underlineList = new ArrayList<>();
    ArrayList<Pair<Integer, Integer>> underlinePairList = new ArrayList<>();

    int tildaPosition = stringBuilder.indexOf(UNDERLINE);
    while (tildaPosition >= 0 &&
            underlineList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      if (tildaPosition == 0 || tildaPosition == stringBuilder.length() - 1) {
        if (tildaPosition == 0
                && stringBuilder.length() - 1 >= tildaPosition + 1
                && stringBuilder.charAt(tildaPosition + 1) != ' '
                && stringBuilder.charAt(tildaPosition + 1) != '\n') {
          underlineList.add(tildaPosition);
        } else if (stringBuilder.length() > 1 && tildaPosition == stringBuilder.length() - 1 &&
                stringBuilder.charAt(tildaPosition - 1) != ' ' &&
                stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1)) {
          underlineList.add(tildaPosition);
        }
      } else {
        if (underlineList.size() % 2 == 0 &&
                (stringBuilder.charAt(tildaPosition - 1) == ' ' ||
                        (!isAlphabetic(stringBuilder.charAt(tildaPosition - 1)) &&
                                stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1))) &&
                stringBuilder.length() - 1 >= tildaPosition + 1 &&
                (stringBuilder.charAt(tildaPosition + 1) != ' ' && stringBuilder.charAt(tildaPosition + 1) != '\n')) {
          underlineList.add(tildaPosition);
        } else if (underlineList.size() % 2 == 1 &&
                stringBuilder.length() - 1 >= tildaPosition + 1 &&
                (stringBuilder.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(stringBuilder.charAt(tildaPosition + 1)) &&
                                stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1))) &&
                (stringBuilder.charAt(tildaPosition - 1) != ' ' && stringBuilder.charAt(tildaPosition) != stringBuilder.charAt(tildaPosition - 1))) {
          underlineList.add(tildaPosition);
        }
      }

      tildaPosition++;
      tildaPosition = stringBuilder.indexOf(UNDERLINE, tildaPosition);
    }

    if (underlineList.size() == 1 || underlineList.size() % 2 == 1) {
      underlineList.remove(underlineList.size() - 1);
    }

    for (int i = 0; i < underlineList.size(); i++) {
      if ((i + 1) < underlineList.size()) {
        underlinePairList.add(new Pair<>(
                underlineList.get(i) == 0 ? 0 : underlineList.get(i),
                underlineList.get(i + 1) + 1
              )
        );

        i++;
      }
    }

    return underlinePairList;
  }

  /**
   * Counts only ASCII letters and digits. Every other character, including accented letters,
   * punctuation and newline, acts as a boundary in the marker tests.
   */
  public static boolean isAlphabetic(char character) {
    return ((character >= 'a' && character <= 'z') ||
            (character >= 'A' && character <= 'Z') ||
            (character >= '0' && character <= '9'));
  }

  /**
   * Matches the same three characters as the marker strings, for callers that hold a char rather
   * than a String.
   */
  public static boolean isFormattedChar(char character) {
    return (character == '*' || character == '~' || character == '_');
  }

  /**
   * True when any marker character appears anywhere, with no pairing or boundary checks. So "a*b"
   * counts here even though isFormattedText returns false for it.
   */
  public static boolean isContainsFormattedCharacter(String str) {
    return (str.contains(STAR) || str.contains(TILDA) || str.contains(UNDERLINE));
  }

  /**
   * Passes the marker ranges found in the view's text to the ComposeText replace methods, stars
   * first, then tildes, then underscores. Reports whether any range was found.
   */
  public static boolean convertNormalTextToFormattedText(ComposeText inView) {
    // All star ranges come from one reading of the text taken before any replace call.
    ArrayList<Pair<Integer, Integer>> starList = getStarList(inView.getText());

    boolean isReplaceNeeded = false;

    if (!starList.isEmpty()) {
      for (int i = 0; i < starList.size(); i++) {
        inView.replaceFormattedTextStar(starList.get(i).first, starList.get(i).second);
      }

      isReplaceNeeded = true;
    }

    // The text is read again after the star calls, so tilde ranges are measured on whatever those
    // calls left in the view.
    ArrayList<Pair<Integer, Integer>> tildaList = getTildaList(inView.getText());

    if (!tildaList.isEmpty()) {
      for (int i = 0; i < tildaList.size(); i++) {
        inView.replaceFormattedTextTilda(tildaList.get(i).first, tildaList.get(i).second);
      }

      isReplaceNeeded = true;
    }

    // Read once more, for the same reason, before the underscore scan.
    ArrayList<Pair<Integer, Integer>> underlineList = getUnderlineList(inView.getText());

    if (!underlineList.isEmpty()) {
      for (int i = 0; i < underlineList.size(); i++) {
        inView.replaceFormattedTextUnderline(underlineList.get(i).first, underlineList.get(i).second);
      }

      isReplaceNeeded = true;
    }

    // True when any one of the three scans found a pair, even if the others found none.
    return isReplaceNeeded;
  }

  /**
   * Reports whether the string holds at least one accepted pair of any marker kind, using the same
   * rules as the list methods. It checks tildes, then underscores, then stars, and returns at the
   * first kind with a pair. So the later scans run only when the earlier ones find nothing.
   */
  public static boolean isFormattedText(String text) {
    // tilda
    ArrayList<Integer> tildaList = new ArrayList<>();

    int tildaPosition = text.indexOf(TILDA);
    while (tildaPosition >= 0 && tildaList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      if (tildaPosition == 0 || tildaPosition == text.length() - 1) {
        if (tildaPosition == 0
                && text.length() - 1 >= tildaPosition + 1
                && text.charAt(tildaPosition + 1) != ' '
                && text.charAt(tildaPosition + 1) != '\n'
        ) {
          tildaList.add(tildaPosition);
        } else if (text.length() > 1 && tildaPosition == text.length() - 1 &&
                text.charAt(tildaPosition - 1) != ' ' &&
                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1)) {
          tildaList.add(tildaPosition);
        }
      } else {
        // Tilde opener rule, matching getTildaListForFormattedText.
        if (tildaList.size() % 2 == 0 &&
                (text.charAt(tildaPosition - 1) == ' ' || !isAlphabetic(text.charAt(tildaPosition - 1))) &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) != ' ' && text.charAt(tildaPosition + 1) != '\n')) {

          tildaList.add(tildaPosition);
        } else if (tildaList.size() % 2 == 1 &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition + 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                (text.charAt(tildaPosition - 1) != ' ' && text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) {
          tildaList.add(tildaPosition);
        }
      }

      tildaPosition++;
      tildaPosition = text.indexOf(TILDA, tildaPosition);
    }

    if (tildaList.size() == 1 || tildaList.size() % 2 == 1) {
      tildaList.remove(tildaList.size() - 1);
    }

    // After the trim the list is even, so this returns true exactly when it holds at least one
    // pair.
    for (int i = 0; i < tildaList.size(); i++) {
      if ((i + 1) < tildaList.size()) {
        return true;
      }
    }

    // underline

    ArrayList<Integer> underlineList = new ArrayList<>();

    tildaPosition = text.indexOf(UNDERLINE);
    while (tildaPosition >= 0 && underlineList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      if (tildaPosition == 0 || tildaPosition == text.length() - 1) {
        if (tildaPosition == 0
                && text.length() - 1 >= tildaPosition + 1
                && text.charAt(tildaPosition + 1) != ' '
                && text.charAt(tildaPosition + 1) != '\n'
        ) {
          underlineList.add(tildaPosition);
        } else if (text.length() > 1 && tildaPosition == text.length() - 1 &&
                text.charAt(tildaPosition - 1) != ' ' &&
                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1)) {
          underlineList.add(tildaPosition);
        }
      } else {
        // Underscore rules match the star rules.
        if (underlineList.size() % 2 == 0 &&
                (text.charAt(tildaPosition - 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition - 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) != ' ' && text.charAt(tildaPosition + 1) != '\n')) {
          underlineList.add(tildaPosition);
        } else if (underlineList.size() % 2 == 1 &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition + 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                (text.charAt(tildaPosition - 1) != ' ' && text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) {
          underlineList.add(tildaPosition);
        }
      }

      tildaPosition++;
      tildaPosition = text.indexOf(UNDERLINE, tildaPosition);
    }

    if (underlineList.size() == 1 || underlineList.size() % 2 == 1) {
      underlineList.remove(underlineList.size() - 1);
    }

    for (int i = 0; i < underlineList.size(); i++) {
      if ((i + 1) < underlineList.size()) {
        return true;
      }
    }

    // star

    ArrayList<Integer> starList = new ArrayList<>();

    tildaPosition = text.indexOf(STAR);
    while (tildaPosition >= 0 && starList.size() < FORMATTED_CHARACTER_CHECK_LIMIT) {
      if (tildaPosition == 0 || tildaPosition == text.length() - 1) {
        if (tildaPosition == 0
                && text.length() - 1 >= tildaPosition + 1
                && text.charAt(tildaPosition + 1) != ' '
                && text.charAt(tildaPosition + 1) != '\n'
        ) {
          starList.add(tildaPosition);
        } else if (text.length() > 1 && tildaPosition == text.length() - 1 &&
                text.charAt(tildaPosition - 1) != ' ' &&
                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1)) {
          starList.add(tildaPosition);
        }
      } else {
        if (starList.size() % 2 == 0 &&
                (text.charAt(tildaPosition - 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition - 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) != ' ' && text.charAt(tildaPosition + 1) != '\n')) {

          starList.add(tildaPosition);
        } else if (starList.size() % 2 == 1 &&
                text.length() - 1 >= tildaPosition + 1 &&
                (text.charAt(tildaPosition + 1) == ' ' ||
                        (!isAlphabetic(text.charAt(tildaPosition + 1)) &&
                                text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) &&
                (text.charAt(tildaPosition - 1) != ' '
                        && text.charAt(tildaPosition) != text.charAt(tildaPosition - 1))) {
          starList.add(tildaPosition);
        }
      }

      tildaPosition++;
      tildaPosition = text.indexOf(STAR, tildaPosition);
    }

    if (starList.size() == 1 || starList.size() % 2 == 1) {
      starList.remove(starList.size() - 1);
    }

    // Last check; the star list is even after the trim, so two entries mean one pair.
    return starList.size() >= 2;
  }
}

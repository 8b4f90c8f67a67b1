/*
 * The field the user writes a message in. Paired formatting markers (*bold*, ~struck~, _italic_)
 * are shown styled while writing (FormattedTextUtil); the text sent keeps the markers.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import org.velreno.securesms.util.FormattedTextUtil;

/**
 * Restyles the whole field after every edit. afterTextChanged removes every span this class set
 * and then hands the field to FormattedTextUtil, while the replaceFormattedText methods each add
 * one span over a given range. Tagging its own spans with FormattingSpan lets the field clear only
 * its own styling and leave spans from other sources in place.
 */
public class ComposeText extends AppCompatEditText {

  public ComposeText(@NonNull Context context) {
    this(context, null);
  }

  public ComposeText(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable text) {
        // Clearing first means a marker pair broken by the edit loses its style, and because
        // setting spans is not a text change, this watcher does not run again in a loop.
        for (Object span : text.getSpans(0, text.length(), FormattingSpan.class)) text.removeSpan(span);
        FormattedTextUtil.convertNormalTextToFormattedText(ComposeText.this);
      }
    });
  }

  /** The text as written, markers included. */
  public @NonNull String getTextTrimmed() {
    Editable text = getText();
    // Trimming only cuts whitespace at the ends, so a field holding only spaces gives an empty
    // string.
    return text == null ? "" : text.toString().trim();
  }

  public void replaceFormattedTextStar(int start, int end) {
    style(start, end, new BoldSpan());
  }

  public void replaceFormattedTextTilda(int start, int end) {
    style(start, end, new StrikeSpan());
  }

  public void replaceFormattedTextUnderline(int start, int end) {
    style(start, end, new ItalicSpan());
  }

  private void style(int start, int end, @NonNull Object span) {
    Editable text = getText();
    // Out-of-range or empty ranges are ignored instead of letting setSpan throw; for example,
    // start 3 and end 3 style nothing.
    if (text != null && start >= 0 && end <= text.length() && start < end) {
      // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the range from taking on its
      // style.
      text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  /** The spans this field sets, so it can clear them before styling again. */
  private interface FormattingSpan {}

  private static class BoldSpan extends StyleSpan implements FormattingSpan {
    BoldSpan() { super(Typeface.BOLD); }
  }

  private static class ItalicSpan extends StyleSpan implements FormattingSpan {
    ItalicSpan() { super(Typeface.ITALIC); }
  }

  private static class StrikeSpan extends StrikethroughSpan implements FormattingSpan {}
}

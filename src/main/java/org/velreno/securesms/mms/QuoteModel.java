/*
 * Holds what a quote refers to in four final fields, each set once by the constructor and returned
 * unchanged by its getter; only the text is marked as possibly null.
 */
package org.velreno.securesms.mms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.database.Address;

/**
 * The message a new message quotes: its sent time, its author, its text and its attachments.
 */
public class QuoteModel {

  private final long             id;
  private final Address          author;
  private final String           text;
  private final List<Attachment> attachments;

  public QuoteModel(long id, @NonNull Address author, @Nullable String text, @NonNull List<Attachment> attachments) {
    this.id          = id;
    this.author      = author;
    this.text        = text;
    // The list is stored as passed, not copied, so later changes by the caller show through
    // getAttachments.
    this.attachments = attachments;
  }

  public long getId() {
    return id;
  }

  public Address getAuthor() {
    return author;
  }

  public @Nullable String getText() {
    return text;
  }

  public List<Attachment> getAttachments() {
    return attachments;
  }
}

/*
 * Keeps a message's slides in insertion order and answers questions about them by scanning the
 * list. Attachments become slides through slideFor, which picks the slide class from the content
 * type. Each lookup returns the first slide whose media flag matches, or null, and isMediaPending
 * reports whether any slide is still transferring or waiting to download.
 */
package org.velreno.securesms.mms;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.util.MediaUtil;

/**
 * The attachments of one message, each as the slide its content type calls for.
 */
public class SlideDeck {

  private final List<Slide> slides = new LinkedList<>();

  public SlideDeck() {
  }

  public SlideDeck(@NonNull Slide slide) {
    slides.add(slide);
  }

  public SlideDeck(@NonNull Context context, @NonNull List<? extends Attachment> attachments) {
    for (Attachment attachment : attachments) {
      slides.add(slideFor(context, attachment));
    }
  }

  /** The slide an attachment's content type calls for; text files and the rest are documents. */
  public static @NonNull Slide slideFor(@NonNull Context context, @NonNull Attachment attachment) {
    // GIF shares the IMAGE branch and gets an ImageSlide; every type not listed ends up as a
    // DocumentSlide.
    switch (MediaUtil.getSlideTypeFromContentType(attachment.getContentType())) {
      case IMAGE:
      case GIF:   return new ImageSlide(context, attachment);
      case VIDEO: return new VideoSlide(context, attachment);
      case AUDIO: return new AudioSlide(context, attachment);
      default:    return new DocumentSlide(context, attachment);
    }
  }

  public void addSlide(Slide slide) {
    slides.add(slide);
  }

  public void clear() {
    slides.clear();
  }

  /**
   * Returns the live list, not a copy, so a caller's changes alter the deck.
   */
  public @NonNull List<Slide> getSlides() {
    return slides;
  }

  /**
   * Builds a fresh list in slide order, so changing it leaves the deck alone.
   */
  public @NonNull List<Attachment> asAttachments() {
    List<Attachment> attachments = new LinkedList<>();
    for (Slide slide : slides) attachments.add(slide.asAttachment());
    return attachments;
  }

  public boolean containsMediaSlide() {
    for (Slide slide : slides) {
      if (slide.hasImage() || slide.hasVideo() || slide.hasAudio() || slide.hasDocument()) return true;
    }
    return false;
  }

  /** The first image or video, the slide a message shows as its picture. */
  public @Nullable Slide getThumbnailSlide() {
    for (Slide slide : slides) {
      if (slide.hasImage() || slide.hasVideo()) return slide;
    }
    return null;
  }

  public @Nullable Slide getAudioSlide() {
    for (Slide slide : slides) {
      if (slide.hasAudio()) return slide;
    }
    return null;
  }

  public @Nullable Slide getDocumentSlide() {
    for (Slide slide : slides) {
      if (slide.hasDocument()) return slide;
    }
    return null;
  }

  /**
   * True if any slide is mid-transfer, or its download is pending or failed; an empty deck gives
   * false.
   */
  public boolean isMediaPending() {
    for (Slide slide : slides) {
      if (slide.isInProgress() || slide.isPendingDownload()) return true;
    }
    return false;
  }
}

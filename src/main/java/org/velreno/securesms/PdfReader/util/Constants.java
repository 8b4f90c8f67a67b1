package org.velreno.securesms.PdfReader.util;

/**
 * Fixed values of the document readers and of the rows that show document and message icons.
 */
public final class Constants {

  /** Pixels between the start icon (deleted message, task, exam) and the snippet text. */
  public static final int DELETED_MESSAGE_PADDING = 8;

  private Constants() {}
}

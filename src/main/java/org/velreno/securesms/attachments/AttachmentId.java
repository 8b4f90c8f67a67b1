/*
 * Pairs the two numbers that together identify an attachment row; DatabaseAttachment builds its
 * content uris and its equality from them.
 */
package org.velreno.securesms.attachments;

import androidx.annotation.NonNull;

/**
 * Names one row of the part table: its row id and the unique id it was stored with.
 */
public class AttachmentId {

  private final long rowId;
  private final long uniqueId;

  public AttachmentId(long rowId, long uniqueId) {
    this.rowId    = rowId;
    this.uniqueId = uniqueId;
  }

  public long getRowId() {
    return rowId;
  }

  public long getUniqueId() {
    return uniqueId;
  }

  /**
   * Row id comes first: row 42, unique 1700 gives "42", "1700".
   */
  public String[] toStrings() {
    return new String[] {String.valueOf(rowId), String.valueOf(uniqueId)};
  }

  /**
   * An id of -1 in either number makes it invalid.
   */
  public boolean isValid() {
    return rowId >= 0 && uniqueId >= 0;
  }

  @Override
  public @NonNull String toString() {
    return "(row id: " + rowId + ", unique id: " + uniqueId + ")";
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof AttachmentId && ((AttachmentId) other).rowId == rowId && ((AttachmentId) other).uniqueId == uniqueId;
  }

  @Override
  public int hashCode() {
    // Row 2, unique 5 hashes to 67; equal ids always hash alike.
    return (int) (rowId * 31 + uniqueId);
  }
}

/*
 * A file in an export folder: the document when it was listed (null for one this run reserved),
 * its URI or bare name, and the length it has or will have.
 */
package org.velreno.securesms.htmlBackup;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

public class ExportFile {

  private final @Nullable DocumentFile file;
  private final           String       uri;
  private                 long         length;

  public ExportFile(@Nullable DocumentFile file, String uri) {
    this.file   = file;
    this.uri    = uri;
    this.length = file != null ? file.length() : 0;
  }

  public @Nullable DocumentFile getFile() {
    return file;
  }

  public String getUri() {
    return uri;
  }

  public long getLength() {
    return length;
  }

  public void setLength(long length) {
    this.length = length;
  }
}

/*
 * A folder the HTML export found or made through the Storage Access Framework, under its path
 * inside the export, with the files known in it so names are not listed twice.
 */
package org.velreno.securesms.htmlBackup;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashSet;
import java.util.Set;

public class UriPool {

  private final DocumentFile    file;
  private final String          path;
  private       Set<ExportFile> exportFiles = new HashSet<>();

  public UriPool(DocumentFile file, String path) {
    this.file = file;
    this.path = path;
  }

  public DocumentFile getFile() {
    return file;
  }

  public String getPath() {
    return path;
  }

  public Set<ExportFile> getExportFiles() {
    return exportFiles;
  }

  public void setExportFiles(Set<ExportFile> exportFiles) {
    this.exportFiles = exportFiles;
  }
}

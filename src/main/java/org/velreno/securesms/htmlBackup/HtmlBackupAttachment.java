package org.velreno.securesms.htmlBackup;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Defines object for HTML Backup.
 */
public class HtmlBackupAttachment {

  public Uri                              uri;
  public String                           contentType;
  public HtmlBackupMessage.HtmlBackupMessageType type;
  public String                           fileName;
  public double                           duration;
  public long                             date;
  public long                             fileSize;
  public String                           thumbnailPath;
  public String                           exportPath;
  public Locale                           locale;
  public Uri                              thumbnailDataUri;
  public long                             uniqueId;

  /**
   * Constructor
   *
   * @param uri Uri of the attachment
   * @param type Attachment type
   * @param contentType file type
   * @param date Date of the attachment
   * @param fileName Name of the file
   * @param size File size
   * @param duration If audio file used to define duration
   * @param locale locale used in the stored html
   * @param thumbnailDataUri uri to serve as image thumbnail
   * @param uniqueId unique id of the attachment
   */
  public HtmlBackupAttachment(@Nullable Uri uri, @NonNull String contentType, @NonNull HtmlBackupMessage.HtmlBackupMessageType type, long date, String fileName, long size, double duration, Locale locale, Uri thumbnailDataUri, long uniqueId) {
    // Despite @Nullable, a null uri is rejected. A date of 0 is accepted and negative dates are
    // not. AssertionError is an Error, so catch (Exception) blocks will not catch it.
    if (uri == null || contentType == null || date < 0) {
      throw new AssertionError("uri, content type, and date must all be specified");
    }

    this.uri                = uri;
    this.fileName           = fileName;
    this.contentType        = contentType;
    this.type               = type;
    this.date               = date;
    this.fileSize           = size;
    this.duration           = duration;
    this.locale             = locale;
    this.thumbnailDataUri   = thumbnailDataUri;
    this.uniqueId           = uniqueId;
  }

  /**
   * Stays null until setExportPath is called; the constructor does not set it.
   */
  public String getExportPath() {
    return exportPath;
  }

  public void setExportPath(String exportPathed) {
    this.exportPath = exportPathed;
  }

  public Uri getThumbnailDataUri() {
    return thumbnailDataUri;
  }

  public long getUniqueId() {
    return uniqueId;
  }

  /**
   * Stays null until setThumbnailPath is called.
   */
  public String getThumbnailPath() {
    return thumbnailPath;
  }

  public void setThumbnailPath(String thumbnailPathed) {
    this.thumbnailPath = thumbnailPathed;
  }
}

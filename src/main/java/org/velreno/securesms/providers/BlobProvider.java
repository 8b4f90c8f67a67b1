/*
 * Keeps blobs of data (media being composed, downloaded thumbnails, backup files) under a
 * content:// uri of its own: in memory for this session, or on disk, kept until the next start
 * (single session) or until deleted (multiple sessions). The uri carries the blob's mime type,
 * file name and size.
 */
package org.velreno.securesms.providers;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One shared instance holds the in-memory blobs, so callers reach it through getInstance; the
 * methods that touch memoryBlobs are synchronized on that instance.
 */
public class BlobProvider {

  private static final String AUTHORITY = "org.msb.vatan.blob";
  private static final String PATH      = "blob";

  private static final String SINGLE_SESSION_DIRECTORY   = "single_session_blobs";
  private static final String MULTIPLE_SESSION_DIRECTORY = "multi_session_blobs";

  private static final BlobProvider INSTANCE = new BlobProvider();

  /**
   * Keyed by the blob's UUID id; the map lives in this process only, so a memory blob uri stops
   * resolving once the process ends.
   */
  private final Map<String, byte[]> memoryBlobs = new HashMap<>();

  public static BlobProvider getInstance() {
    return INSTANCE;
  }

  /**
   * The byte-array builder can also write to disk, as its parent's create methods still apply.
   */
  public MemoryBlobBuilder forData(@NonNull byte[] data) {
    return new MemoryBlobBuilder(data);
  }

  /**
   * fileSize is put into the uri as given; the bytes later copied from the stream are not counted
   * against it.
   */
  public BlobBuilder forData(@NonNull InputStream data, long fileSize) {
    return new BlobBuilder(data, fileSize);
  }

  public static boolean isAuthority(@NonNull Uri uri) {
    List<String> segments = uri.getPathSegments();
    return AUTHORITY.equals(uri.getAuthority()) && segments.size() == 6 && PATH.equals(segments.get(0));
  }

  public static @Nullable String getMimeType(@NonNull Uri uri) {
    return isAuthority(uri) ? uri.getPathSegments().get(2) : null;
  }

  public static @Nullable String getFileName(@NonNull Uri uri) {
    return isAuthority(uri) ? uri.getPathSegments().get(3) : null;
  }

  public static @Nullable Long getFileSize(@NonNull Uri uri) {
    // Throws NumberFormatException if the size segment is not a whole number.
    return isAuthority(uri) ? Long.parseLong(uri.getPathSegments().get(4)) : null;
  }

  /**
   * A foreign uri fails with IOException, while an unknown storage segment fails in fromEncoded
   * with IllegalArgumentException.
   */
  public synchronized @NonNull InputStream getStream(@NonNull Context context, @NonNull Uri uri) throws IOException {
    if (!isAuthority(uri)) throw new IOException("Not a blob uri: " + uri);

    StorageType storageType = StorageType.fromEncoded(uri.getPathSegments().get(1));
    String      id          = uri.getPathSegments().get(5);

    // Memory blobs are served straight from the map; a missing id, for example after a process
    // restart, is an IOException.
    if (storageType == StorageType.SINGLE_SESSION_MEMORY) {
      byte[] data = memoryBlobs.get(id);
      if (data == null) throw new IOException("No memory blob for " + id);
      return new ByteArrayInputStream(data);
    }

    // A disk blob whose file is gone, such as a single-session blob cleared by onSessionStart,
    // surfaces as FileNotFoundException.
    return new FileInputStream(getFile(context, storageType, id));
  }

  /** Drops the single-session blobs of the last run; called when the app starts. */
  public synchronized void onSessionStart(@NonNull Context context) {
    // Only the single-session folder is cleared, so multi-session blobs survive restarts;
    // listFiles gives null when the folder can't be read, and failed deletes are ignored.
    File[] files = getDirectory(context, StorageType.SINGLE_SESSION_DISK).listFiles();
    if (files == null) return;
    for (File file : files) file.delete();
  }

  /**
   * The array is stored as passed, so later changes to it show in the blob.
   */
  private synchronized @NonNull Uri writeMemory(@NonNull BlobSpec spec, @NonNull byte[] data) {
    memoryBlobs.put(spec.id, data);
    return buildUri(spec, StorageType.SINGLE_SESSION_MEMORY);
  }

  /**
   * Not synchronized: each blob writes its own UUID-named file. The try also closes the caller's
   * stream; on an IOException no uri is returned.
   */
  private @NonNull Uri writeDisk(@NonNull Context context, @NonNull BlobSpec spec, @NonNull InputStream data, @NonNull StorageType storageType)
      throws IOException
  {
    File file = getFile(context, storageType, spec.id);
    try (InputStream in = data; OutputStream out = new FileOutputStream(file)) {
      Util.copy(in, out);
    }
    return buildUri(spec, storageType);
  }

  /**
   * Segment order here must match the indices read back: 1 storage, 2 mime, 3 name, 4 size, 5 id.
   */
  private static @NonNull Uri buildUri(@NonNull BlobSpec spec, @NonNull StorageType storageType) {
    return new Uri.Builder().scheme("content")
                            .authority(AUTHORITY)
                            .appendPath(PATH)
                            .appendPath(storageType.encoded)
                            .appendPath(spec.mimeType)
                            .appendPath(spec.fileName)
                            .appendPath(String.valueOf(spec.fileSize))
                            .appendPath(spec.id)
                            .build();
  }

  private static @NonNull File getFile(@NonNull Context context, @NonNull StorageType storageType, @NonNull String id) {
    // The file on disk is named only by id plus ".blob"; the builder's file name lives only in the
    // uri.
    return new File(getDirectory(context, storageType), id + ".blob");
  }

  private static @NonNull File getDirectory(@NonNull Context context, @NonNull StorageType storageType) {
    // Only multi-session disk blobs get their own folder; every other storage type maps to the
    // single-session folder.
    return context.getDir(storageType == StorageType.MULTI_SESSION_DISK ? MULTIPLE_SESSION_DIRECTORY : SINGLE_SESSION_DIRECTORY,
                          Context.MODE_PRIVATE);
  }

  /**
   * An inner class, so its create methods write through the enclosing provider; mime type and name
   * default to application/octet-stream and "blob".
   */
  public class BlobBuilder {

    private final InputStream data;
    private final long        fileSize;
    private       String      mimeType = "application/octet-stream";
    private       String      fileName = "blob";

    private BlobBuilder(@NonNull InputStream data, long fileSize) {
      this.data     = data;
      this.fileSize = fileSize;
    }

    public BlobBuilder withMimeType(@NonNull String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    public BlobBuilder withFileName(@NonNull String fileName) {
      this.fileName = fileName;
      return this;
    }

    /**
     * Each call makes a new BlobSpec and so a new random id.
     */
    protected BlobSpec buildBlobSpec() {
      return new BlobSpec(mimeType, fileName, fileSize);
    }

    public @NonNull Uri createForSingleSessionOnDisk(@NonNull Context context) throws IOException {
      return writeDisk(context, buildBlobSpec(), data, StorageType.SINGLE_SESSION_DISK);
    }

    public @NonNull Uri createForMultipleSessionsOnDisk(@NonNull Context context) throws IOException {
      return writeDisk(context, buildBlobSpec(), data, StorageType.MULTI_SESSION_DISK);
    }
  }

  /**
   * Overrides the setters only to narrow their return type, so a chain can still end in
   * createForSingleSessionInMemory; the parent gets the same bytes as a stream and the array
   * length as size.
   */
  public class MemoryBlobBuilder extends BlobBuilder {

    private final byte[] data;

    private MemoryBlobBuilder(@NonNull byte[] data) {
      super(new ByteArrayInputStream(data), data.length);
      this.data = data;
    }

    @Override
    public MemoryBlobBuilder withMimeType(@NonNull String mimeType) {
      super.withMimeType(mimeType);
      return this;
    }

    @Override
    public MemoryBlobBuilder withFileName(@NonNull String fileName) {
      super.withFileName(fileName);
      return this;
    }

    public @NonNull Uri createForSingleSessionInMemory() {
      return writeMemory(buildBlobSpec(), data);
    }
  }

  private static final class BlobSpec {

    private final String id = UUID.randomUUID().toString();
    private final String mimeType;
    private final String fileName;
    private final long   fileSize;

    private BlobSpec(@NonNull String mimeType, @NonNull String fileName, long fileSize) {
      this.mimeType = mimeType;
      this.fileName = fileName;
      this.fileSize = fileSize;
    }
  }

  private enum StorageType {
    SINGLE_SESSION_MEMORY("single-session-memory"),
    SINGLE_SESSION_DISK("single-session-disk"),
    MULTI_SESSION_DISK("multi-session-disk");

    private final String encoded;

    StorageType(@NonNull String encoded) {
      this.encoded = encoded;
    }

    /**
     * Linear scan of the three encodings; anything else throws IllegalArgumentException.
     */
    static StorageType fromEncoded(@NonNull String encoded) {
      for (StorageType type : values()) {
        if (type.encoded.equals(encoded)) return type;
      }
      throw new IllegalArgumentException("Unknown storage type: " + encoded);
    }
  }
}

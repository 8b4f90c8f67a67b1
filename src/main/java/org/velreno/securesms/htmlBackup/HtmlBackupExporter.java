/*
 * Exports the chosen conversations into a folder tree of HTML pages, copied media, thumbnails, a
 * stylesheet, a script and icon images. export first tries to turn the picked document tree into a
 * plain file-system path with getRealPath. When that works, every save method writes through
 * java.io.File; when it fails, they write through DocumentFile under the tree URI. Messages are
 * read per chat, attachments are copied per record so that each one has an export path, and then
 * each chat page is written. A Set of UriPool passed through one run caches the storage-framework
 * directories it has already created and the file names reserved in them, keyed by relative path.
 * Progress is throttled through notifyStatusChange, and the volatile cancel flag is checked
 * between chats, records and attachments.
 */
package org.velreno.securesms.htmlBackup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.msb.vatan.R;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.blurhash.BlurHashDecoder;
import org.velreno.securesms.blurhash.BlurHashEncoder;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.MmsSmsDatabase;
import org.velreno.securesms.database.ThreadDatabase;
import org.velreno.securesms.database.model.MediaMmsMessageRecord;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.events.AppEvent;
import org.velreno.securesms.htmlBackup.HtmlBackupMessage.HtmlBackupMessageType;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.PartAuthority;
import org.velreno.securesms.mms.Slide;
import org.velreno.securesms.notifications.MessageNotifier;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.service.NotificationController;
import org.velreno.securesms.util.DateUtils;
import org.velreno.securesms.util.FileUtils;
import org.velreno.securesms.util.HtmlBackupUtil;
import org.velreno.securesms.util.MediaStoreUtil;
import org.velreno.securesms.util.MediaUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * One instance holds the state of a run: the cancel flag and the time of the last progress
 * notification. Neither is reset by the methods shown, so a canceled instance stays canceled.
 */
public class HtmlBackupExporter {

    public final String TAG = "HtmlBackupExporter";
    public final Context context;
    public final NotificationController notification;
    /**
     * Only cancel() writes this field and only isCanceled() reads it. It is volatile so a cancel
     * request from another thread is seen by the export loop at its next check.
     */
    public volatile boolean cancel = false;
    /**
     * -1 means no progress notification has been shown yet. After that it holds the wall-clock
     * time of the last one and drives the 150 ms throttle in notifyStatusChange.
     */
    public long lastNotificationTime = -1;

    /**
     * Folder for copied attachments. saveAttachment finds it again by splitting an absolute path
     * on "Media/", so this name must also appear literally in the file-route path.
     */
    public final String MEDIA_PATH = "Media";
    /**
     * Folder for thumbnails under the export folder. It differs from MEDIA_PATH only in case, and
     * the splits on "media/" and "Media/" are case-sensitive, so each one finds only its own
     * folder.
     */
    public final String THUMBNAIL_MEDIA_PATH = "media";


    public HtmlBackupExporter(Context context, NotificationController notification) {
        this.context = context;

        this.notification = notification;
    }

    /**
     * Runs a whole export and returns -1 when there is nothing to export or the run is canceled, 0
     * on success and 1 when an exception escapes. The boolean flags choose text, images, videos,
     * audio and documents, and timeStamp names the export folder.
     */
    public int export(Set<String> selectedChats, Uri directoryUri, boolean messages, boolean images, boolean videos, boolean audios, boolean documents, long timeStamp) {
        try {

            int messageCount = 0;

            Recipient recipient = Recipient.self();
            MediaStoreUtil.isSupportSdkMediaStore();

            // A null result sends every later write through the storage-framework branch, which
            // uses directoryUri and uriPools instead of File objects.
            Uri directoryRealPath = getRealPath(context, directoryUri);
            String exportHtmlPath = createExportHtmlPath(timeStamp);
            // Full location of this run, for example "<tree
            // path>/<app_name>/DataExport/Export-<y>-<m>-<d>-<h>-<min>-<s>". It is stored as the
            // last backup path while the run is in progress and set back to null on success and on
            // failure.
            String exportHtmlMainPath = directoryRealPath != null ?
                    directoryRealPath.toString() + File.separator + getExportHtmlMainPath(context) + File.separator + exportHtmlPath :
                    directoryUri.toString() + File.separator + getExportHtmlMainPath(context) + File.separator + exportHtmlPath;


            TextSecurePreferences.setLastHTMLBackupPath(context, exportHtmlMainPath);
            // All selected chats are read from the database before any file is written.
            // Cancelation is not checked during this step.
            List<HtmlBackupMessage> htmlBackupMessages = getBackupMessage(context, selectedChats, messages, images, videos, audios, documents);


            // Shared by every save call below, so a directory created for one file is reused for
            // the next one instead of being searched for again.
            Set<UriPool> uriPools = new HashSet<>();

            // The generic thumbnail is written before the empty check below, and an IOException
            // here is only logged. Losing this image does not stop the export.
            try {
                MediaStoreUtil.isSupportSdkMediaStore();
                saveGenericVideoThumbnail(context, directoryUri, directoryRealPath, exportHtmlPath, uriPools);
            } catch (IOException e) {
                Log.w(TAG, e);
            }

            if (htmlBackupMessages.isEmpty()) {
                return -1;
            }


            // 1-based index of the chat being processed. It is passed on only as a progress
            // figure.
            int currentMessage = 0;

            for (HtmlBackupMessage message : htmlBackupMessages) {

                if (isCanceled()) {
                    return -1;
                }

                currentMessage++;
                // Counts every record of each chat that the loop reaches, even when writing that
                // chat later fails. This total is the message count saved in HtmlBackupInfo.
                messageCount += message.getMessages().size();

                try {
                    // Attachments must be copied before the page is generated, because this call
                    // stores each attachment's relative export path and thumbnail path that the
                    // HTML links to.
                    HtmlBackupMessage exportedMessage = exportAttachment(context, directoryUri, directoryRealPath, exportHtmlPath, message, uriPools, selectedChats.size(), currentMessage);

                    // A null result means the run was canceled while this chat's records were
                    // processed. The loop continues, and the next iteration returns -1 at the
                    // check above.
                    if (exportedMessage == null || isCanceled()) {
                        continue;
                    }

                    MediaStoreUtil.isSupportSdkMediaStore();
                    // Opens chats/<conversationName>/<conversationName>.html under the export
                    // folder. The stream may be null, and generateMessageHtml then writes nothing.
                    OutputStream outputStream = getOutputStream(context, directoryUri, directoryRealPath, exportHtmlPath, exportedMessage.getConversationName(), uriPools);

                    generateMessageHtml(context, recipient, exportedMessage.getRecipient(), exportedMessage.getMessages(), outputStream);

                } catch (Exception e) {
                    Log.w(TAG, "export html backup error");
                    e.printStackTrace();
                }

            }

            MediaStoreUtil.isSupportSdkMediaStore();

            //css, javascript,images,export_results.html
            //birinci satır, css için
            saveCss(context, directoryUri, directoryRealPath, exportHtmlPath, HtmlBackupUtil.getHtmlBackupStyleCss(), uriPools);

            //javascript yolu
            saveScript(context, directoryUri, directoryRealPath, exportHtmlPath, HtmlBackupUtil.getHtmlBackupScript(), uriPools);

            //export_results.html
            saveMainHtml(context, directoryUri, directoryRealPath, exportHtmlPath, generateMainHtml(context, selectedChats.size()), uriPools);

            //lists/chats.html
            saveChatListHtml(context, directoryUri, directoryRealPath, exportHtmlPath, generateChatListHtml(htmlBackupMessages), uriPools);

            //Yedeğin son aşaması, layout içerisinde kullandığımız resimlerinin kopyalanması
            saveBackupImage(context, directoryUri, directoryRealPath, exportHtmlPath, uriPools);


            // The summary is stored only when a real path was resolved. A storage-framework-only
            // export leaves the earlier summary in place.
            if (directoryRealPath != null) {
                HtmlBackupInfo info = new HtmlBackupInfo(timeStamp, selectedChats.size(), messageCount, directoryRealPath.getPath() != null ? directoryRealPath.getPath() : "");
                TextSecurePreferences.setExportLastChat(context, info);
            }

            TextSecurePreferences.setLastHTMLBackupPath(context, null);

            // Status 2 reports success and status 3, below, reports failure. notifyStatusChange
            // posts both even while throttled, so the final state is not lost.
            notifyStatusChange(context, selectedChats.size(), selectedChats.size(), "", -1, -1, messageCount, "", -1, -1, 2);

            return 0;


        } catch (Exception e) {
            Log.w(TAG, "export html backup error");
            Log.w(TAG, e.getLocalizedMessage());
            TextSecurePreferences.setLastHTMLBackupPath(context, null);

            notifyStatusChange(context, selectedChats.size(), selectedChats.size(), "", -1, -1, -1, "", -1, -1, 3);

            return 1;
        }


    }

    /**
     * Walks one chat's records and, for each MMS record, builds its attachment list, saves a
     * thumbnail for each video, copies the file and stores the resulting relative path on the
     * attachment. It returns the same message object after changing its records, or null as soon
     * as cancelation is seen.
     */
    public final HtmlBackupMessage exportAttachment(Context context, Uri directoryUri, Uri realDirectoryUri, String exportHtmlPath, HtmlBackupMessage message, Set<UriPool> uriPools, int chatCount, int currentChat) {
        int currentRecord = 0;

        for (HtmlBackupMessage.HtmlBackupMessageRecord record : message.getMessages()) {

            try {
                if (isCanceled()) {
                    return null;
                }
                currentRecord++;

                // A record that reports isMms is cast to MediaMmsMessageRecord here. If that cast
                // fails, the exception is caught below and only this record is skipped.
                if (record.getMessageRecord().isMms()) {

                    List<HtmlBackupAttachment> htmlBackupAttachments = getAttachment((MediaMmsMessageRecord) record.getMessageRecord());


                    if (!htmlBackupAttachments.isEmpty()) {

                        for (HtmlBackupAttachment htmlBackupAttachment : htmlBackupAttachments) {

                            if (isCanceled()) {
                                return null;
                            }

                            // The video thumbnail is saved before the file copy, so the thumbnail
                            // path is set even when the copy later returns no path.
                            if (htmlBackupAttachment.type == HtmlBackupMessageType.VIDEO) {
                                MediaStoreUtil.isSupportSdkMediaStore();
                                saveVideoThumbnail(context, directoryUri, realDirectoryUri, exportHtmlPath, uriPools, htmlBackupAttachment);
                            }

                            MediaStoreUtil.isSupportSdkMediaStore();
                            String attachmentPath = saveAttachment(context, directoryUri, realDirectoryUri, htmlBackupAttachment, message.getConversationName(), chatCount, currentChat, message.getMessages().size(), currentRecord, uriPools);


                            // When the copy yields null or "", the export path is not set. The
                            // page then receives whatever the attachment held before for its link.
                            if (!TextUtils.isEmpty(attachmentPath)) {
                                htmlBackupAttachment.setExportPath(attachmentPath);
                            }


                        }

                        // Replaces the empty list each record received in getBackupMessage.
                        // Records whose media list came back empty keep the empty list.
                        record.setAttachments(htmlBackupAttachments);

                    }


                } else {

                    // Text-only records report progress here. For media records, progress is
                    // reported from saveAttachment with the file name and size.
                    notifyStatusChange(context, chatCount, currentChat, message.getConversationName(), message.getMessages().size(), currentRecord, -1, "", -1, -1, 1);

                }


            } catch (Exception e) {
                // Any failure is limited to one record: it is logged and the next record is
                // processed.
                Log.w(TAG, e);
            }


        }

        return message;
    }

    /**
     * Copies one attachment into Media/<chat>/<year>/<month>/<day> under <app_name>/DataExport.
     * This directory has no export-folder component, so different runs share the same media tree.
     * It returns the path used in the page, for example "Media/chat/<y>/<m>/<d>/a.jpg". It returns
     * "" when no path could be formed and null when the attachment stream cannot be opened.
     */
    public final String saveAttachment(Context context, Uri directoryUri, Uri realDirectoryUri, HtmlBackupAttachment htmlAttachment, String conversationName, int chatCount, int currentChat, int messageCount, int currentAttachment, Set<UriPool> uriPools) throws IOException {
        Pair<File, String> documentFilePair = null;
        Pair<DocumentFile, String> filePair = null;

        String mimeType = MediaUtil.getCorrectedMimeType(htmlAttachment.contentType);

        // A generated name is used when the original is empty or has no dot. Either name then
        // loses any directory part, so "docs/report.pdf" becomes "report.pdf".
        String fileName = sanitizeOutputFileName(TextUtils.isEmpty(htmlAttachment.fileName) || !htmlAttachment.fileName.contains(".")
                ? generateOutputFileName(mimeType, htmlAttachment.date, context) : htmlAttachment.fileName);


        // Progress 0 of fileSize is reported before copying starts.
        notifyStatusChange(context, chatCount, currentChat, conversationName, messageCount, currentAttachment, -1, fileName, htmlAttachment.fileSize, 0, 1);

        if (realDirectoryUri != null) {
            File documentFile = createOutputMediaDirectory(context, realDirectoryUri, htmlAttachment.locale, conversationName, htmlAttachment.date);
            // The first value is null when a file of the same name and size already exists.
            // Nothing is copied then, but its path is still returned, so a repeated export links
            // to the existing copy.
            documentFilePair = createOutputMediaFile(documentFile, fileName, htmlAttachment.fileSize);
        } else {

            filePair = createOutputMediaDirectory(context, directoryUri, htmlAttachment.locale, conversationName, fileName, htmlAttachment.date, htmlAttachment.fileSize, uriPools);

        }


        // Opened before the output is chosen. When no output target exists, the stream is closed
        // instead of copied.
        InputStream inputStream = PartAuthority.getAttachmentStream(context, htmlAttachment.uri);
        OutputStream outputStream = null;

        if (inputStream == null) {
            return null;
        }

        if (documentFilePair != null && documentFilePair.first() != null) {
            outputStream = new FileOutputStream(documentFilePair.first());
        } else if (filePair != null && filePair.first() != null) {
            outputStream = context.getContentResolver().openOutputStream(filePair.first().getUri());
        }

        if (outputStream != null) {
            Util.copy(inputStream, outputStream);
        } else {
            inputStream.close();
        }

        // The media scanner is told about the new file only in the file-system branch. The
        // storage-framework branch relies on its provider.
        if (documentFilePair != null && documentFilePair.first() != null) {
            MediaScannerConnection.scanFile(context, new String[]{documentFilePair.first().getAbsolutePath()}, new String[]{mimeType}, null);
        }


        if (documentFilePair != null && !TextUtils.isEmpty(documentFilePair.second())) {

            // When the file was reused, the second value already holds its absolute path. For
            // "/storage/x/<app_name>/DataExport/Media/chat/<y>/<m>/<d>/a.jpg", the split on
            // "Media/" gives [1] = "chat/<y>/<m>/<d>/a.jpg", and the result is "Media/" followed
            // by that text.
            String attachPath = documentFilePair.first() != null ? documentFilePair.first().getAbsolutePath() : documentFilePair.second();

            String[] pathComponents = attachPath.split(MEDIA_PATH + "/");
            if (pathComponents.length > 1) {
                return MEDIA_PATH + "/" + pathComponents[1];
            } else {
                return "";
            }

        } else if (filePair != null && !TextUtils.isEmpty(filePair.second())) {

            // In the storage-framework branch, the second value is already relative to DataExport,
            // as built by createOutputMediaDirectory.
            return filePair.second();

        } else {
            // Neither branch produced a name. The attachment is reported as complete at full size
            // and "" is returned.
            notifyStatusChange(context, chatCount, currentChat, conversationName, messageCount, currentAttachment, -1, fileName, htmlAttachment.fileSize, htmlAttachment.fileSize, 1);
            return "";
        }

    }

    /**
     * Writes "<uniqueId>-video-thumbnail.jpg" into media/video-thumbnail inside the export folder
     * and stores its relative path on the attachment. When no frame can be read, it stores "", and
     * getAttachmentHtml then uses the shared placeholder path.
     */
    public final void saveVideoThumbnail(Context context, Uri uri, Uri realUri, String exportHtmlPath, Set<UriPool> uriPools, HtmlBackupAttachment htmlBackupAttachment) throws IOException {


        File documentFile = null;
        DocumentFile thumbnailFile = null;
        String thumbnailFileName = sanitizeOutputFileName(htmlBackupAttachment.getUniqueId() + "-video-thumbnail.jpg");

        if (realUri != null) {
            documentFile = createOutputDirectory(context, realUri, THUMBNAIL_MEDIA_PATH + File.separator + "video-thumbnail", exportHtmlPath);
            documentFile = createOutputFile(documentFile, thumbnailFileName);
        } else {

            thumbnailFile = createOutputDirectory(context, uri, THUMBNAIL_MEDIA_PATH + File.separator + "video-thumbnail", thumbnailFileName, exportHtmlPath, uriPools);

        }

        // A null bitmap means no frame was obtained from the attachment's data URI. The method
        // then stores an empty path and returns before opening any output.
        Bitmap videoThumbnail = MediaUtil.getVideoThumbnail(context, htmlBackupAttachment.getThumbnailDataUri(), false);
        InputStream inputStream = videoThumbnail != null ? bitmapToInputStream(videoThumbnail, Bitmap.CompressFormat.JPEG) : null;

        OutputStream outputStream = null;

        if (inputStream == null) {
            htmlBackupAttachment.setThumbnailPath("");
            return;
        }

        if (documentFile != null) {
            outputStream = new FileOutputStream(documentFile);
        } else {
            if (thumbnailFile != null) {
                outputStream = context.getContentResolver().openOutputStream(thumbnailFile.getUri());
            }
        }

        if (outputStream != null) {
            Util.copy(inputStream, outputStream);
        }

        if (documentFile != null) {

            // For ".../Export-x/media/video-thumbnail/7-video-thumbnail.jpg", the split on
            // "media/" gives "video-thumbnail/7-video-thumbnail.jpg" as part [1], so the stored
            // path is "media/video-thumbnail/7-video-thumbnail.jpg".
            String[] pathComponents = documentFile.getAbsolutePath().split(THUMBNAIL_MEDIA_PATH + "/");
            if (pathComponents.length > 1) {
                htmlBackupAttachment.setThumbnailPath(THUMBNAIL_MEDIA_PATH + "/" + pathComponents[1]);
            } else {
                htmlBackupAttachment.setThumbnailPath("");
            }

        } else if (thumbnailFile != null) {

            // The storage-framework branch has no absolute path to split, so it builds the same
            // relative path from its parts.
            htmlBackupAttachment.setThumbnailPath(THUMBNAIL_MEDIA_PATH + File.separator + "video-thumbnail" + File.separator + thumbnailFileName);

        } else {
            htmlBackupAttachment.setThumbnailPath("");
        }

    }

    /**
     * Makes the shared "video-thumbnail.jpg" in the same folder as the per-video thumbnails.
     * Unlike saveVideoThumbnail, it sets no path on any attachment.
     */
    public final void saveGenericVideoThumbnail(Context context, Uri uri, Uri realUri, String exportHtmlPath, Set<UriPool> uriPools) throws IOException {
        File documentFile = null;
        DocumentFile thumbnailFile = null;
        String thumbnailFileName = sanitizeOutputFileName("video-thumbnail.jpg");

        if (realUri != null) {
            documentFile = createOutputDirectory(context, realUri, THUMBNAIL_MEDIA_PATH + File.separator + "video-thumbnail", exportHtmlPath);
            documentFile = createOutputFile(documentFile, thumbnailFileName);
        } else {

            thumbnailFile = createOutputDirectory(context, uri, THUMBNAIL_MEDIA_PATH + File.separator + "video-thumbnail", thumbnailFileName, exportHtmlPath, uriPools);

        }

        // The bundled video icon is encoded to a blur hash and decoded back as a 50 by 50 bitmap.
        // The result is a small blurred image of the icon rather than the icon itself.
        Bitmap bitmapThumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_light);
        String blurHashStr = BlurHashEncoder.encode(bitmapThumbnail);
        Bitmap bitmap = BlurHashDecoder.decode(blurHashStr, 50, 50);

        InputStream inputStream = bitmapToInputStream(bitmap, Bitmap.CompressFormat.JPEG);

        OutputStream outputStream = null;

        if (inputStream == null) {
            return;
        }

        if (documentFile != null) {
            outputStream = new FileOutputStream(documentFile);
        } else {
            if (thumbnailFile != null) {
                outputStream = context.getContentResolver().openOutputStream(thumbnailFile.getUri());
            }
        }

        if (outputStream != null) {
            Util.copy(inputStream, outputStream);
        }
    }


    public final void saveCss(Context context, Uri directoryUri, Uri realDirectoryUri, String exportHtmlPath, String css, Set<UriPool> uriPools) throws IOException {
        // Written to css/style.css under the export folder. The three wrappers below differ only
        // in the folder and file name they pass to saveHtml.
        saveHtml(context, directoryUri, realDirectoryUri, exportHtmlPath, "css", "style.css", css, uriPools);

    }

    public final void saveScript(Context context, Uri uri, Uri realUri, String exportHtmlPath, String script, Set<UriPool> uriPools) throws IOException {

        saveHtml(context, uri, realUri, exportHtmlPath, "js", "script.js", script, uriPools);

    }

    public final void saveMainHtml(Context context, Uri uri, Uri realUri, String exportHtmlPath, String html, Set<UriPool> uriPools) throws IOException {
        // An empty folder makes createOutputDirectory add no extra segment, so export_results.html
        // sits directly in the export folder.
        saveHtml(context, uri, realUri, exportHtmlPath, "", "export_results.html", html, uriPools);
    }

    public final void saveChatListHtml(Context context, Uri uri, Uri realUri, String exportHtmlPath, String html, Set<UriPool> uriPools) throws IOException {

        saveHtml(context, uri, realUri, exportHtmlPath, "lists", "chats.html", html, uriPools);
    }


    /**
     * Encodes the text as UTF-8 in memory and copies it to <export folder>/<path>/<fileName>
     * through whichever branch is in use. If neither branch yields a target, the method writes
     * nothing.
     */
    public final void saveHtml(Context context, Uri uri, Uri realUri, String exportHtmlPath, String path, String fileName, String html, Set<UriPool> uriPools) throws IOException {

        File documentFile = null;
        DocumentFile htmlFile = null;

        String filename = sanitizeOutputFileName(fileName);

        if (realUri != null) {
            documentFile = createOutputDirectory(context, realUri, path, exportHtmlPath);
            documentFile = createOutputFile(documentFile, filename);
        } else {
            htmlFile = createOutputDirectory(context, uri, path, filename, exportHtmlPath, uriPools);
        }

        InputStream inputStream = getHtmlInputStream(html, "UTF-8");

        OutputStream outputStream = null;

        if (inputStream == null) {
            return;
        }

        if (documentFile != null) {
            outputStream = new FileOutputStream(documentFile);
        } else {
            if (htmlFile != null) {
                outputStream = context.getContentResolver().openOutputStream(htmlFile.getUri());
            }
        }

        if (outputStream != null) {
            Util.copy(inputStream, outputStream);
        }

    }

    /**
     * Opens, and does not write, the page for one chat at chats/<fileName>/<fileName>.html. The
     * caller owns the stream, and generateMessageHtml closes it through its writer.
     */
    public final OutputStream getOutputStream(Context context, Uri uri, Uri realUri, String exportHtmlPath, String fileName, Set<UriPool> uriPools) throws IOException {

        File documentFile = null;
        DocumentFile htmlFile = null;
        // The folder uses the name unsanitized. This is one path segment only because
        // getBackupMessage replaces "/" in conversation names with "-".
        String path = "chats" + File.separator + fileName;

        String filename = sanitizeOutputFileName(fileName + ".html");

        if (realUri != null) {
            documentFile = createOutputDirectory(context, realUri, path, exportHtmlPath);
            documentFile = createOutputFile(documentFile, filename);
        } else {
            htmlFile = createOutputDirectory(context, uri, path, filename, exportHtmlPath, uriPools);
        }


        OutputStream outputStream = null;

        if (documentFile != null) {
            outputStream = new FileOutputStream(documentFile);
        } else {
            if (htmlFile != null) {
                outputStream = context.getContentResolver().openOutputStream(htmlFile.getUri());
            }
        }


        return outputStream;

    }

    /**
     * Copies the 16 bundled layout images, listed here with their target names, into images/ as
     * PNG at quality 100. Each output stream is closed in a finally block even if compress throws.
     */
    public final void saveBackupImage(Context context, Uri uri, Uri realUri, String exportHtmlPath, Set<UriPool> uriPools) throws IOException {

        List<Pair<Integer, String>> drawables = new ArrayList<>();

        drawables.add(new Pair<>(R.drawable.back, "back.png"));
        drawables.add(new Pair<>(R.drawable.back2x, "back2x.png"));
        drawables.add(new Pair<>(R.drawable.media_file, "media_file.png"));
        drawables.add(new Pair<>(R.drawable.media_file2x, "media_file2x.png"));
        drawables.add(new Pair<>(R.drawable.media_music, "media_music.png"));
        drawables.add(new Pair<>(R.drawable.media_music2x, "media_music2x.png"));
        drawables.add(new Pair<>(R.drawable.media_photo, "media_photo.png"));
        drawables.add(new Pair<>(R.drawable.media_photo2x, "media_photo2x.png"));
        drawables.add(new Pair<>(R.drawable.media_video, "media_video.png"));
        drawables.add(new Pair<>(R.drawable.media_video2x, "media_video2x.png"));
        drawables.add(new Pair<>(R.drawable.media_voice, "media_voice.png"));
        drawables.add(new Pair<>(R.drawable.media_voice2x, "media_voice2x.png"));
        drawables.add(new Pair<>(R.drawable.section_chats, "section_chats.png"));
        drawables.add(new Pair<>(R.drawable.section_chats2x, "section_chats2x.png"));
        drawables.add(new Pair<>(R.drawable.section_frequent, "section_frequent.png"));
        drawables.add(new Pair<>(R.drawable.section_frequent2x, "section_frequent2x.png"));


        for (Pair<Integer, String> drawable : drawables) {

            File documentFile = null;
            DocumentFile imageFile = null;
            String filename = sanitizeOutputFileName(drawable.second());

            if (realUri != null) {
                // The target directory is resolved again for each image. In the storage-framework
                // branch, the pool returns the cached directory after the first image.
                documentFile = createOutputDirectory(context, realUri, "images", exportHtmlPath);
                documentFile = createOutputFile(documentFile, filename);
            } else {
                imageFile = createOutputDirectory(context, uri, "images", filename, exportHtmlPath, uriPools);
            }

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable.first());
            OutputStream outputStream = null;

            // A drawable that fails to decode is skipped and the remaining images are still
            // written.
            if (bitmap == null) {
                continue;
            }

            if (documentFile != null) {
                outputStream = new FileOutputStream(documentFile);
            } else {
                if (imageFile != null) {
                    outputStream = context.getContentResolver().openOutputStream(imageFile.getUri());
                }
            }

            if (outputStream != null) {

                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } finally {
                    outputStream.close();
                }


            }

        }


    }

    /**
     * Builds the per-run folder name "Export-<year>-<month>-<day>-<hour>-<minute>-<second>". Each
     * part comes from DateUtils in the default locale, so two runs in the same second get the same
     * folder.
     */
    public final String createExportHtmlPath(long timeStamp) {
        return "Export-" + DateUtils.formatDateYearOnly(Locale.getDefault(), timeStamp) +
                "-" + DateUtils.formatDateAsNumberMonthOnly(Locale.getDefault(), timeStamp) +
                "-" + DateUtils.formatDateDayOnly(Locale.getDefault(), timeStamp) +
                "-" + DateUtils.getTimestampHour(Locale.getDefault(), timeStamp) +
                "-" + DateUtils.getTimestampMinute(Locale.getDefault(), timeStamp) +
                "-" + DateUtils.getTimestampSecond(Locale.getDefault(), timeStamp);
    }

    /**
     * File-branch directory <outputUri>/<app_name>/DataExport/<exportPath>[/<path>]. mkdirs also
     * returns false when the directory already exists, which is why failure is only logged.
     */
    public final File createOutputDirectory(Context context, Uri outputUri, String path, String exportPath) {

        // outputUri here is the resolved file-system path parsed into a Uri, so its string form is
        // a plain path that can be joined with separators.
        File documentFile = new File(outputUri + File.separator + getExportHtmlMainPath(context) + File.separator + exportPath + (TextUtils.isEmpty(path) ? "" : File.separator + path));

        if (!documentFile.mkdirs()) {
            Log.w(TAG, "mkdirs() returned false, attempting to continue");
        }

        return documentFile;
    }

    /**
     * Storage-framework version: walks the relative directory path one segment at a time, reusing
     * or creating each directory, and then creates fileName in the last one. The cumulative path
     * is the pool key. For "<app>/DataExport/Export-x/css", the keys are "<app>",
     * "<app>/DataExport", "<app>/DataExport/Export-x" and the full path.
     */
    public final DocumentFile createOutputDirectory(Context context, Uri outputUri, String path, String fileName, String exportPath, Set<UriPool> uriPools) {

        DocumentFile pickedDirectory = DocumentFile.fromTreeUri(context, outputUri);
        String directoryPath = getExportHtmlMainPath(context) + File.separator + exportPath + (TextUtils.isEmpty(path) ? "" : File.separator + path);
        String[] parts = directoryPath.split("/");
        StringBuilder multiPath = new StringBuilder();

        for (String part : parts) {

            if (multiPath.length() > 0) {
                multiPath.append("/");
                multiPath.append(part);
            } else {
                multiPath.append(part);
            }

            // When the cumulative text reaches the full length, it is replaced by directoryPath
            // itself, so the last pool key is exactly the string other lookups use.
            if (multiPath.length() >= directoryPath.length()) {
                multiPath = new StringBuilder(directoryPath);
            }
            pickedDirectory = createOutputMediaDirectory(pickedDirectory, multiPath.toString(), part, uriPools);

        }


        if (pickedDirectory == null) return null;

        // Unlike createOutputMediaFile, no name check is made here. The empty MIME type is passed
        // straight to the provider.
        return pickedDirectory.createFile("", fileName);
    }

    /**
     * Resolves one directory level: first the pool by full relative path, then the listed children
     * of the parent, and only then a new directory. Every result is registered in the pool, so a
     * later call with the same path skips listing.
     */
    public final DocumentFile createOutputMediaDirectory(DocumentFile pickedDirectory, String directory, String part, Set<UriPool> uriPools) {

        DocumentFile createdDirectory = getRegisteredUri(directory, uriPools);

        if (createdDirectory != null) {
            return createdDirectory;
        }

        // Matches by the end of the child's URI string, ignoring case, not by display name.
        createdDirectory = findDirectory(pickedDirectory.listFiles(), part);

        if (createdDirectory == null) {
            createdDirectory = pickedDirectory.createDirectory(part);
        }

        uriPools.add(new UriPool(createdDirectory, directory));

        return createdDirectory;
    }

    /**
     * File-branch media directory
     * <outputUri>/<app_name>/DataExport/Media/<chat>/<year>/<month>/<day>, using the attachment's
     * locale for the date parts. It does not include the export folder.
     */
    public final File createOutputMediaDirectory(Context context, Uri outputUri, Locale locale, String chatName, long timeStamp) {
        File documentFile = new File(outputUri + File.separator + getExportHtmlMainPath(context) + File.separator + MEDIA_PATH + File.separator + chatName + File.separator + DateUtils.formatDateYearOnly(locale, timeStamp) + File.separator + DateUtils.formatDateAsNumberMonthOnly(locale, timeStamp) + File.separator + DateUtils.formatDateDayOnly(locale, timeStamp));

        if (!documentFile.mkdirs()) {
            Log.w(TAG, "mkdirs() returned false, attempting to continue");
        }

        return documentFile;
    }


    /**
     * SAF version of the media directory. The returned second value is the path after
     * "<app_name>/DataExport/" plus the file name, for example
     * "Media/chat/<year>/<month>/<day>/a-1.jpg". The first value is null when createOutputMediaFile
     * found the file already present.
     */
    public final Pair<DocumentFile, String> createOutputMediaDirectory(Context context, Uri outputUri, Locale locale, String chatName, String fileName, long timeStamp, long fileSize, Set<UriPool> uriPools) {
        // Walks the media path one segment at a time in the same way as the other
        // storage-framework createOutputDirectory, so each level is cached in the pool under its
        // cumulative path.
        DocumentFile pickedDirectory = DocumentFile.fromTreeUri(context, outputUri);
        String directoryPath = generateOutputFileDirectory(context, locale, chatName, timeStamp);

        String[] parts = directoryPath.split("/");
        StringBuilder multiPath = new StringBuilder();

        for (String part : parts) {

            if (multiPath.length() > 0) {
                multiPath.append("/");
                multiPath.append(part);
            } else {
                multiPath.append(part);
            }

            if (multiPath.length() >= directoryPath.length()) {
                multiPath = new StringBuilder(directoryPath);
            }
            pickedDirectory = createOutputMediaDirectory(pickedDirectory, multiPath.toString(), part, uriPools);
        }

        String[] fileNameParts = getFileNameParts(fileName);

        Pair<DocumentFile, String> file = createOutputMediaFile(pickedDirectory, directoryPath, fileNameParts[0], fileNameParts[1], fileSize, uriPools);

        DocumentFile files = null;

        if (file != null) {
            files = file.first();
        }

        // The split drops "<app_name>/DataExport/". From "<app>/DataExport/Media/chat/<y>/<m>/<d>"
        // it keeps "Media/chat/<y>/<m>/<d>", and the chosen file name is then appended.
        String[] pathParts = directoryPath.split(getExportHtmlMainPath(context) + File.separator);

        return new Pair<>(files, file != null ? (pathParts.length > 1 ? pathParts[1] : "") + File.separator + file.second() : null);
    }

    /**
     * Builds the name again from its split parts without checking whether the file exists, so a
     * later FileOutputStream replaces any earlier file. A name with no extension comes back with a
     * trailing dot: "README" becomes "README.".
     */
    public final File createOutputFile(File pickedDirectory, String fileName) throws IOException {
        String[] fileNameParts = getFileNameParts(fileName);
        File documentFile = new File(pickedDirectory, fileNameParts[0] + "." + fileNameParts[1]);


        // Names that start with a dot are hidden on the file system, and such a file is refused
        // with an IOException.
        if (documentFile.isHidden()) {
            throw new IOException("Specified name would not be visible");
        }

        return documentFile;
    }

    /**
     * Picks a free name in a SAF directory and reserves it in the pool. The listing is read only
     * when the pool has no files yet, so names created earlier in this run are seen without
     * listing again. When a file of that name already has the expected size, the file is null and
     * only its name is returned, which means nothing is copied.
     */
    public final Pair<DocumentFile, String> createOutputMediaFile(DocumentFile document, String directoryPath, String fileNamePart, String extension, long fileSize, Set<UriPool> uriPools) {

        // The pool for this exact directory path is usually the one just registered while walking
        // the path, with no file names yet.
        UriPool uriPool = findUriPool(uriPools, directoryPath);

        String outputFilePath;
        int copy = 0;
        String fileName = fileNamePart + "." + extension;

        // The directory is listed only while the pool knows no names. After the first reservation,
        // the names come from memory.
        if (uriPool == null || uriPool.getExportFiles().isEmpty()) {

            Set<ExportFile> exportFiles = getRegisteredExportFile(document.listFiles());
            uriPool = new UriPool(document, directoryPath);
            uriPool.setExportFiles(exportFiles);

        }


        while (true) {

            // Each pass looks for the current candidate name. The loop ends at the first name that
            // is free or at a reusable match.
            ExportFile existingExportFile = findExportFile(uriPool.getExportFiles(), fileName);

            if (existingExportFile == null) {
                break;
            }

            // Listed entries carry a real file, so their size on storage is compared with the
            // expected size of the attachment.
            if (existingExportFile.getFile() != null) {
                long length = existingExportFile.getFile().length();

                if (length == fileSize) {
                    return new Pair<>(null, fileName);
                }

                if (length == 0) {
                    // An empty leftover file is removed and its name reused
                    existingExportFile.getFile().delete();
                    break;
                }
            } else if (existingExportFile.getLength() > 0 && existingExportFile.getLength() == fileSize) {
                return new Pair<>(null, fileName);
            }

            // The suffix grows until a name is free: "a.jpg", then "a-1.jpg", then "a-2.jpg".
            copy++;
            fileName = fileNamePart + "-" + copy + "." + extension;

        }


        outputFilePath = fileName;


        Set<ExportFile> newExportFiles = uriPool.getExportFiles();

        ExportFile newExportFile = new ExportFile(null, outputFilePath);

        newExportFile.setLength(fileSize);

        newExportFiles.add(newExportFile);

        // The pool built from a fresh listing is not itself in uriPools. This call hands the
        // updated set to the registered pool with the same path, so the next file in this
        // directory sees the new name.
        setFileUrisForUriPool(uriPools, directoryPath, newExportFiles);

        // The name is reserved in the pool before the provider creates the file.
        return new Pair<>(document.createFile("", outputFilePath), outputFilePath);


    }

    /**
     * File-branch version of picking a free name. An existing file with the expected size is
     * reused: null is returned with its absolute path. An empty existing file is deleted and its
     * name reused. Any other existing file moves on to "-1", "-2" and so on, for example "a.jpg"
     * taken at another size gives "a-1.jpg".
     */
    public final Pair<File, String> createOutputMediaFile(File pickedDirectory, String fileName, long fileSize) throws IOException {
        String[] fileNameParts = getFileNameParts(fileName);

        int copy = 0;
        String filename = fileNameParts[0] + "." + fileNameParts[1];
        File documentFile = new File(pickedDirectory, filename);


        while (documentFile.exists()) {

            if (documentFile.length() == fileSize) {
                return new Pair<>(null, documentFile.getAbsolutePath());
            } else if (documentFile.length() == 0) {
                documentFile.delete();
                // After the delete, the same name is checked again, and the loop ends once the
                // file no longer exists.
                documentFile = new File(pickedDirectory, filename);
            } else {
                copy++;
                filename = fileNameParts[0] + "-" + copy + "." + fileNameParts[1];
                documentFile = new File(pickedDirectory, filename);
            }

        }

        if (documentFile.isHidden()) {
            throw new IOException("Specified name would not be visible");
        }

        return new Pair<>(documentFile, documentFile.getAbsolutePath());
    }

    /**
     * Builds one attachment entry for each image, video, audio or document slide that has a URI.
     * The received date sets the media folder date and any generated file name. Because this call
     * passes false for voice, VOICE_NOTE never comes out of here.
     */
    public final List<HtmlBackupAttachment> getAttachment(MediaMmsMessageRecord messageRecord) {

        List<HtmlBackupAttachment> htmlBackupAttachments = new ArrayList<>();
        for (Slide slide : messageRecord.getSlideDeck().getSlides()) {

            if (slide.hasImage() || slide.hasVideo() || slide.hasAudio() || slide.hasDocument()) {
                if (slide.getUri() != null) {
                    // A slide whose asAttachment gives null is skipped. The cast requires the
                    // stored attachment to be a DatabaseAttachment.
                    DatabaseAttachment attachment = (DatabaseAttachment) slide.asAttachment();
                    if (attachment == null) {
                        continue;
                    }

                    // The unique id of the attachment id later names the video thumbnail file, so
                    // two videos in one export do not share a thumbnail name.
                    htmlBackupAttachments.add(new HtmlBackupAttachment(slide.getUri(), slide.getContentType(), getHtmlBackupMessageType(slide, false), messageRecord.getDateReceived(),
                            slide.getFileName().orNull(), slide.getFileSize(), slide.getDuration(), Locale.getDefault(), attachment.getDataUri(), attachment.getAttachmentId().getUniqueId()));

                }
            }


        }


        return htmlBackupAttachments;
    }

    /**
     * Video is checked before image, so a slide that reports both is treated as video.
     */
    public final HtmlBackupMessageType getHtmlBackupMessageType(Slide slide, boolean isVoiceMessage) {


        if (slide.hasVideo()) {
            return HtmlBackupMessageType.VIDEO;
        } else if (slide.hasImage()) {
            return HtmlBackupMessageType.IMAGE;
        } else if (slide.hasAudio() && !isVoiceMessage) {
            return HtmlBackupMessageType.AUDIO;
        } else if (slide.hasAudio() && isVoiceMessage) {
            return HtmlBackupMessageType.VOICE_NOTE;
        } else if (slide.hasDocument()) {
            return HtmlBackupMessageType.DOCUMENT;
        } else {
            return HtmlBackupMessageType.UNKNOWN;
        }

    }


    /**
     * Initials for a chat avatar. It uses the first letter of each of the first two
     * space-separated words of the name, then of the profile name, and otherwise the first
     * character of the short string. "Ada Lovelace" gives "AL", "Ada" gives "A" and "Ada
     * Lovelace", with two spaces, gives "A".
     */
    public final String getShortName(Recipient recipient) {

        if (!TextUtils.isEmpty(recipient.getName())) {
            String[] names = recipient.getName().split(" ");

            String firstName = names.length > 0 && !TextUtils.isEmpty(names[0]) ? names[0].substring(0, 1) : "";
            String lastName = names.length > 1 && !TextUtils.isEmpty(names[1]) ? names[1].substring(0, 1) : "";

            return firstName + lastName;
        } else {

            if (!TextUtils.isEmpty(recipient.getProfileName())) {

                String[] names = recipient.getProfileName().split(" ");

                String firstName = names.length > 0 && !TextUtils.isEmpty(names[0]) ? names[0].substring(0, 1) : "";
                String lastName = names.length > 1 && !TextUtils.isEmpty(names[1]) ? names[1].substring(0, 1) : "";
                return firstName + lastName;
            } else {

                return recipient.toShortString().substring(0, 1);

            }

        }
    }

    /**
     * Initials of the local user from the first and last name stored in preferences. Each empty
     * part adds nothing.
     */
    public final String getLocalShortName(Context context) {
        String firstName = TextSecurePreferences.getLocalName(context);
        String lastName = TextSecurePreferences.getLocalLastname(context);


        return (!TextUtils.isEmpty(firstName) ? firstName.substring(0, 1) : "") + (!TextUtils.isEmpty(lastName) ? lastName.substring(0, 1) : "");

    }

    /**
     * Full local name for the label of own messages, with both stored parts joined by one space.
     */
    public final String getLocalProfileName(Context context) {

        String firstName = TextSecurePreferences.getLocalName(context);
        String lastName = TextSecurePreferences.getLocalLastname(context);

        return firstName + " " + lastName;
    }

    /**
     * Returns the last "/" segment: "Media/chat/<y>/<m>/<d>/a.jpg" gives "a.jpg". Null or empty
     * input gives "".
     */
    public final String getFileName(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String[] parts = filePath.split("/");
        return parts.length > 0 ? parts[parts.length - 1] : "";
    }

    /**
     * Formats a length in milliseconds as mm:ss. 125000 gives "02:05". From 99 minutes on, the
     * fixed text "99:0+" is returned instead.
     */
    @SuppressLint("DefaultLocale")
    public String getDuration(double duration) {
        @SuppressLint("DefaultLocale") String time = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) duration),
                TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));

        if (TimeUnit.MILLISECONDS.toMinutes((long) duration) >= 99) {
            return "99:0+";
        }

        return time;
    }

    public String getFileSize(long size) {
        return Util.getPrettyFileSize(size);
    }

    /**
     * Paths and names are HTML-escaped before HtmlBackupUtil places them in markup. Duration and
     * size are generated by this class and passed as they are. Voice notes and unknown types
     * produce no markup.
     */
    public final String getAttachmentHtml(HtmlBackupMessageType type, String attachmentPath, String fileName, String duration, String size, String thumbnailPath) {
        attachmentPath = escapeHtml(attachmentPath);
        fileName = escapeHtml(fileName);
        thumbnailPath = escapeHtml(thumbnailPath);
        switch (type) {
            case IMAGE:
                return HtmlBackupUtil.getImageRow(attachmentPath);
            case AUDIO:
                return HtmlBackupUtil.getAudioRow(attachmentPath, fileName, duration);
            case VIDEO:
                // A missing thumbnail, whether null or "", falls back to the shared placeholder
                // path from MediaStoreUtil.
                return HtmlBackupUtil.getVideoRow(attachmentPath, TextUtils.isEmpty(thumbnailPath) ? MediaStoreUtil.getVideoThumbnailPathForHtmlBackup() : thumbnailPath, duration);
            case DOCUMENT:
                return HtmlBackupUtil.getDocumentRow(attachmentPath, fileName, size);
            default:
                return "";
        }
    }

    /**
     * Turns the tree URI into its root document URI and asks FileUtils for a file-system path. A
     * Downloads document maps straight to the public Downloads directory. Any exception gives
     * null, and the caller then falls back to the storage framework.
     */
    public final Uri getRealPath(Context context, Uri contentUri) {
        Uri docUri = DocumentsContract.buildDocumentUriUsingTree(contentUri, DocumentsContract.getTreeDocumentId(contentUri));

        try {

            if (FileUtils.isDownloadsDocument(docUri)) {
                return Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            }

            String filePath = FileUtils.getPath(context, docUri);

            return Uri.parse(filePath);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * For each selected address, it resolves the recipient and its thread, reads the messages
     * through getMessagesWithLimit and keeps those that isBackupMessage accepts. The order of the
     * chats follows the iteration order of the given set.
     */
    public final List<HtmlBackupMessage> getBackupMessage(Context context, Set<String> getSelectedChats, boolean messages, boolean images, boolean videos, boolean audios, boolean documents) {
        MmsSmsDatabase mmsSmsDb = DatabaseFactory.getMmsSmsDatabase(context);
        ThreadDatabase threadDatabase = DatabaseFactory.getThreadDatabase(context);
        List<HtmlBackupMessage> threadList = new ArrayList<>();

        for (String getSelectedChat : getSelectedChats) {

            List<HtmlBackupMessage.HtmlBackupMessageRecord> recordList = new ArrayList<>();

            Recipient recipient = Recipient.from(context, Address.fromExternal(context, getSelectedChat), false);
            long threadId = threadDatabase.getThreadIdFor(recipient);

            // Conversations with no display string get the literal name "null" as their folder and
            // page name.
            String recipientName = recipient.toShortAndProfileString() != null ? recipient.toShortAndProfileString() : "null";
            MmsSmsDatabase.Reader mmsSmsReader = mmsSmsDb.readerFor(mmsSmsDb.getMessagesWithLimit(threadId));

            String conversationName;

            // The first record is checked before the loop. Each pass of the loop then reads one
            // more record, and the final null from the reader is rejected by the null check in
            // isBackupMessage.
            MessageRecord messageRecord = mmsSmsReader.getNext();
            if (messageRecord != null) {
                if (isBackupMessage(messageRecord, messages, images, videos, audios, documents)) {
                    recordList.add(new HtmlBackupMessage.HtmlBackupMessageRecord(messageRecord, Collections.emptyList()));

                }
                do {
                    messageRecord = mmsSmsReader.getNext();

                    if (isBackupMessage(messageRecord, messages, images, videos, audios, documents)) {
                        recordList.add(new HtmlBackupMessage.HtmlBackupMessageRecord(messageRecord, Collections.emptyList()));
                    }

                } while (messageRecord != null);
            }


            // Keeps letters, marks, digits, punctuation, separators, whitespace and format and
            // surrogate characters, and then turns spaces and "/" into "-". Math and currency
            // symbols are removed, so "+1 555" becomes "1-555". The result names both the chat
            // folder and the page.
            conversationName = recipientName.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "").replaceAll(" ", "-").replaceAll("/", "-");

            threadList.add(new HtmlBackupMessage(threadId, recipient, conversationName, recordList));

            // The reader is closed only after every record of this chat has been read.
            mmsSmsReader.close();

        }

        return threadList;
    }

    /**
     * True only for an MMS record that has a media slide, is not still downloading, and whose
     * first slide matches a selected media type.
     */
    public final boolean isAttachment(MessageRecord record, boolean images, boolean videos, boolean audios, boolean documents) {
        if (record.isMms()) {
            MediaMmsMessageRecord mediaMmsMessageRecord = (MediaMmsMessageRecord) record;

            if (!mediaMmsMessageRecord.containsMediaSlide() || record.isMediaPending()) {
                return false;
            }


            return isMedia(mediaMmsMessageRecord, images, videos, audios, documents);
        } else {
            return false;
        }


    }

    // Only the first slide of the message decides whether it is selected media
    public final boolean isMedia(MediaMmsMessageRecord mediaMmsMessageRecord, boolean images, boolean videos, boolean audios, boolean documents) {
        // Once a record is chosen, getAttachment copies every media slide in it, including types
        // whose flag is off.
        Iterator<Slide> iterator = mediaMmsMessageRecord.getSlideDeck().getSlides().iterator();

        if (iterator.hasNext()) {
            Slide slide = iterator.next();

            if ((images && slide.hasImage())
                    || (videos && slide.hasVideo())
                    || (audios && slide.hasAudio())
                    || (documents && slide.hasDocument())) {

                // A matching slide without a URI does not count, because there would be nothing to
                // copy.
                if (slide.getUri() != null) {
                    return true;
                }
            }


        }

        return false;
    }

    /**
     * Rejects null and every kind of system or status event listed here. What remains is kept for
     * a non-empty body when text is selected, or for selected media.
     */
    public final boolean isBackupMessage(MessageRecord record, boolean messages, boolean images, boolean videos, boolean audios, boolean documents) {

        if (record == null) return false;

        return !record.isGroupAction()
                && !record.isCallLog()
                && !record.isJoined()
                && !record.isExpirationTimerUpdate()
                && !record.isEndSession()
                && !record.isIdentityUpdate()
                && !record.isIdentityVerified()
                && !record.isIdentityDefault()
                && !record.isScreenshotTaken()
                && !record.isBadEncryptedMessage()
                && ((messages && !TextUtils.isEmpty(record.getBody())) || isAttachment(record, images, videos, audios, documents));
    }

    /**
     * Builds "<app_name>-yyyy-MM-dd-HHmmssSSS.<ext>" from the attachment date in the default time
     * zone. The extension comes from MimeTypeMap; unknown video types fall back to mp4, unknown
     * audio types to aac, and anything else to "attach".
     */
    public final String generateOutputFileName(String mimeType, long timestamp, Context context) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

        if (mimeType.startsWith("video") && extension == null) {
            extension = "mp4";
        }

        if (mimeType.startsWith("audio") && extension == null) {
            extension = "aac";
        }

        @SuppressLint("SimpleDateFormat") Format formatter = new SimpleDateFormat("yyyy-MM-dd-HHmmssSSS");
        String base = context.getString(R.string.app_name) + "-" + formatter.format(timestamp);

        return base + "." + (extension == null ? "attach" : extension);
    }

    /**
     * File.getName keeps only the last path segment, so "../x/a.jpg" becomes "a.jpg" and no folder
     * can be named through the file name.
     */
    public final String sanitizeOutputFileName(String fileName) {
        File file = new File(fileName);
        return file.getName();
    }

    /**
     * The front page data comes from preferences: uppercased initials, first and last name, and
     * the local number, together with the number of exported chats.
     */
    public final String generateMainHtml(Context context, int chatCount) {
        String firstName = TextSecurePreferences.getLocalName(context);
        String lastName = TextSecurePreferences.getLocalLastname(context);

        String shortName = (!TextUtils.isEmpty(firstName) ? firstName.substring(0, 1) : "") + (!TextUtils.isEmpty(lastName) ? lastName.substring(0, 1) : "");
        String phone = TextSecurePreferences.getLocalNumber(context);

        return HtmlBackupUtil.getMainHtml(shortName.toUpperCase(), firstName, lastName, phone, chatCount);
    }

    /**
     * One row for each chat, in export order. The link is
     * "<conversationName>/<conversationName>.html", matching the folder and page that
     * getOutputStream creates under chats.
     */
    public final String generateChatListHtml(List<HtmlBackupMessage> messages) {

        StringBuilder chatRow = new StringBuilder();

        for (HtmlBackupMessage message : messages) {
            String chatName = escapeHtml(message.getRecipient().toShortAndProfileString());
            String chatPhoto = escapeHtml(getShortName(message.getRecipient()));
            String path = message.getConversationName() + ".html";

            chatRow.append(HtmlBackupUtil.getChatRow(escapeHtml(message.getConversationName() + File.separator + path), chatPhoto, chatName, message.getMessages().size(), message.getRecipient().isGroupRecipient()));
        }

        return HtmlBackupUtil.getChatListHtml(chatRow.toString());
    }

    /**
     * Streams one chat page: the header, then for each record a date row when the day changes,
     * then a full row with avatar and name at the start of a cluster or a compact row otherwise,
     * and then the footer. The try-with-resources writer closes the stream. The writer uses the
     * platform default charset, and an exception leaves the page cut short.
     */
    public final void generateMessageHtml(Context context, Recipient self, Recipient to, List<HtmlBackupMessage.HtmlBackupMessageRecord> messages, OutputStream outputStream) {

        if (outputStream != null) {
            boolean isRecipientGroup = to.isGroupRecipient();
            try (OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {

                writer.write(HtmlBackupUtil.getMessageHeaderHtml(escapeHtml(to.toShortAndProfileString())));
                for (int i = 0; i < messages.size(); i++) {
                    MessageRecord messageRecord = messages.get(i).getMessageRecord();

                    Optional<MessageRecord> prevRecord;

                    // The first record has no previous record, so it always opens with a date row
                    // and a full cluster row.
                    if (i - 1 < 0) {
                        prevRecord = Optional.absent();
                    } else {
                        prevRecord = Optional.of(messages.get(i - 1).getMessageRecord());
                    }

                    if (!isSameDay(messageRecord, prevRecord)) {
                        String date = DateUtils.formatDayMonthYearOnly(Locale.getDefault(), messageRecord.getTimestamp());
                        writer.write(HtmlBackupUtil.getDateHeaderRowHtml(date));
                    }
                    if (messageRecord.isMms()) {
                        MediaMmsMessageRecord mediaMmsMessageRecord = (MediaMmsMessageRecord) messageRecord;

                        // Media rows are only for records with finished media. Other MMS records
                        // fall through to the plain text branch and are skipped when they have no
                        // body.
                        if (mediaMmsMessageRecord.containsMediaSlide() && !messageRecord.isMediaPending()) {

                            if (isStartOfMessageCluster(messageRecord, prevRecord, isRecipientGroup)) {
                                Recipient messageRecipient = messageRecord.getRecipient();
                                // Own messages are shown as the local user rather than as the
                                // conversation recipient.
                                if (messageRecord.isOutgoing()) {
                                    messageRecipient = self;
                                }

                                StringBuilder attachmentBuilder = new StringBuilder();


                                // The attachments here are the ones exportAttachment stored. A
                                // media record whose slides were all skipped gets a media row with
                                // an empty attachment block.
                                for (int k = 0; k < messages.get(i).getAttachments().size(); k++) {

                                    attachmentBuilder.append(getAttachmentHtml(messages.get(i).getAttachments().get(k).type, messages.get(i).getAttachments().get(k).getExportPath(), getFileName(messages.get(i).getAttachments().get(k).getExportPath()), getDuration(messages.get(i).getAttachments().get(k).duration), getFileSize(messages.get(i).getAttachments().get(k).fileSize), messages.get(i).getAttachments().get(k).getThumbnailPath()));
                                }

                                // For the local user, the name label joins the "you" string
                                // resource with the local profile name.
                                writer.write(HtmlBackupUtil.getMediaMessageRow(
                                        escapeHtml(messageRecipient.isLocalRecipient(context) ? getLocalShortName(context) : getShortName(messageRecipient)),
                                        escapeHtml(messageRecipient.isLocalRecipient(context) ? context.getString(R.string.RecipientPreferenceActivity_you) + " ~ " + getLocalProfileName(context) : messageRecipient.toShortAndProfileString()),
                                        DateUtils.formatHourAndMinuteOnly(Locale.getDefault(), messageRecord.getTimestamp()),
                                        attachmentBuilder.toString(),
                                        TextUtils.isEmpty(messageRecord.getBody()) ? "" : escapeHtml(messageRecord.getBody())
                                ));

                            } else {

                                StringBuilder attachmentBuilder = new StringBuilder();

                                for (int k = 0; k < messages.get(i).getAttachments().size(); k++) {

                                    attachmentBuilder.append(getAttachmentHtml(messages.get(i).getAttachments().get(k).type, messages.get(i).getAttachments().get(k).getExportPath(), getFileName(messages.get(i).getAttachments().get(k).getExportPath()), getDuration(messages.get(i).getAttachments().get(k).duration), getFileSize(messages.get(i).getAttachments().get(k).fileSize), messages.get(i).getAttachments().get(k).getThumbnailPath()));
                                }


                                writer.write(HtmlBackupUtil.getMediaMessageGroupRow(
                                        DateUtils.formatHourAndMinuteOnly(Locale.getDefault(), messageRecord.getTimestamp()),
                                        TextUtils.isEmpty(messageRecord.getBody()) ? "" : escapeHtml(messageRecord.getBody()),
                                        attachmentBuilder.toString()
                                ));


                            }


                        } else {
                            if (!TextUtils.isEmpty(messageRecord.getBody())) {
                                if (isStartOfMessageCluster(messageRecord, prevRecord, isRecipientGroup)) {
                                    Recipient messageRecipient = messageRecord.getRecipient();
                                    if (messageRecord.isOutgoing()) {
                                        messageRecipient = self;
                                    }


                                    writer.write(HtmlBackupUtil.getTextMessageRow(
                                            escapeHtml(messageRecipient.isLocalRecipient(context) ? getLocalShortName(context) : getShortName(messageRecipient)),
                                            escapeHtml(messageRecipient.isLocalRecipient(context) ? "Siz ~ " + getLocalProfileName(context) : messageRecipient.toShortAndProfileString()),
                                            DateUtils.formatHourAndMinuteOnly(Locale.getDefault(), messageRecord.getTimestamp()),
                                            escapeHtml(messageRecord.getBody())
                                    ));
                                } else {
                                    writer.write(HtmlBackupUtil.getTextMessageGroupRow(
                                            DateUtils.formatHourAndMinuteOnly(Locale.getDefault(), messageRecord.getTimestamp()),
                                            escapeHtml(messageRecord.getBody())
                                    ));
                                }
                            }
                        }
                    } else {
                        // Non-MMS records are written only when they have a body, with the same
                        // cluster rule as text MMS records.
                        if (!TextUtils.isEmpty(messageRecord.getBody())) {
                            if (isStartOfMessageCluster(messageRecord, prevRecord, isRecipientGroup)) {
                                Recipient messageRecipient = messageRecord.getRecipient();
                                if (messageRecord.isOutgoing()) {
                                    messageRecipient = self;
                                }


                                writer.write(HtmlBackupUtil.getTextMessageRow(
                                        escapeHtml(messageRecipient.isLocalRecipient(context) ? getLocalShortName(context) : getShortName(messageRecipient)),
                                        escapeHtml(messageRecipient.isLocalRecipient(context) ? "Siz ~ " + getLocalProfileName(context) : messageRecipient.toShortAndProfileString()),
                                        DateUtils.formatHourAndMinuteOnly(Locale.getDefault(), messageRecord.getTimestamp()),
                                        escapeHtml(messageRecord.getBody())
                                ));
                            } else {
                                writer.write(HtmlBackupUtil.getTextMessageGroupRow(
                                        DateUtils.formatHourAndMinuteOnly(Locale.getDefault(), messageRecord.getTimestamp()),
                                        escapeHtml(messageRecord.getBody())
                                ));
                            }
                        }
                    }

                }

                // The closing markup is written only when the loop finishes without an exception.
                writer.write(HtmlBackupUtil.getMessagesHtml());
            } catch (Exception e) {
                Log.d(TAG, e);
            }
        }


    }


    /**
     * Relative media path "<app_name>/DataExport/Media/<chat>/<year>/<month>/<day>". It is the
     * pool key for storage-framework media directories and the base that
     * createOutputMediaDirectory cuts down to a link.
     */
    public final String generateOutputFileDirectory(Context context, Locale locale, String chatName, long timeStamp) {
        return getExportHtmlMainPath(context) + File.separator + MEDIA_PATH + File.separator + chatName + File.separator + DateUtils.formatDateYearOnly(locale, timeStamp) + File.separator + DateUtils.formatDateAsNumberMonthOnly(locale, timeStamp) + File.separator + DateUtils.formatDateDayOnly(locale, timeStamp);
    }

    /**
     * Splits at the last dot that is followed by at least one non-dot character. "a.b.jpg" gives
     * ["a.b", "jpg"], while "README" and "file." keep the whole name with an empty extension.
     */
    public final String[] getFileNameParts(String fileName) {
        String[] parts = new String[2];
        String[] optionalPath = fileName.split("\\.(?=[^\\.]+$)");
        parts[0] = optionalPath[0];
        if (optionalPath.length > 1) {
            parts[1] = optionalPath[1];
        } else {
            parts[1] = "";
        }
        return parts;
    }


    /**
     * Root under the picked tree for every export, for example "<app_name>/DataExport". Media sits
     * directly below it, and each run's pages sit in their own Export folder below it.
     */
    public final String getExportHtmlMainPath(Context context) {
        return context.getString(R.string.app_name) + File.separator + "DataExport";
    }

    /**
     * Exact match on the cumulative relative path. It returns the first pool found, or null when
     * none matches.
     */
    public final DocumentFile getRegisteredUri(String path, Set<UriPool> uriPools) {

        for (UriPool uriPool : uriPools) {
            if (uriPool.getPath().equals(path)) {
                return uriPool.getFile();
            }
        }

        return null;

    }

    /**
     * Compares the end of each child's URI string with the wanted name, ignoring case. Null
     * entries are skipped, and null is returned when nothing matches.
     */
    public final DocumentFile findDirectory(DocumentFile[] files, String requiredName) {
        for (DocumentFile file : files) {
            if (file != null) {
                String uri = file.getUri().toString();

                if (!TextUtils.isEmpty(uri) && uri.toLowerCase().contains(requiredName.toLowerCase())) {

                    String name = uri.toLowerCase().substring(uri.length() - requiredName.length());

                    if (name.equals(requiredName.toLowerCase())) {

                        return file;
                    }
                }

            }
        }

        return null;
    }

    private static String escapeHtml(String text) {
        // Null passes through unchanged. Otherwise TextUtils.htmlEncode escapes the markup
        // characters so that names and bodies cannot add tags to the page.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public InputStream getHtmlInputStream(String htmlString, String charsetName) throws UnsupportedEncodingException {
        return new ByteArrayInputStream(htmlString.getBytes(charsetName));
    }

    public InputStream bitmapToInputStream(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Compresses at quality 100 into memory, so the whole image is held as bytes before it is
        // copied out.
        bitmap.compress(format, 100, outputStream);
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    public final Set<ExportFile> getRegisteredExportFile(DocumentFile[] files) {
        Set<ExportFile> exportFiles = new HashSet<>();

        for (DocumentFile file : files) {
            if (file != null) {
                // Each listed file is kept with its full URI string, so findExportFile can match
                // by name ending and createOutputMediaFile can read its length.
                exportFiles.add(new ExportFile(file, file.getUri().toString()));
            }
        }

        return exportFiles;
    }

    public final ExportFile findExportFile(Set<ExportFile> exportFiles, String requiredName) {
        for (ExportFile exportFile : exportFiles) {
            String file = exportFile.getUri();

            // A match means the URI string ends with the wanted name. For names reserved in this
            // run, the stored string is the bare file name.
            if (file.contains(requiredName) && file.endsWith(requiredName)) {

                return exportFile;
            }
        }

        return null;
    }

    public final UriPool findUriPool(Set<UriPool> uriPools, String requiredName) {
        for (UriPool uriPool : uriPools) {
            if (uriPool.getPath().equals(requiredName)) {
                return uriPool;
            }
        }

        return null;
    }

    /**
     * Every pool with that exact path receives the same set object, so later reservations through
     * any of them are shared.
     */
    public final void setFileUrisForUriPool(Set<UriPool> uriPools, String requiredName, Set<ExportFile> files) {
        for (UriPool uriPool : uriPools) {
            if (uriPool.getPath().equals(requiredName)) {
                uriPool.setExportFiles(files);
            }
        }

    }


    /**
     * A new cluster starts unless a previous record exists, is not an update, falls on the same
     * day, and comes from the same sender. In groups, the sender is compared by address; in
     * one-to-one chats, by direction. Two outgoing messages on the same day in a one-to-one chat
     * give false for the second one.
     */
    public final boolean isStartOfMessageCluster(MessageRecord messageRecord, Optional<MessageRecord> prevRecord, boolean isRecipientGroup) {
        if (isRecipientGroup) {
            return prevRecord.isPresent()
                    && !prevRecord.get().isUpdate()
                    && DateUtils.isSameDay(messageRecord.getTimestamp(), prevRecord.get().getTimestamp())
                    && messageRecord.getRecipient().getAddress().equals(prevRecord.get().getRecipient().getAddress())
                    ? false : true;
        } else {
            return prevRecord.isPresent()
                    && !prevRecord.get().isUpdate()
                    && DateUtils.isSameDay(messageRecord.getTimestamp(), prevRecord.get().getTimestamp())
                    && messageRecord.isOutgoing() == prevRecord.get().isOutgoing() ? false : true;
        }


    }

    /**
     * An absent previous record counts as a different day, which forces the first date header.
     */
    public final boolean isSameDay(MessageRecord current, Optional<MessageRecord> prev) {
        return prev.isPresent()
                && DateUtils.isSameDay(current.getTimestamp(), prev.get().getTimestamp());
    }


    /**
     * Posts a sticky event and updates the notification at most once every 150 ms, and not at all
     * once canceled. When skipped, statuses 2 to 5 are still posted as sticky events so listeners
     * get the final state, but the notification itself is not updated.
     */
    public final void notifyStatusChange(Context context, int chatCount, int currentChat, String chatName, int messageCount, int currentMessage, int attachmentCount, String attachmentName, long attachmentSize, long fileSize, int status) {


        if (!isCanceled() && (lastNotificationTime == -1 || System.currentTimeMillis() - lastNotificationTime > 150)) {

            EventBus.getDefault().postSticky(new AppEvent.HtmlBackupEvent(status, chatCount, currentChat, messageCount, currentMessage, chatName));
            notification.setCustomNotification(MessageNotifier.getExportHtmlBackup(context, chatCount, currentChat, chatName, messageCount, currentMessage, attachmentCount, attachmentName, attachmentSize, fileSize, status));
            lastNotificationTime = System.currentTimeMillis();


        } else {

            if (status == 2 || status == 3 || status == 4 || status == 5) {
                EventBus.getDefault().postSticky(new AppEvent.HtmlBackupEvent(status, chatCount, currentChat, messageCount, currentMessage, chatName));
            }

        }


    }

    /**
     * Sets the flag and posts status 4 with -1 counts. Running loops stop at their next isCanceled
     * check, and a copy already under way is finished first.
     */
    public void cancel() {
        this.cancel = true;
        EventBus.getDefault().postSticky(new AppEvent.HtmlBackupEvent(4, -1, -1, -1, -1, ""));
    }

    public final boolean isCanceled() {
        return cancel;
    }

}

/*
 * The pages of an HTML export: style sheet, script, the summary page (export_results.html), the
 * chat list (lists/chats.html) and each chat's page (chats/<name>/<name>.html) with its rows. The
 * exporter escapes the texts it passes in.
 */
package org.velreno.securesms.util;

/**
 * Each method returns one piece of a page. A chat page is built as getMessageHeaderHtml, then date
 * and message rows in order, then getMessagesHtml, which closes the page_body div and the document
 * that the header opened.
 */
public final class HtmlBackupUtil {

  private HtmlBackupUtil() {}

  /**
   * Every page links this text as css/style.css under its root. The class names here must match
   * the ones the row builders emit, such as "message default" and "message joined".
   */
  public static String getHtmlBackupStyleCss() {
    return "body{margin:0;font-family:sans-serif;background:#f0f2f5;color:#1c1c1e}\n" +
           ".page_header{background:#1565c0;color:#fff;padding:14px 18px;font-size:18px;font-weight:bold}\n" +
           ".page_header a{color:#fff;text-decoration:none;margin-right:12px}\n" +
           ".page_body{max-width:720px;margin:0 auto;padding:12px}\n" +
           ".section{display:block;padding:12px;background:#fff;border-radius:8px;margin:8px 0;color:#1565c0;text-decoration:none}\n" +
           ".section img{vertical-align:middle;margin-right:8px}\n" +
           ".userpic{display:inline-block;width:42px;height:42px;border-radius:21px;background:#90caf9;color:#fff;text-align:center;line-height:42px;font-weight:bold;vertical-align:top}\n" +
           ".chat{display:block;background:#fff;border-radius:8px;margin:6px 0;padding:8px;color:inherit;text-decoration:none}\n" +
           ".chat .name{display:inline-block;margin-left:10px;font-weight:bold}\n" +
           ".chat .details{color:#70757a;font-size:13px;margin-left:52px}\n" +
           ".service{text-align:center;color:#70757a;font-size:13px;margin:14px 0}\n" +
           ".message{background:#fff;border-radius:8px;margin:2px 0;padding:8px 10px}\n" +
           ".message.default{margin-top:10px}\n" +
           ".message .from_name{color:#1565c0;font-weight:bold;display:inline-block;margin-left:8px}\n" +
           ".message .date{float:right;color:#70757a;font-size:12px}\n" +
           ".message .text{margin:4px 0 0 50px;white-space:pre-wrap;word-wrap:break-word}\n" +
           ".message.joined .text{margin-top:0}\n" +
           ".media_wrap{margin:4px 0 0 50px}\n" +
           ".media_wrap img.photo{max-width:260px;max-height:260px;border-radius:6px}\n" +
           ".media{display:block;padding:6px 0;color:inherit;text-decoration:none}\n" +
           ".media .title{font-weight:bold}\n" +
           ".media .status{color:#70757a;font-size:12px}\n";
  }

  /**
   * ShowMediaInNewTab opens the path in a new window and returns false. An onclick that returns
   * that value cancels the link's own navigation; with scripts off, the href still opens the file.
   */
  public static String getHtmlBackupScript() {
    return "function ShowMediaInNewTab(path) {\n" +
           "  window.open(path, '_blank');\n" +
           "  return false;\n" +
           "}\n";
  }

  /**
   * The summary page sits at the export root, so head gets an empty root. A null name part prints
   * as nothing: first name "Ada" with a null last name gives "Ada ".
   */
  public static String getMainHtml(String shortName, String firstName, String lastName, String phone, int chatCount) {
    return head("", "Exported Data") +
           "<div class=\"page_header\">Exported Data</div>\n" +
           "<div class=\"page_body\">\n" +
           "<div class=\"chat\"><span class=\"userpic\">" + text(shortName) + "</span>" +
           "<span class=\"name\">" + text(firstName) + " " + text(lastName) + "</span>" +
           "<div class=\"details\">" + text(phone) + "</div></div>\n" +
           "<a class=\"section\" href=\"lists/chats.html\"><img src=\"images/section_chats.png\" width=\"24\" height=\"24\"/>Chats " +
           "<span class=\"count\">" + chatCount + "</span></a>\n" +
           "</div>\n</body>\n</html>\n";
  }

  public static String getChatListHtml(String chatRows) {
    // The list lives in lists/, so shared files and the back link to the summary use ../. chatRows
    // is inserted as given, normally the joined output of getChatRow.
    return head("../", "Chats") +
           "<div class=\"page_header\"><a href=\"../export_results.html\"><img src=\"../images/back.png\" width=\"24\" height=\"24\"/></a>Chats</div>\n" +
           "<div class=\"page_body\">\n" + chatRows + "</div>\n</body>\n</html>\n";
  }

  public static String getChatRow(String path, String chatPhoto, String chatName, int messageCount, boolean isGroup) {
    // path is relative to the chats folder, so "x/x.html" becomes ../chats/x/x.html as seen from
    // lists/. The group class is added only for group chats. The count is printed with "messages"
    // even when it is 1.
    return "<a class=\"chat" + (isGroup ? " group" : "") + "\" href=\"../chats/" + path + "\">" +
           "<span class=\"userpic\">" + text(chatPhoto) + "</span><span class=\"name\">" + text(chatName) + "</span>" +
           "<div class=\"details\">" + messageCount + " messages</div></a>\n";
  }

  public static String getMessageHeaderHtml(String chatName) {
    // Chat pages sit two folders deep, in chats/<name>/, so head and the back link climb with
    // ../../. The page_body div opened here stays open for the rows that follow.
    return head("../../", text(chatName)) +
           "<div class=\"page_header\"><a href=\"../../lists/chats.html\"><img src=\"../../images/back.png\" width=\"24\" height=\"24\"/></a>" +
           text(chatName) + "</div>\n<div class=\"page_body\">\n";
  }

  public static String getDateHeaderRowHtml(String date) {
    return "<div class=\"service\">" + text(date) + "</div>\n";
  }

  public static String getTextMessageRow(String shortName, String fromName, String time, String body) {
    return "<div class=\"message default\"><span class=\"userpic\">" + text(shortName) + "</span>" +
           "<span class=\"from_name\">" + text(fromName) + "</span><span class=\"date\">" + text(time) + "</span>" +
           "<div class=\"text\">" + text(body) + "</div></div>\n";
  }

  public static String getTextMessageGroupRow(String time, String body) {
    // A joined row has no userpic or sender name, only time and text. Its class removes the text's
    // top margin so it sits tight under the row before it.
    return "<div class=\"message joined\"><span class=\"date\">" + text(time) + "</span>" +
           "<div class=\"text\">" + text(body) + "</div></div>\n";
  }

  /**
   * attachments is HTML from the image, video, audio or document row builders and is inserted
   * unchanged. body is inserted without text(), and an empty body leaves out the text div.
   */
  public static String getMediaMessageRow(String shortName, String fromName, String time, String attachments, String body) {
    return "<div class=\"message default\"><span class=\"userpic\">" + text(shortName) + "</span>" +
           "<span class=\"from_name\">" + text(fromName) + "</span><span class=\"date\">" + text(time) + "</span>" +
           "<div class=\"media_wrap\">" + attachments + "</div>" +
           (body.isEmpty() ? "" : "<div class=\"text\">" + body + "</div>") + "</div>\n";
  }

  /**
   * The joined form of the media row; its parameters take body before attachments.
   */
  public static String getMediaMessageGroupRow(String time, String body, String attachments) {
    return "<div class=\"message joined\"><span class=\"date\">" + text(time) + "</span>" +
           "<div class=\"media_wrap\">" + attachments + "</div>" +
           (body.isEmpty() ? "" : "<div class=\"text\">" + body + "</div>") + "</div>\n";
  }

  public static String getImageRow(String path) {
    // The same path serves as the link, the onclick argument and the image source, so the photo
    // shows inline and opens full size in a new tab.
    return "<a href=\"" + text(path) + "\" onclick=\"return ShowMediaInNewTab('" + text(path) + "')\">" +
           "<img class=\"photo\" src=\"" + text(path) + "\"/></a>\n";
  }

  public static String getVideoRow(String path, String thumbnailPath, String duration) {
    // The thumbnail and duration are shown, but a click opens the video path, not the thumbnail.
    return "<a class=\"media\" href=\"" + text(path) + "\" onclick=\"return ShowMediaInNewTab('" + text(path) + "')\">" +
           "<img class=\"photo\" src=\"" + text(thumbnailPath) + "\"/><div class=\"status\">" + text(duration) + "</div></a>\n";
  }

  public static String getAudioRow(String path, String fileName, String duration) {
    // Audio and document rows have no onclick, so they open through the href alone. Their icons
    // use ../../images because they appear only on chat pages.
    return "<a class=\"media\" href=\"" + text(path) + "\"><img src=\"../../images/media_music.png\" width=\"24\" height=\"24\"/>" +
           "<span class=\"title\">" + text(fileName) + "</span> <span class=\"status\">" + text(duration) + "</span></a>\n";
  }

  public static String getDocumentRow(String path, String fileName, String size) {
    return "<a class=\"media\" href=\"" + text(path) + "\"><img src=\"../../images/media_file.png\" width=\"24\" height=\"24\"/>" +
           "<span class=\"title\">" + text(fileName) + "</span> <span class=\"status\">" + text(size) + "</span></a>\n";
  }

  /** Closes a chat's page. */
  public static String getMessagesHtml() {
    // Closes the page_body div and the document that getMessageHeaderHtml opened.
    return "</div>\n</body>\n</html>\n";
  }

  private static String head(String root, String title) {
    // root goes before the stylesheet and script paths so every page finds the shared css/ and js/
    // folders at the export root. title is inserted as given.
    return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\"/>\n<title>" + title + "</title>\n" +
           "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>\n" +
           "<link href=\"" + root + "css/style.css\" rel=\"stylesheet\"/>\n" +
           "<script src=\"" + root + "js/script.js\" type=\"text/javascript\"></script>\n</head>\n<body>\n";
  }

  private static String text(String value) {
    // Maps null to an empty string, because Java string concatenation would otherwise print
    // "null".
    return value == null ? "" : value;
  }
}

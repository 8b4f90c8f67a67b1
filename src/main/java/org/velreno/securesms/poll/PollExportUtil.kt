/*
 * Writes a poll's question, options and voters to a CSV file and builds the names and paths for
 * it. exportPollAndGetPath parses the stored options JSON, gets the folder from
 * createOutputDirectory and the name from getPollFileName, then writes header lines, an option
 * row, one row per voter position and a totals row. It returns the relative path from
 * getPollExportMainPathWithFileName, not the full file path. getRealPath turns a document-tree URI
 * into a filesystem path, and csvCell quotes text cells.
 */
package org.velreno.securesms.poll

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Locale
import org.msb.vatan.R
import org.velreno.securesms.database.Address
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.FileUtils
import org.velreno.securesms.util.JsonUtils

object PollExportUtil {
    // --------------------------------------------------------------------------------------------
    // POLL CSV导出
    // --------------------------------------------------------------------------------------------

    @JvmStatic
    @Throws(IOException::class)
    fun exportPollAndGetPath(
        context: Context,
        pollModel: PollModel,
        path: Uri,
        locale: Locale,
        recipientName: String
    ): String {
        //读数据
        val question = pollModel.question
        val optionsMap =
            JsonUtils.fromJson<PollOptionsMap>(pollModel.optionsObject, PollOptionsMap::class.java)
        val options = optionsMap.component1()
        val timestamp = System.currentTimeMillis()
        // The widest option sets how many voter rows follow: options with 3, 1 and 0 voters give 3
        // rows, and an empty options list gives 0 rows.
        val maxNumberOfVotes = options.maxOfOrNull { it.recipients.size } ?: 0 //投票数最大的选项的投票数量，用于循环写csv数据行
        //输出流
        val csvOutputDir = createOutputDirectory(context, path)
        val fileName = getPollFileName(context, question, timestamp)
        val file = File(csvOutputDir, fileName)
        //标题行
        val date = DateUtils.formatDayMonthYearWithHour(locale, timestamp)
        val title = String.format(context.getString(R.string.ConversationFragment_poll_export_group_title), recipientName)
        val questionString = String.format(context.getString(R.string.ConversationFragment_poll_export_question_title), question)
        val dateString = String.format(context.getString(R.string.ConversationFragment_poll_export_date_title), date)
        // use closes the writer even when a write throws, and the IOException reaches the caller
        // as declared.
        FileWriter(file).use { writer ->
            writer.append(csvCell(title)).append("\n")
                .append(csvCell(questionString)).append("\n")
                .append(dateString).append("\n\n")

            //options rows
            writer.append(context.getString(R.string.ConversationFragment_poll_export_options)).append(",")
            options.forEach {
                writer.append(csvCell(it.text)).append(",")
            }
            writer.append("\n")

            //每个选项下有人投票的行
            for (i in 0 until maxNumberOfVotes) {
                writer.append(",")
                for (option in options) {
                    val recipients = option.recipients
                    // Row i holds each option's i-th voter: with 3 and 1 voters, row i = 1 writes
                    // a name under the first option and an empty cell under the second.
                    if (recipients.size > i) {
                        val r: Recipient = Recipient.from(context, Address.fromSerialized(recipients[i].address), false)
                        // Uses the recipient's name when no profile name is set.
                        val name = r.profileName ?: r.name
                        writer.append(csvCell(name)).append(",")
                    } else {
                        writer.append(",")
                    }
                }
                writer.append("\n")
            }
            // 最后一行：总的选票数
            writer.append(context.getString(R.string.ConversationFragment_poll_export_total_votes)).append(",")
            for (option in options) {
                // Each count is the size of the recipients list, so it equals the number of names
                // written in that column.
                writer.append(option.recipients.size.toString()).append(",")
            }
            writer.flush()
        }
        return getPollExportMainPathWithFileName(context, fileName)
    }

    // Wraps a cell in double quotes, with inner quotes doubled, when it holds a comma, quote or
    // line break.
    private fun csvCell(value: CharSequence?): String {
        val text = value.toString()
        // For example, Yes, no becomes "Yes, no", and say "hi" becomes "say ""hi""".
        return if (text.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
            "\"" + text.replace("\"", "\"\"") + "\""
        } else {
            text
        }
    }

    fun createOutputDirectory(context: Context, treeUri: Uri): File {
        val pathSeparator = File.separator
        val directoryPath = "$treeUri$pathSeparator${getPollExportMainPath(context)}"
        val directory = File(directoryPath)
        // mkdirs also returns false when the folder already exists, so this is only logged; a
        // folder that truly cannot be made shows up later when FileWriter opens the file.
        if (!directory.mkdirs()) {
            Log.w("PollExportUtil", "mkdirs() returned false, attempting to continue")
        }
        return directory
    }

    fun getPollExportMainPathWithFileName(context: Context, fileName: String): String {
        return "${getPollExportMainPath(context)}${File.separator}$fileName"
    }

    // 导出目录的相对路径：应用名/PollExport
    fun getPollExportMainPath(context: Context): String {
        return "${context.getString(R.string.app_name)}${File.separator}PollExport"
    }

    @JvmStatic
    fun getRealPath(context: Context, uri: Uri): Uri? {
        // The conversion to a document URI sits outside the try, so only failures while resolving
        // the path below are turned into null.
        val docUri: Uri = DocumentsContract.buildDocumentUriUsingTree(
            uri,
            DocumentsContract.getTreeDocumentId(uri)
        )
        try {
            val path: String = if (FileUtils.isDownloadsDocument(docUri)) {
                // 下载目录
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
            } else {
                FileUtils.getPath(context, docUri)
            }
            return Uri.parse(path)
        } catch (e: Exception) {
            return null
        }
    }

    fun getPollFileName(context: Context, question: String, timestamp: Long): String {
        // Keeps at most the first 20 characters, trimmed, and replaces path separators and NUL
        // with '_', so What/why? becomes What_why?.
        val questionPart = question.take(20).trim()
            .map { if (it == '/' || it == '\\' || it == File.separatorChar || it == '\u0000') '_' else it }
            .joinToString("")
        return "${context.getString(R.string.app_name)} - ${questionPart}${createDateForPollExportFileName(timestamp)}.csv"
    }

    fun createDateForPollExportFileName(timestamp: Long): String {
        // Each part gets a leading '-' and uses the default locale, not the locale passed to
        // exportPollAndGetPath.
        return "-" + DateUtils.formatDateYearOnly(Locale.getDefault(), timestamp) +
                "-" + DateUtils.formatDateAsNumberMonthOnly(Locale.getDefault(), timestamp) +
                "-" + DateUtils.formatDateDayOnly(Locale.getDefault(), timestamp) +
                "-" + DateUtils.getTimestampHour(Locale.getDefault(), timestamp) +
                "-" + DateUtils.getTimestampMinute(Locale.getDefault(), timestamp) +
                "-" + DateUtils.getTimestampSecond(Locale.getDefault(), timestamp)
    }

}

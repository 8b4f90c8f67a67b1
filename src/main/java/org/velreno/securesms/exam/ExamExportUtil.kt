/*
 * Writes one exam and all of its submissions into a CSV file, then returns the file's path
 * relative to the chosen export location. exportExamAndGetPath drives the work: it parses the
 * stored exam JSON, loads submissions from the exam database, builds the directory and file name,
 * and writes a header block followed by a question row, a correct-answer row and one scored row
 * per submission. The other helpers supply due-date and participation text, CSV quoting, parsing
 * that tolerates bad JSON, and path pieces.
 */
package org.velreno.securesms.exam

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Locale
import org.msb.vatan.R
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.JsonUtils

object ExamExportUtil {

    private const val TAG = "ExamExportUtil"

    @JvmStatic
    @Throws(IOException::class)
    fun exportExamAndGetPath(
        context: Context,
        examModel: ExamModel,
        path: Uri,
        locale: Locale
    ): String {
        Log.i(TAG, "[EXAM] exportExamAndGetPath: start uuid=${examModel.uuid}")

        // Bad JSON yields an empty ExamContent, so the export still writes the header block but
        // has no question columns.
        val exam = parseContent(examModel.content)
        val submissions = DatabaseFactory.getExamDatabase(context).getSubmissions(examModel.uuid)
        val questions = exam.questions

        Log.i(
            TAG,
            "[EXAM] exportExamAndGetPath: building CSV questionCount=${questions.size} " +
                "submissionCount=${submissions.size} uuid=${examModel.uuid}"
        )

        // One timestamp is read once, so the file name and the export-date line show the same
        // moment.
        val currentTime = System.currentTimeMillis()
        val directory = createOutputDirectory(context, path)
        val fileName = getExamFileName(context, exam.title, currentTime)
        val file = File(directory, fileName)
        // The group name falls back to empty text when the recipient has no name.
        val recipient = Recipient.from(context, Address.fromSerialized(examModel.address), false)
        val groupName = recipient.name ?: ""

        // use closes the writer even if an append throws; the IOException then reaches the caller,
        // as declared.
        FileWriter(file).use { writer ->
            writer.append(context.getString(R.string.ExamExport__group_name, groupName)).append("\n")
            writer.append(context.getString(R.string.ExamExport__exam, exam.title)).append("\n")
            writer.append(context.getString(R.string.ExamExport__due, dueText(context, examModel.dueDate, locale))).append("\n")
            writer.append(
                context.getString(
                    R.string.ExamExport__participation,
                    participationText(
                        context,
                        examModel,
                        recipient,
                        submissions
                    )
                )
            ).append("\n")
            writer.append(context.getString(R.string.ExamExport__question_count, questions.size)).append("\n")
            writer.append(
                context.getString(
                    R.string.ExamExport__export_date,
                    DateUtils.formatDayMonthYearWithHour(locale, currentTime)
                )
            ).append("\n")
            writer.append("\n")

            // Header row: a participant cell, one cell per question labelled from 1, such as
            // "prefix 2: text", then correct and score cells; two questions give five cells.
            val prefix = context.getString(R.string.ExamExport__question_prefix)
            writer.append(csv(context.getString(R.string.ExamExport__participant)))
            questions.forEachIndexed { index, question ->
                writer.append(",").append(csv("$prefix ${index + 1}: ${question.text}"))
            }
            writer.append(",").append(csv(context.getString(R.string.ExamExport__correct))).append(",")
                .append(csv(context.getString(R.string.ExamExport__score))).append("\n")

            writer.append(csv(context.getString(R.string.ExamExport__correct_answer)))
            // Only the first correct option's text is shown; no correct index, or an index outside
            // the options, leaves the cell empty.
            questions.forEach { question ->
                val value = question.correctOptionIndices.firstOrNull()?.let { index ->
                    question.options.getOrNull(index)?.text
                }.orEmpty()
                writer.append(",").append(csv(value))
            }
            // Two empty quoted cells keep this row as wide as the header.
            writer.append(",").append(csv("")).append(",").append(csv(""))
                .append("\n")

            submissions.forEach { submission ->
                val answers = parseAnswers(submission.answers)
                // If a submission repeats a questionIndex, associateBy keeps the last answer.
                val selected = answers.answers.associateBy { it.questionIndex }
                val score = ExamScoring.score(exam, answers)
                // The raw serialized address is used when the submitter has no name.
                val participant = Recipient.from(context, Address.fromSerialized(submission.submitterAddress), false).name
                    ?: submission.submitterAddress
                writer.append(csv(participant))
                // Answers are matched by question.index, not by list position; a missing answer or
                // option index writes "-".
                questions.forEach { question ->
                    val value = selected[question.index]
                        ?.selectedOptionIndices
                        ?.firstOrNull()
                        ?.let { question.options.getOrNull(it)?.text }
                        ?: "-"
                    writer.append(",").append(csv(value))
                }
                // For 3 correct answers out of 5 questions the row ends with "3" and "3/5".
                writer.append(",")
                    .append(csv(score.correctCount.toString()))
                    .append(",")
                    .append(csv("${score.correctCount}/${questions.size}"))
                    .append("\n")
            }
            writer.flush()
        }

        Log.i(
            TAG,
            "[EXAM] exportExamAndGetPath: CSV written successfully rows=${submissions.size} " +
                "uuid=${examModel.uuid}"
        )

        // The returned path is app name/ExamExport/fileName and leaves out the Uri prefix used for
        // the directory.
        return getExamExportMainPathWithFileName(context, fileName)
    }

    /**
     * A null due date means no deadline and is shown as the unlimited text.
     */
    fun dueText(context: Context, dueDate: Long?, locale: Locale): String {
        return if (dueDate == null) {
            context.getString(R.string.ExamExport__unlimited)
        } else {
            DateUtils.formatDayMonthYearWithHour(locale, dueDate)
        }
    }

    fun participationText(
        context: Context,
        examModel: ExamModel,
        recipient: Recipient,
        submissions: List<ExamSubmissionModel>
    ): String {
        // Channels, or recipients with no participant list, report only the submission count;
        // otherwise the result looks like "4/10", or the bare count when the total is 0.
        if (examModel.isChannel || recipient.participants.isEmpty()) {
            return submissions.size.toString()
        }

        val participation = calculateExamParticipation(context, recipient, submissions)
        return if (participation.total > 0) {
            "${participation.submittedCount}/${participation.total}"
        } else {
            participation.submittedCount.toString()
        }
    }

    /**
     * Every value is wrapped in double quotes and inner quotes are doubled, so a"b becomes "a""b";
     * commas and line breaks stay inside the field.
     */
    fun csv(value: String): String {
        return "\"${value.replace("\"", "\"\"")}\""
    }

    fun parseContent(content: String): ExamContent {
        return try {
            JsonUtils.fromJson(content, ExamContent::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "[EXAM] parseContent: failed to parse exam content, using empty", e)
            ExamContent()
        }
    }

    fun parseAnswers(answers: String): ExamAnswerContent {
        // An empty answers string skips parsing, so the row shows "-" for every question.
        if (answers.isEmpty()) return ExamAnswerContent()
        return try {
            JsonUtils.fromJson(answers, ExamAnswerContent::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "[EXAM] parseAnswers: failed to parse submission answers, using empty", e)
            ExamAnswerContent()
        }
    }

    fun createOutputDirectory(context: Context, uri: Uri): File {
        val pathWithSeparator = uri.toString() + File.separator + getExamExportMainPath(context)
        val directory = File(pathWithSeparator)
        // mkdirs also returns false when the directory already exists, so the code continues; a
        // real failure shows up when FileWriter opens the file.
        if (!directory.mkdirs()) {
            Log.w(TAG, "[EXAM] mkdirs() returned false, attempting to continue")
        }
        return directory
    }

    fun getExamFileName(context: Context, title: String, currentTime: Long): String {
        // The title is cut to 20 characters before trimming, and slashes become dashes so the
        // title cannot add folders: "Math/Physics midterm exam" becomes "Math-Physics midterm".
        val escapedText = title.subSequence(0, title.length.coerceAtMost(20)).toString()
            .trim()
            .replace("/", "-")
        // The name is app name, " - ", the title, the date suffix and ".csv".
        return context.getString(R.string.app_name) +
            " - " +
            escapedText +
            createDateForExamExportFileName(currentTime) +
            ".csv"
    }

    /**
     * The default locale is used here, not the export locale, giving
     * "-year-month-day-hour-minute-second".
     */
    fun createDateForExamExportFileName(currentTime: Long): String {
        val locale = Locale.getDefault()
        return "-" +
            DateUtils.formatDateYearOnly(locale, currentTime) +
            "-" +
            DateUtils.formatDateAsNumberMonthOnly(locale, currentTime) +
            "-" +
            DateUtils.formatDateDayOnly(locale, currentTime) +
            "-" +
            DateUtils.getTimestampHour(locale, currentTime) +
            "-" +
            DateUtils.getTimestampMinute(locale, currentTime) +
            "-" +
            DateUtils.getTimestampSecond(locale, currentTime)
    }

    fun getExamExportMainPathWithFileName(context: Context, fileName: String): String {
        return getExamExportMainPath(context) + File.separator + fileName
    }

    /**
     * createOutputDirectory and the returned path share this app name/ExamExport part.
     */
    fun getExamExportMainPath(context: Context): String {
        return context.getString(R.string.app_name) + File.separator + "ExamExport"
    }
}

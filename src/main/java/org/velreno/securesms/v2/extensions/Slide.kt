/*
 * Opens a message attachment either in one of the app's own reader activities or in any external
 * app that handles ACTION_VIEW. openDocument resolves the MIME type and builds the external intent
 * first; PDF, the three Office Open XML types and text go to the reader chooser dialog or straight
 * to the internal reader, and anything else goes to externalReader. Both the dialog and the direct
 * path end in internalPdfOrTxtOrDocumentReader, which maps the type to a reader activity and
 * passes the attachment's row id, unique id, public URI, name and size as extras. Launch failures
 * end in a toast.
 */
package org.velreno.securesms.v2.extensions

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import org.msb.vatan.R
import org.velreno.securesms.DocumentReaderActivity
import org.velreno.securesms.PdfReaderActivity
import org.velreno.securesms.TxtReaderActivity
import org.velreno.securesms.attachments.DatabaseAttachment
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.PartAuthority
import org.velreno.securesms.mms.Slide
import org.velreno.securesms.util.MimeResolver
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.FlavorsValue

fun Slide.openDocument(context: Context) {
    // The public URI may be null; the internal paths below dereference it with !!, so they need a
    // non-null value.
    val uri = PartAuthority.getAttachmentPublicUri(this.getUri())
    // The type is resolved from both the file name and the stored content type, and every later
    // branch compares this normalized value.
    val normalizedMime = MimeResolver.resolve(this.fileName.orNull(), this.contentType)
    val mediaIntent = Intent(Intent.ACTION_VIEW)
    mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    mediaIntent.setDataAndType(uri, normalizedMime)

    // Attaching the URI as ClipData lets the read-permission flag cover it when the intent is
    // handed to another app.
    mediaIntent.clipData = ClipData.newRawUri("", uri)


    // This list is exactly the set isInternalDocType accepts, so inside this branch that check is
    // always true and the choice rests on the flavor alone: any flavor other than "vatan" shows
    // the chooser dialog, while "vatan" opens the internal reader directly.
    if (  normalizedMime == "application/pdf" ||
        normalizedMime == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ||
        normalizedMime == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" ||
        normalizedMime == "application/vnd.openxmlformats-officedocument.presentationml.presentation" ||
        normalizedMime.startsWith("text/")) {

        if (!FlavorsValue.equals("vatan") || !isInternalDocType(normalizedMime)) {
             internalOrExternalReaderDialog(context, this, uri!!, mediaIntent, normalizedMime)
        }else{
            internalPdfOrTxtOrDocumentReader(context,this,uri!!, normalizedMime)
        }
    } else {
        // Any other type, such as an image or an archive, goes straight to an external app.
        externalReader(context, mediaIntent)
    }
}

fun getFileType(fileName: String?): String {

    // The name is split on dots and trailing empty pieces are dropped, so "report.pdf" gives
    // [report, pdf] and "file." gives just [file].
    val name = fileName?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
    if (name != null) {
        // Only a name with a dot and a last piece of at most four characters yields an extension:
        // "report.pdf" returns "pdf" and "archive.tar.gz" returns "gz", while "notes", "file.",
        // "movie.webmx" and a null name return an empty string.
        if ((name.size >= 2) && (name.get(name.size - 1).length <= 4)) {
            return name.get(name.size - 1)
        } else {
            return ""
        }
    } else {
        return ""
    }
}


fun internalOrExternalReaderDialog(context: Context, slide : Slide, publicUri : Uri, intent: Intent, normalizedMime : String ) {
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.internal_or_external_document_dialog)
    val internalLayout = dialog.findViewById<LinearLayout>(R.id.internal_linear_layout)
    val externalLayout = dialog.findViewById<LinearLayout>(R.id.external_linear_layout)
    val internalOpen = dialog.findViewById<TextView>(R.id.internal_open)
    val externalOpen = dialog.findViewById<TextView>(R.id.external_open)
    val document = dialog.findViewById<TextView>(R.id.document)

    // The external choice is hidden when the flavor is "vatan" with an internal type, or when
    // saving attachments is turned off in preferences; the internal choice is always shown.
    if (((FlavorsValue.equals("vatan") && isInternalDocType(normalizedMime))
                ||
                !TextSecurePreferences.isSaveAttachmentEnabled(context))
    ) {
        externalLayout.visibility = View.GONE
    }else{
        externalLayout.visibility = View.VISIBLE
    }

    // The label shows only the extension from getFileType, which may be empty.
    document.text =  getFileType(slide.fileName.orNull())

    // Each label joins a base string with a recommended or unrecommended suffix.
    val internalString = SpannableString(context.getString(R.string.ConversationItem_open_documet_dialog_internal)+context.getString(R.string.ConversationItem_open_documet_dialog_internal_recommended))
    val externalString = SpannableString(context.getString(R.string.ConversationItem_open_documet_dialog_external)+context.getString(R.string.ConversationItem_open_documet_dialog_external_unrecommended))

    internalString.setSpan(internalString,context.getString(R.string.ConversationItem_open_documet_dialog_internal).length,internalString.length,0)
    externalString.setSpan(externalString,context.getString(R.string.ConversationItem_open_documet_dialog_external).length,externalString.length,0)

    // The blue span starts at the base string's length, so only the suffix is colored; with a
    // 10-character base and a 6-character suffix, characters 10 to 16 turn blue.
    internalString.setSpan(ForegroundColorSpan(Color.BLUE),context.getString(R.string.ConversationItem_open_documet_dialog_internal).length,internalString.length,0)
    externalString.setSpan(ForegroundColorSpan(Color.BLUE),context.getString(R.string.ConversationItem_open_documet_dialog_external).length,externalString.length,0)


    internalOpen.movementMethod = LinkMovementMethod.getInstance()
    externalOpen.movementMethod = LinkMovementMethod.getInstance()


    internalOpen.setText(internalString, TextView.BufferType.SPANNABLE)
    externalOpen.setText(externalString, TextView.BufferType.SPANNABLE)
    

    internalOpen.isSelected = true
    externalOpen.isSelected = true

    // Tapping either the row or its text runs the same action and then dismisses the dialog; the
    // external pair below is wired the same way.
    internalLayout.setOnClickListener {
        internalPdfOrTxtOrDocumentReader(context,slide,publicUri, normalizedMime)
        dialog.dismiss()
    }

    internalOpen.setOnClickListener {
        internalPdfOrTxtOrDocumentReader(context,slide,publicUri, normalizedMime)
        dialog.dismiss()
    }

    externalLayout.setOnClickListener {
        externalReader(context, intent)
        dialog.dismiss()
    }

    externalOpen.setOnClickListener {
        externalReader(context, intent)
        dialog.dismiss()
    }

    dialog.show()

}

fun internalPdfOrTxtOrDocumentReader(context: Context, slide : Slide, publicUri: Uri, normalizedMime : String) {

    // Without an attachment there is no id to pass, so only an error toast is shown and nothing
    // launches.
    if (slide.asAttachment() == null) {
        Toast.makeText(context, R.string.ConversationItem_open_documet_error, Toast.LENGTH_LONG).show()
        return
    }
    // The cast requires a DatabaseAttachment; any other attachment type throws ClassCastException
    // here.
    val attachmentId = (slide.asAttachment() as DatabaseAttachment).attachmentId
    val attachmentIdRawRowId = attachmentId.rowId
    val attachmentIdRawUniqueID = attachmentId.uniqueId

    // Each reader gets the same data under its own key prefix; the text and document readers also
    // receive the MIME type, the PDF reader does not.
    if(normalizedMime == "application/pdf"){
        val pdfIntent = Intent(context, PdfReaderActivity::class.java)
        pdfIntent.putExtra("pdf_row_id",attachmentIdRawRowId)
        pdfIntent.putExtra("pdf_unique_id",attachmentIdRawUniqueID)
        pdfIntent.putExtra("pdf_uri", publicUri.toString())
        // A missing file name falls back to the localized unknown-file string.
        pdfIntent.putExtra("pdf_name",slide.fileName.or(context.getString(R.string.DocumentView_unknown_file)))
        pdfIntent.putExtra("pdf_size", slide.getFileSize())

        try {
            context.startActivity(pdfIntent)
        } catch (e: Exception) {
            Toast.makeText(context, R.string.ConversationItem_open_documet_error, Toast.LENGTH_LONG).show()
            Log.w("StickyLayoutManager", "Pdf read error")
            return
        }

    }else if (normalizedMime.startsWith("text/")) {

        val txtIntent = Intent(context, TxtReaderActivity::class.java)
        txtIntent.putExtra("txt_row_id",attachmentIdRawRowId)
        txtIntent.putExtra("txt_unique_id",attachmentIdRawUniqueID)
        txtIntent.putExtra("txt_uri", publicUri.toString())
        txtIntent.putExtra("txt_name",slide.fileName.or(context.getString(R.string.DocumentView_unknown_file)))
        txtIntent.putExtra("txt_size", slide.getFileSize())
        txtIntent.putExtra("txt_content_type", normalizedMime)

        try {
            context.startActivity(txtIntent)
        } catch (e: Exception) {
            Toast.makeText(context, R.string.ConversationItem_open_documet_error, Toast.LENGTH_LONG).show()
            Log.w("StickyLayoutManager", "Txt read error")
            return
        }

    }else if(normalizedMime == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ||
        normalizedMime ==  "application/vnd.openxmlformats-officedocument.presentationml.presentation" ||
        normalizedMime ==  "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"){

        val documentIntent = Intent(context, DocumentReaderActivity::class.java)
        documentIntent.putExtra("document_row_id",attachmentIdRawRowId)
        documentIntent.putExtra("document_unique_id",attachmentIdRawUniqueID)
        documentIntent.putExtra("document_name",slide.fileName.or(context.getString(R.string.DocumentView_unknown_file)))
        documentIntent.putExtra("document_uri", publicUri.toString())
        documentIntent.putExtra("document_size", slide.getFileSize())
        documentIntent.putExtra("document_content_type", normalizedMime)

        try {
            context.startActivity(documentIntent)
        } catch (e: Exception) {
            Toast.makeText(context, R.string.ConversationItem_open_documet_error, Toast.LENGTH_LONG).show()
            Log.w("StickyLayoutManager", "Document read error", e)
            return
        }

    } else {
        // A type outside the three handled families only yields the error toast; openDocument
        // sends only types from those families here.
        Toast.makeText(context, R.string.ConversationItem_open_documet_error, Toast.LENGTH_LONG).show()
    }
}




/**
 * Only ActivityNotFoundException is caught, so a device with no app for the type shows the
 * unable-to-open toast, while other exceptions reach the caller.
 */
fun externalReader(context: Context, intent: Intent) {
    try {
        context.startActivity(intent)
    } catch (anfe: ActivityNotFoundException) {
        Log.w("StickyLayoutManager", "No activity existed to view the media.")
        Toast.makeText(context, R.string.ConversationItem_unable_to_open_media, Toast.LENGTH_LONG).show()
    }
}

fun  isInternalDocType(normalizedMime: String?) : Boolean {
    // A null type returns false: each equality test fails and the ?. call on startsWith gives
    // null, which is not true.
    return normalizedMime == "application/pdf" ||
            normalizedMime?.startsWith("text/") == true ||
            normalizedMime ==  "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ||
            normalizedMime ==  "application/vnd.openxmlformats-officedocument.presentationml.presentation" ||
            normalizedMime ==  "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
}

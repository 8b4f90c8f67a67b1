/*
 * Wraps a DatabaseAttachment with a chosen content type and file name in a DocumentSlide, calls
 * openDocument, and checks which activity is started. A PDF, whether typed as one or only named
 * .pdf, opens PdfReaderActivity with the attachment's ids and name as extras. A .zip sent as
 * generic data leaves as ACTION_VIEW typed application/zip. A .docx opens DocumentReaderActivity,
 * which loads a bundled HTML viewer and shows the name and size in its title. One more case runs
 * the PDF reader without the attachment's data and accepts its prompt to hand the file to another
 * app.
 */
package org.velreno.securesms.v2.extensions

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.DocumentReaderActivity
import org.velreno.securesms.PdfReaderActivity
import org.velreno.securesms.attachments.AttachmentId
import org.velreno.securesms.attachments.DatabaseAttachment
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.mms.DocumentSlide
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.Util

@RunWith(RobolectricTestRunner::class)
class SlideOpenDocumentTest {

  /**
   * JUnit creates a new instance for each test method, so every test gets its own activity and its
   * own record of started intents.
   */
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }

  /**
   * AttachmentId(5, 6) supplies the row and unique ids expected in the PDF extras, and the 100 is
   * the size shown in the docx title.
   */
  private fun document(contentType: String, fileName: String) =
    DocumentSlide(activity, DatabaseAttachment(AttachmentId(5, 6), 1, true, false, contentType, AttachmentDatabase.TRANSFER_PROGRESS_DONE, 100,
                                               fileName, null, null, null, null, null, false, 0, 0, false, 0.0, null, null, false, null, null, null))

  @Test
  fun aPdfOpensInTheAppsOwnReader() {
    document("application/pdf", "report.pdf").openDocument(activity)

    val opened = shadowOf(activity).nextStartedActivity
    assertEquals(PdfReaderActivity::class.java.name, opened.component!!.className)
    // The attachment id reaches the reader as two separate long extras.
    assertEquals(5L, opened.getLongExtra("pdf_row_id", -1))
    assertEquals(6L, opened.getLongExtra("pdf_unique_id", -1))
    assertEquals("report.pdf", opened.getStringExtra("pdf_name"))
  }

  @Test
  fun aPdfTheReaderCannotLoadIsHandedToAnotherAppOnRequest() {
    TestAccounts.registerApp(RuntimeEnvironment.getApplication())
    document("application/pdf", "report.pdf").openDocument(activity)
    val opened = shadowOf(activity).nextStartedActivity

    // The attachment's data is not on this device, so the reader offers another app.
    val reader = Robolectric.buildActivity(PdfReaderActivity::class.java, opened).setup().get()
    // Polls until the latest dialog is an AlertDialog that is showing, since the reader decides
    // only after its load attempt fails.
    val prompt = TestAccounts.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
    // The positive button is the choice to open the file in another app.
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    val viewer = TestAccounts.waitFor { shadowOf(reader).nextStartedActivity }
    assertEquals(Intent.ACTION_VIEW, viewer.action)
    // The URI handed on is the one the original intent carried in its pdf_uri extra.
    assertEquals(Uri.parse(opened.getStringExtra("pdf_uri")), viewer.data)
  }

  @Test
  fun aPdfSentAsGenericDataStillOpensInTheAppsOwnReader() {
    // The .pdf file name alone is enough to route generic data to the PDF reader.
    document("application/octet-stream", "report.pdf").openDocument(activity)

    assertEquals(PdfReaderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
  }

  @Test
  fun anArchiveIsHandedToAnotherApp() {
    document("application/octet-stream", "photos.zip").openDocument(activity)

    val opened = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, opened.action)
    // With a generic content type, the MIME type given to the other app follows from the .zip
    // name.
    assertEquals("application/zip", opened.type)
  }

  @Test
  fun aWordDocumentOpensInTheAppsDocumentViewerTitledWithItsNameAndSize() {
    document("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "letter.docx").openDocument(activity)

    val opened = shadowOf(activity).nextStartedActivity
    assertEquals(DocumentReaderActivity::class.java.name, opened.component!!.className)
    val reader = Robolectric.buildActivity(DocumentReaderActivity::class.java, opened).setup().get()
    // The web view's last load is the bundled docx_viewer.html asset.
    assertEquals("file:///android_asset/docx_viewer.html", shadowOf(reader.b.webView).lastLoadedUrl)
    // The title is the file name followed by the formatted size of 100 bytes, in parentheses with
    // spaces inside them.
    assertEquals("letter.docx ( ${Util.getPrettyFileSize(100)} )", reader.b.toolbar.title.toString())
  }
}

/*
 * Shows a PDF attachment inside the app, or offers to open it in an external viewer. onCreate
 * picks the path from the launching intent's extras and builds the toolbar title from the name and
 * size. With an attachment id it opens the stored attachment on a background task and loads it
 * into the PdfRead view. If that load fails, or only a URI was supplied, the user is prompted to
 * hand fileUri to another app. With neither, it shows an error toast and goes back.
 */
package org.velreno.securesms;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;

import org.ApplicationContext;
import org.msb.vatan.R;
import org.velreno.securesms.PdfReader.PdfRead;
import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.WindowUtil;
import org.velreno.securesms.util.concurrent.SimpleTask;

public class PdfReaderActivity extends PassphraseRequiredActivity {
    public PdfRead pdfRead;
    public long rowId;
    public long uniqueId;
    public String pdfName = "";
    public long pdfSize;

    public Uri fileUri;

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_pdf_reader);

        pdfRead = findViewById(R.id.pdfView);

        Intent pdfIntent = getIntent();
        ApplicationContext.setIsPassphraseRequired(false);

        // Both id extras must be present for the in-app path, so the -1 defaults below are never
        // the value actually read.
        if (pdfIntent.hasExtra("pdf_row_id") && pdfIntent.hasExtra("pdf_unique_id")) {
            rowId = getIntent().getLongExtra("pdf_row_id", -1);
            uniqueId = getIntent().getLongExtra("pdf_unique_id", -1);
            pdfName = "";
            if (getIntent().hasExtra("pdf_name")) {
                pdfName = getIntent().getStringExtra("pdf_name");
            }
            // A missing size extra leaves 0, which drops the size suffix from the title.
            pdfSize = getIntent().getLongExtra("pdf_size", 0);
            // Kept for the external viewer, which the prompt offers when the in-app load fails.
            if (pdfIntent.hasExtra("pdf_uri")) fileUri = Uri.parse(getIntent().getStringExtra("pdf_uri"));
            pdfRead();
        } else if (pdfIntent.hasExtra("pdf_uri")) {
            fileUri = Uri.parse(getIntent().getStringExtra("pdf_uri"));
            externalPdfReader();
        } else {
            Log.w("PdfReaderActivity", "Pdf read error");
            Toast.makeText(this, R.string.ConversationItem_open_documet_error, Toast.LENGTH_LONG).show();
            onBackPressed();
        }
        changeStatusBarColor();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // pdfSize 0 gives an empty suffix; any positive size appends the formatted size in
        // parentheses after the name.
        String fileSize = pdfSize > 0 ? " ( " + Util.getPrettyFileSize(pdfSize) + " )" : "";
        toolbar.setTitle(pdfName + fileSize);
        // Casts the toolbar's first child to the title TextView so its text size can be set.
        TextView titleTextView = (TextView) toolbar.getChildAt(0);
        titleTextView.setTextSize(15f);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(view -> finish());

        WindowUtil.setLightNavigationBarFromTheme(this);
    }

    @SuppressLint("StaticFieldLeak")
    public final void pdfRead() {

        // The progress dialog stays up until the background result arrives and is dismissed in the
        // callback.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        SimpleTask.run(() -> {
            try {
                // A false result sends the user to the external-viewer prompt rather than showing
                // an error.
                return ispdfRead(rowId, uniqueId);
            } catch (Exception e) {
                Log.w("PdfReaderActivity", e);
                return false;
            }
        }, result -> {
            progressDialog.dismiss();
            if (!result) {
                externalPdfReader();
            }
        });

    }

    /**
     * Returns true only when the attachment stream opens and load() completes without throwing;
     * any exception is swallowed and reported as false.
     */
    public final boolean ispdfRead(long rowId, long uniqueId) {
        try {
            InputStream inputStream = DatabaseFactory.getAttachmentDatabase(this)
                    .getAttachmentStream(new AttachmentId(rowId, uniqueId), 0);
            pdfRead.fromStream(inputStream).load();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void externalPdfReader() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.RecipientPreferenceActivity_group_dialog_attention));
        alertDialog.setMessage(getString(R.string.PdfReaderActivity_error_opening_pdf));
        // Cancel closes the activity; the positive button launches the viewer but leaves this
        // activity open.
        alertDialog.setNegativeButton(getString(R.string.ExportFragment_cancel), (dialog, which) -> finish());
        alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the receiving app read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/pdf");
            startActivity(intent);
        });

        alertDialog.show();
    }

    //Changes the color of Status bar
    private void changeStatusBarColor() {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Opaque black, alpha 0xFF.
        window.setStatusBarColor(0xFF000000);
    }
}

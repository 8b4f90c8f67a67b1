/*
 * Shows a Word, spreadsheet or presentation attachment inside a WebView by loading a bundled HTML
 * viewer chosen from the content type in the launching intent. The WebView client answers every
 * request with 403 except bundled assets and one fixed local URL, which it serves by streaming the
 * attachment from the content resolver. When the viewer page finishes loading, the activity hands
 * the page a localized error message and then calls the page's render function with that URL.
 * Oversized documents get a dialog and unsupported types a toast, and both close the activity; a
 * progress dialog opened before loading is dismissed once rendering is requested, or on destroy.
 */
package org.velreno.securesms

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

import org.json.JSONObject
import org.msb.vatan.R
import org.velreno.securesms.databinding.ActivityDocumentReaderBinding
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.util.Util
import org.velreno.securesms.util.WindowUtil

/**
 * Setup runs in the two-argument onCreate override of PassphraseRequiredActivity rather than the
 * framework's one-argument onCreate.
 */
class DocumentReaderActivity : PassphraseRequiredActivity() {

    /**
     * Assigned first thing in onCreate, before any early return, so onDestroy can always reach the
     * WebView.
     */
    lateinit var b: ActivityDocumentReaderBinding
    /**
     * Stays null unless a supported type starts loading; every use is a safe call because the
     * early-exit paths never create it.
     */
    var progressDialog: ProgressDialog? = null
    val TAG = "DocumentReaderActivity"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(bundle: Bundle?, ready: Boolean) {
        b = ActivityDocumentReaderBinding.inflate(layoutInflater)
        setContentView(b.root)

        changeStatusBarColor()

        val webView = b.webView
        val ws = webView.settings

        val docType = intent.getStringExtra("document_content_type")
        val docName = intent.getStringExtra("document_name") ?: ""
        // A missing size defaults to 0, which passes the size check and leaves the size out of the
        // toolbar title.
        val docSize = intent.getLongExtra("document_size", 0)
        val docUri = intent.getStringExtra("document_uri")
        Log.d(TAG, "onCreate() docType=$docType, size=$docSize, uri=$docUri")

        // Documents larger than 500 MB are not shown inline.
        val largeLimitMb = 500L
        // 500 * 1024 * 1024 = 524,288,000 bytes, computed in Long.
        val largeLimitBytes = largeLimitMb * 1024 * 1024
        // Strictly greater, so a file of exactly 524,288,000 bytes still loads inline.
        if (docSize > largeLimitBytes) {
            Log.w(TAG, "Document too large for inline viewer (bytes=$docSize), offering external reader")
            val msg = getString(R.string.document_reader_large_file, largeLimitMb.toString())
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.RecipientPreferenceActivity_group_dialog_attention))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    finish()
                }
                .setOnCancelListener { finish() }
                .show()
            // Returning here skips all WebView setup; both the OK button and cancelling the dialog
            // finish the activity.
            return
        }

        // ---- WebView settings ----
        ws.javaScriptEnabled = true
        // The viewer pages run script and may use DOM storage, so both are enabled.
        ws.domStorageEnabled = true
        ws.builtInZoomControls = true
        ws.displayZoomControls = false
        ws.useWideViewPort = true
        ws.setSupportZoom(true)
        ws.loadWithOverviewMode = false
        // Content is always fetched afresh rather than from the WebView cache.
        ws.cacheMode = WebSettings.LOAD_NO_CACHE
        ws.allowFileAccess = false
        // Plain file access stays off while content access stays on.
        ws.allowContentAccess = true
        ws.allowFileAccessFromFileURLs = false
        ws.allowUniversalAccessFromFileURLs = false
        ws.javaScriptCanOpenWindowsAutomatically = false
        webView.setInitialScale(-1)
        webView.isLongClickable = false
        webView.isHapticFeedbackEnabled = false
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = false
        // Network loads stay allowed at this level, but any request that reaches the interceptor
        // below is still answered with 403 unless it matches an allowed URL.
        ws.blockNetworkLoads = false
        ws.blockNetworkImage = true
        webView.webChromeClient = WebChromeClient()

        // Exposes JsLogger to page script as window.Android, so the page can call
        // Android.log(message).
        webView.addJavascriptInterface(JsLogger(), "Android")

        webView.webViewClient = object : WebViewClient() {

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // A null request makes this the string "null", which matches nothing and gets 403.
                val url = request?.url.toString()

                // Serve any local asset from the app for file:///android_asset/
                if (url.startsWith("file:///android_asset/")) {
                    // Let default behaviour serve the asset file
                    return super.shouldInterceptRequest(view, request)
                }

                // An empty 403 reply with no body, used for every refused or failed request.
                fun forbiddenResponse(): WebResourceResponse {
                    return WebResourceResponse(
                        "text/plain",
                        "utf-8",
                        403,
                        "Forbidden",
                        emptyMap(),
                        null
                    )
                }

                // Only our synthetic DOCX document URL is served, streamed from the attachment URI.
                if (url == "https://local-doc/docx") {
                    // Read again from the activity's intent on each request, not from the value
                    // captured in onCreate.
                    val uriStr = intent.getStringExtra("document_uri")
                    if (uriStr == null) {
                        Log.w(TAG, "No document uri for local-doc/docx")
                        return forbiddenResponse()
                    }
                    try {
                        // A provider may throw here instead of returning null; both outcomes end
                        // in 403.
                        val inputStream = contentResolver.openInputStream(Uri.parse(uriStr))
                        if (inputStream == null) {
                            Log.w(TAG, "InputStream null for $uriStr")
                            return forbiddenResponse()
                        }
                        Log.d(TAG, "Streaming document for $uriStr via local-doc/docx")
                        return WebResourceResponse(
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "binary",
                            200,
                            "OK",
                            mapOf(
                                "Access-Control-Allow-Origin" to "*",
                                "Access-Control-Allow-Methods" to "GET, OPTIONS",
                                "Access-Control-Allow-Headers" to "*"
                            ),
                            inputStream
                        )
                    } catch (e: Exception) {
                        // The page sees a failed fetch instead of a crash in the WebView callback.
                        Log.e(TAG, "Error opening document stream", e)
                        return forbiddenResponse()
                    }
                }

                // Block any other request.
                return forbiddenResponse()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                val uriStr = intent.getStringExtra("document_uri")
                val msg = getString(R.string.document_reader_error)

                // With no uri, showExternalReader receives null, so it logs and finishes without
                // showing any dialog.
                if (uriStr == null) {
                    Log.w(TAG, "Document uri missing, falling back to external reader")
                    progressDialog?.dismiss()
                    showExternalReader(null, docType)
                    return
                }

                // send the error message to the page (quoted)
                val quoted = JSONObject.quote(msg)
                view?.evaluateJavascript("window.androidErrorMessage = $quoted;", null)

                Log.d(TAG, "Page finished, requesting renderFromAttachmentUrl(local-doc)")
                // Call the page-exposed function that will fetch the URL and render.
                view?.post {
                    view.evaluateJavascript("window.renderFromAttachmentUrl('https://local-doc/docx');", null)
                    progressDialog?.dismiss()
                }
            }
        }

        // A null or unlisted type falls through to null and takes the unsupported branch.
        val assetURl = when (docType) {
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ->
                "file:///android_asset/docx_viewer.html"

            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" ->
                "file:///android_asset/xlsx_viewer.html"

            "application/vnd.openxmlformats-officedocument.presentationml.presentation" ->
                "file:///android_asset/pptx_viewer.html"

            else -> null
        }

        if (assetURl != null) {
            Log.d(TAG, "Loading viewer url: $assetURl")
            // Stays up until onPageFinished posts the render call, or until onDestroy.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait))
            webView.loadUrl(assetURl)
            val toolbar = b.toolbar
            // The if-expression is the right operand of +, so a zero size gives just the name and
            // a positive size gives "name ( size )".
            toolbar.title = docName +
                    if (docSize > 0) " ( " + Util.getPrettyFileSize(docSize) + " )" else ""
            // Reduce toolbar title size
            (toolbar.getChildAt(0) as? TextView)?.textSize = 15f

            // Tint toolbar nav icon
            val navDrawable: Drawable? =
                AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)
            // A missing drawable falls back to the same icon resource, untinted.
            navDrawable?.let {

                // mutate() makes the tint apply only to this copy, not to the drawable state
                // shared by other users of the resource.
                val wrapped = DrawableCompat.wrap(it).mutate()

                DrawableCompat.setTint(
                    wrapped,
                    ThemeUtil.getThemedColor(this, R.attr.media_overview_toolbar_foreground)
                )

                toolbar.setNavigationIcon(wrapped)

            } ?: toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)


            toolbar.setNavigationOnClickListener { finish() }

            WindowUtil.setLightNavigationBarFromTheme(this)
        } else {
            // No progress dialog is created on this path, so only the toast appears before the
            // activity finishes.
            Toast.makeText(
                this,
                R.string.DocumentReaderActivity_unssuported_media_type,
                Toast.LENGTH_SHORT
            ).show()
            Log.w(TAG, "Unsupported document type: $docType")
            finish()
        }
    }

    /**
     * Every branch ends in finish(): no uri, Cancel, dismissing the dialog, a launched viewer, or
     * no matching app. The default message is evaluated at each call.
     */
    fun showExternalReader(uriStr: String?, docType: String?, message: String? = getString(R.string.document_reader_error_opening_document)) {
        if (uriStr == null) {
            Log.w(TAG, "No uri provided to external reader; finishing activity")
            finish()
            return
        }
        val uri = Uri.parse(uriStr)
        if (uri == null) {
            Log.w(TAG, "No uri provided to external reader; finishing activity")
            finish()
            return
        }

        Log.d(TAG, "Launching external reader for uri=$uri, type=$docType")
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.attention))
            .setMessage(message)
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                finish()
            }
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                try {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, docType ?: "*/*")
                        // Lets the receiving app read the content uri without holding its own
                        // permission for it.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(intent)
                    finish()
                } catch (e: ActivityNotFoundException) {
                    // Another app cannot be found, so the user gets the unsupported-type toast
                    // before the activity closes.
                    Log.e(TAG, "No external app found to handle document", e)
                    Toast.makeText(
                        this,
                        R.string.DocumentReaderActivity_unssuported_media_type,
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }
            }
            .setOnCancelListener { finish() }
            .show()
    }

    fun changeStatusBarColor() {
        // statusBarColor only takes effect while the window draws its own system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.BLACK
    }

    override fun onDestroy() {
        b.webView.apply {
            // Loading a blank page stops the viewer's content and script before history is cleared
            // and the WebView is destroyed; this happens before super.onDestroy.
            loadUrl("about:blank")
            clearHistory()
            removeAllViews()
            destroy()
        }
        progressDialog?.dismiss()
        super.onDestroy()
    }

    inner class JsLogger {
        @JavascriptInterface
        fun log(message: String) {
            Log.e("JS_ERROR", message)
        }
    }

    companion object
}

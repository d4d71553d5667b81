/*
 * Builds a page in code with a centered title above a WebView that fills the rest of the screen
 * and loads the URL carried by the launching intent. Callers build that intent with createIntent,
 * which stores the title and URL under the extra keys that onCreate reads back. An absent extra
 * becomes an empty string.
 */
package com.prilalin.wanhelp.rn_packages.agreementwebview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

private const val AGREEMENT_WEBVIEW_LOG_TAG = "AgreementWebView"

/**
 * These keys are file-private, so createIntent is the only shown code that fills them.
 */
private const val EXTRA_TITLE = "title"
private const val EXTRA_URL = "url"

/**
 * Shows one agreement page: the title on top and a WebView below it loading the https URL that
 * AgreementWebViewModule checked.
 */
class AgreementWebViewActivity : AppCompatActivity() {

  companion object {
    fun createIntent(activity: Context, title: String, url: String): Intent {
      return Intent(activity, AgreementWebViewActivity::class.java)
        .putExtra(EXTRA_TITLE, title)
        .putExtra(EXTRA_URL, url)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
    val url = intent.getStringExtra(EXTRA_URL).orEmpty()
    // This sets the activity's own title as well as the visible TextView.
    setTitle(title)
    val titleView = TextView(this).apply {
      text = title
      gravity = Gravity.CENTER
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
      // The 12dp padding is converted to pixels and truncated. For example, a density of 2.75
      // gives 33 px on every side.
      val padding = (12 * resources.displayMetrics.density).toInt()
      setPadding(padding, padding, padding, padding)
    }
    // Links inside the agreement open in this WebView, not in a browser.
    val webView = WebView(this).apply { webViewClient = WebViewClient() }
    setContentView(LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
      // A height of 0 with weight 1 gives the WebView all the height left after the title takes
      // its wrapped height.
      addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    })
    Log.i(AGREEMENT_WEBVIEW_LOG_TAG, "load $url")
    webView.loadUrl(url)
  }
}

/*
 * Explains, step by step, how to update the app from the version update screen.
 */
package org.velreno.securesms

import android.os.Bundle
import android.widget.TextView
import org.msb.vatan.R

class VersionUpdateHelperActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_version_update_helper)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    findViewById<TextView>(R.id.version_update_helper_text).setText(R.string.VersionUpdateHelperActivity_steps)
  }

  override fun onSupportNavigateUp(): Boolean {
    finish()
    return true
  }
}

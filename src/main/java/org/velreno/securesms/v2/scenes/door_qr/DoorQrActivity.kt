/*
 * Shows the user's door code as a QR code to hold up to the door's reader, with the code and the
 * user's name beneath; DoorQrViewModel fetches a fresh code every 20 seconds.
 */
package org.velreno.securesms.v2.scenes.door_qr

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import org.velreno.securesms.BaseActivity
import org.velreno.securesms.databinding.ActivityDoorQrBinding
import org.velreno.securesms.util.TextSecurePreferences

class DoorQrActivity : BaseActivity() {

  private val viewModel: DoorQrViewModel by viewModels()
  private lateinit var binding: ActivityDoorQrBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityDoorQrBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.tvPersonName.text = TextSecurePreferences.getProfileName(this) ?: TextSecurePreferences.getLocalNumber(this)

    viewModel.qrCode.observe(this) { model ->
      if (model == null) return@observe
      binding.progressQr.visibility = View.GONE
      binding.ivDoorQrcode.setImageBitmap(model.qrBitmap)
      binding.tvDoorQrNumber.text = model.qrCode
    }
    viewModel.error.observe(this) { error ->
      if (error == null) return@observe
      binding.progressQr.visibility = View.GONE
      Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }
  }
}

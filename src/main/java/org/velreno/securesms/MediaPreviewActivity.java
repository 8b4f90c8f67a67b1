/*
 * Shows one picture full screen: the intent's data uri (an avatar from the avatar dialog).
 */
package org.velreno.securesms;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import org.msb.vatan.R;
import org.velreno.securesms.mms.GlideApp;

public class MediaPreviewActivity extends PassphraseRequiredActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    Uri uri = getIntent().getData();
    // Without a data uri there is nothing to show, so the screen closes before any view is set.
    if (uri == null) {
      finish();
      return;
    }

    ImageView image = new ImageView(this);
    image.setBackgroundColor(Color.BLACK);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    image.setContentDescription(getString(R.string.MediaPreviewActivity_image));
    // Tapping anywhere on the picture closes the preview.
    image.setOnClickListener(v -> finish());
    setContentView(image);

    // Glide loads and decodes the uri off the main thread and binds the result to this view.
    // FIT_CENTER then scales it to fit inside the black background.
    GlideApp.with(this).load(uri).into(image);
  }
}

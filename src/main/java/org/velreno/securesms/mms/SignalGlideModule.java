/*
 * The app's Glide module: the place the app's own model loaders are registered.
 */
package org.velreno.securesms.mms;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import org.velreno.securesms.contacts.avatars.ContactPhoto;
import org.velreno.securesms.contacts.avatars.ContactPhotoLoader;

import java.io.InputStream;

/**
 * The annotation lets Glide's annotation processor find this module and generate the app's Glide
 * setup from it.
 */
@GlideModule
public class SignalGlideModule extends AppGlideModule {

  /**
   * False stops Glide from also scanning the manifest for module entries, so only this class
   * configures it.
   */
  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    // append puts each loader after Glide's own for its model, both producing an InputStream for
    // decoding.
    registry.append(DecryptableStreamUriLoader.DecryptableUri.class, InputStream.class, new DecryptableStreamUriLoader.Factory(context));
    registry.append(ContactPhoto.class, InputStream.class, new ContactPhotoLoader.Factory(context));
  }
}

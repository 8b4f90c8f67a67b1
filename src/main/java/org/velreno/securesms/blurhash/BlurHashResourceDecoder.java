/*
 * Decodes a BlurHash string into a small placeholder bitmap for Glide, shrinking the requested
 * size so its longer side is at most 20 pixels before calling BlurHashDecoder.
 */
package org.velreno.securesms.blurhash;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;

public class BlurHashResourceDecoder implements ResourceDecoder<BlurHash, Bitmap> {
    @Override
    public Resource<Bitmap> decode(BlurHash source, int targetWidth, int targetHeight, Options options) throws IOException {
        int width = 0;
        int height = 0;
        // Keep the aspect ratio while capping the longer side at 20 pixels
        if (targetWidth > targetHeight) {
            width = Math.min(targetWidth, 20);
            // For a 400x200 target, width becomes 20 and height (200*20)/400 = 10.
            height = (int) ((float) (targetHeight * width) / targetWidth);
        } else {
            height = Math.min(targetHeight, 20);
            // Square targets also take this branch, giving 20x20 for any side above 20.
            width = (int) ((float) (targetWidth * height) / targetHeight);
        }
        return new SimpleResource<Bitmap>(BlurHashDecoder.decode(source.getHash(), width, height));
    }

    @Override
    public boolean handles(BlurHash source, Options options) throws IOException {
        // Every BlurHash source is accepted, whatever the options.
        return true;
    }

}

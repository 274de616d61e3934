package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Glide target whose fallback and display go to the second ImageView passed to the constructor;
 * the first one only initialises the superclass.
 */
final class ImageViewTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final ImageView imageView;
    final String imageUrl;

    ImageViewTarget(ImageView glideView, ImageView imageView, String imageUrl) {
        super(glideView);
        this.imageUrl = imageUrl;
        this.imageView = imageView;
    }

    /**
     * Called when the load fails; falls back to the resolver's handling of the url.
     */
    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // On a failed load, the fallback is left to ContactNameResolver, keyed by imageUrl.
        ContactNameResolver.setFallbackImage(imageUrl, imageView);
    }

    /**
     * Sets the loaded {@link Bitmap} on the target {@link ImageView}.
     */
    @Override
    protected void setResource(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }
}

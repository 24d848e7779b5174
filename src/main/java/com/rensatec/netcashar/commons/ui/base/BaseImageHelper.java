/*
 * Puts a cached or requested image into an ImageView and shows a placeholder while waiting. A
 * static map shared by all helpers keeps, for each view, the key it last asked for. A late
 * callback for an older key therefore leaves a reused view alone. On a cache hit the view's entry
 * is cleared and the bitmap is set at once; on a miss the key is recorded, and the listener
 * applies the result only if the key still matches.
 */
package com.rensatec.netcashar.commons.ui.base;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.core.ImageListener;

import java.util.Hashtable;

public abstract class BaseImageHelper extends BaseViewHelper {

    /**
     * Every access is inside a synchronized block on this table, so the check-and-remove in each
     * callback happens atomically.
     */
    protected static Hashtable<ImageView, String> pendingImageKeys = new Hashtable<ImageView, String>();

    protected static void loadImage(ImageCache imageCache, final String key, final ImageView imageView, final int placeHolder) {
        if (imageCache != null && !TextUtils.isEmpty(key) && imageView != null) {
            Bitmap b = imageCache.getBitmap(key);
            if (b != null) {
                synchronized (BaseImageHelper.pendingImageKeys) {
                    // Clearing the entry makes any request still running for an earlier key skip
                    // this view.
                    BaseImageHelper.pendingImageKeys.remove(imageView);
                }
                imageView.setImageBitmap(b);
            } else {
                imageView.setImageResource(placeHolder);
                synchronized (BaseImageHelper.pendingImageKeys) {
                    // Overwrites any older pending key for the same view, so only the newest
                    // request may update it.
                    BaseImageHelper.pendingImageKeys.put(imageView, key);
                }
                imageCache.requestImage(key, new ImageListener() {
                    @Override
                    public void onImageLoaded(String imageKey, Bitmap b) {
                        boolean shouldChangeBitmap = false;
                        synchronized (pendingImageKeys) {
                            String currentKey = pendingImageKeys.get(imageView);
                            if (key.equals(currentKey)) {
                                pendingImageKeys.remove(imageView);
                                shouldChangeBitmap = true;
                            }
                        }

                        if (shouldChangeBitmap) {
                            // The bitmap is set outside the lock; the removal above has already
                            // claimed this update.
                            imageView.setImageBitmap(b);
                        }
                    }

                    @Override
                    public void onResourceLoaded(String imageKey, int drawableId) {
                        boolean shouldChangeBitmap = false;
                        synchronized (pendingImageKeys) {
                            String currentKey = pendingImageKeys.get(imageView);
                            if (key.equals(currentKey)) {
                                pendingImageKeys.remove(imageView);
                                shouldChangeBitmap = true;
                            }
                        }

                        if (shouldChangeBitmap) {
                            imageView.setImageResource(drawableId);
                        }
                    }

                    @Override
                    public void onImageFailed(String imageKey) {
                        synchronized (pendingImageKeys) {
                            String currentKey = pendingImageKeys.get(imageView);
                            if (key.equals(currentKey)) {
                                pendingImageKeys.remove(imageView);
                                // A failure resets the placeholder only if this request is still
                                // the view's latest.
                                imageView.setImageResource(placeHolder);
                            }
                        }
                    }
                });
            }
        } else if (imageView != null) {
            // An empty key or a missing cache still shows the placeholder.
            imageView.setImageResource(placeHolder);
        }
    }
}

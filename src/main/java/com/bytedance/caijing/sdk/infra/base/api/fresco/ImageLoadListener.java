/*
 * Both results carry the image id; success may also give an Animatable, and failure gives the
 * Throwable.
 */
package com.bytedance.caijing.sdk.infra.base.api.fresco;

import android.graphics.drawable.Animatable;

/**
 * Told how an image load of {@link FrescoGifService} ended. Java, so that Kotlin implementations
 * may take the id as String or String?.
 */
public interface ImageLoadListener {
    void onFinalImageSet(String id, Animatable animatable);

    void onFailure(String id, Throwable throwable);
}

/*
 * Wraps Glide request chains that load URLs, resources and Uris into ImageViews, with placeholder,
 * error, circle and rounded-corner variants. Most methods first read SettingsPrefs.isNoImage and
 * do nothing when the no-image setting is on. loadActivity, loadNoCache and loadActivityNoCache
 * skip that check. An id of -1 means "use the built-in default drawable or color". Plain loads
 * keep source data in Glide's disk cache, while the transformed and no-cache variants bypass both
 * the memory and disk caches, so each call fetches again.
 */
package com.fentevik.iot_device.utils.image;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentevik.iot_device.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 图片加载类。根据无图模式标记来确定是否加载图片。
 */

public class ImageLoader {
    /**
     * 加载图片。 如果传入的占位图片为-1，则使用默认的图片。
     * @param context       上下文
     * @param url           图片链接
     * @param imageView     图片加载 imageView
     * @param placeholderId 占位图片
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView,
                                           int placeholderId) {
        // With no-image mode on, no request is made and the view is left untouched.
        if (!SettingsPrefs.isNoImage()) {
            // -1 picks home_ad_default as the placeholder. DiskCacheStrategy.SOURCE stores only
            // the original downloaded data, so resized copies are rebuilt from it on later loads.
            if (placeholderId == -1) {
                Glide.with(context).load(url).placeholder(R.mipmap.home_ad_default).crossFade().diskCacheStrategy
                        (DiskCacheStrategy.SOURCE).into(imageView);
            } else {
                Glide.with(context).load(url).placeholder(placeholderId).crossFade().diskCacheStrategy
                        (DiskCacheStrategy.SOURCE).into(imageView);
            }
        }
    }

    public static void loadDefault(Context context, String url, ImageView imageView) {
        // loadWithPlaceholder repeats the no-image check, so this outer check only saves a call.
        if (!SettingsPrefs.isNoImage()) {
            loadWithPlaceholder(context, url, imageView, -1);
        }

    }

    public static void loadBgaPlaceholder(Context context, String url, ImageView imageView, int
            placeholderId) {
        if (!SettingsPrefs.isNoImage()) {
            // Same flow as loadWithPlaceholder, but -1 selects the bga_pp_ic_holder_light
            // placeholder.
            if (placeholderId == -1) {
                Glide.with(context).load(url).placeholder(R.mipmap.bga_pp_ic_holder_light).crossFade().diskCacheStrategy
                        (DiskCacheStrategy.SOURCE).into(imageView);
            } else {
                Glide.with(context).load(url).placeholder(placeholderId).crossFade().diskCacheStrategy
                        (DiskCacheStrategy.SOURCE).into(imageView);
            }
        }
    }

    public static void loadBgaDefault(Context context, String url, ImageView imageView) {
        // Passes -1, so the bga placeholder is used.
        if (!SettingsPrefs.isNoImage()) {
            loadBgaPlaceholder(context, url, imageView, -1);
        }

    }

    public static void loadActivity(Activity activity, String url, ImageView imageView) {
        // Skips the request for a destroyed activity, because Glide refuses to start a load tied
        // to one. Unlike the methods above, this ignores the no-image setting and sets no
        // placeholder.
        if (!activity.isDestroyed()) {
            Glide.with(activity).load(url).crossFade().diskCacheStrategy(DiskCacheStrategy
                    .SOURCE).into(imageView);
    }
    }

    public static void loadNoCache(Context context, String url, ImageView imageView) {
        // Both the memory and disk caches are skipped, so every call downloads the URL again. The
        // no-image setting is not consulted.
        Glide.with(context).load(url).crossFade().skipMemoryCache(true).diskCacheStrategy
                (DiskCacheStrategy.NONE).into(imageView);
    }

    public static void loadActivityNoCache(Activity activity, String url, ImageView imageView) {
        // Combines the destroyed-activity guard of loadActivity with the no-cache settings of
        // loadNoCache.
        if (!activity.isDestroyed()) {
            Glide.with(activity).load(url).crossFade().skipMemoryCache(true).diskCacheStrategy
                    (DiskCacheStrategy.NONE).into(imageView);
        }
    }

    public static void loadCircleCropped(Context context, String url, ImageView image) {
        if (!SettingsPrefs.isNoImage()) {
                // The air_detai_run color fills the view while loading. CropCircleTransformation
                // cuts a circle from the image, and the fade lasts 1000 ms.
                Glide.with(context).load(url).placeholder(
                    R.color.air_detai_run).bitmapTransform(new CropCircleTransformation(context)).crossFade
                    (1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
            }
    }

    public static void loadCircleCroppedPlaceholder(Context context, String url, ImageView image, int
            placeholderId) {
        if (!SettingsPrefs.isNoImage()) {
            // -1 falls back to the same air_detai_run color placeholder that loadCircleCropped
            // uses.
            if (placeholderId == -1) {
                Glide.with(context).load(url).placeholder(
                        R.color.air_detai_run).bitmapTransform(new CropCircleTransformation(context)).crossFade
                        (1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into
                        (image);
            } else {
                // Same circle crop, 1000 ms fade and no caching, with the caller's placeholder
                // drawable.
                Glide.with(context).load(url).placeholder(
                        placeholderId).bitmapTransform(new CropCircleTransformation(context)).crossFade
                        (1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into
                        (image);
            }
        }
    }

    public static void loadCircleCroppedError(Context context, String url, ImageView image, int
            errorId) {
        if (!SettingsPrefs.isNoImage()) {
            // Here the id sets the error drawable, which is shown only when the load fails; no
            // placeholder is given for the loading phase.
            if (errorId == -1) {
                Glide.with(context).load(url).error(
                        R.color.air_detai_run).bitmapTransform(new CropCircleTransformation(context)).crossFade
                        (1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into
                        (image);
            } else {
                Glide.with(context).load(url).error(
                        errorId).bitmapTransform(new CropCircleTransformation(context)).crossFade
                        (1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into
                        (image);
            }
        }
    }

    /**
     * An angle of exactly 360 switches to CropCircleTransformation instead of rounded corners. Any
     * other value is passed through as the corner radius with zero margin. There is no fade, so
     * the image appears at once.
     */
    public static void loadRounded(Context context, String url, ImageView image, int errorId, int
            angle) {
        if (!SettingsPrefs.isNoImage()) {
            // -1 selects the air_detai_run color as the error drawable. The nested angle check
            // then picks the circle or the rounded transformation.
            if (errorId == -1) {
                if (angle == 360) {
                    Glide.with(context).load(url).error(
                            R.color.air_detai_run)
                            .bitmapTransform(new CropCircleTransformation(context))
                            .crossFade(0).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
                } else {
                    Glide.with(context).load(url).error(
                            R.color.air_detai_run)
                            .bitmapTransform(new RoundedCornersTransformation(context, angle, 0))
                            .crossFade(0).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                            into(image);
                }

            } else {
                if (angle == 360) {
                    Glide.with(context).load(url).error(
                            errorId)
                            .bitmapTransform(new CropCircleTransformation(context))
                            .crossFade(0).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(image);
                } else {
                    Glide.with(context).load(url).error(
                            errorId)
                            .bitmapTransform(new RoundedCornersTransformation(context, angle, 0))
                            .crossFade(0).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                            into(image);
                }
            }
        }
    }

    public static void loadResourceRounded(Context context, int resId, ImageView image, int errorId, int
            angle) {
        // Loads a drawable resource id rather than a URL. Unlike loadRounded, 360 gets no circle
        // case, so it becomes a corner radius of 360. The fade here is 1000 ms, not 0.
        if (!SettingsPrefs.isNoImage()) {
            if (errorId == -1) {
                Glide.with(context).load(resId).error(
                        R.color.air_detai_run)
                        .bitmapTransform(new RoundedCornersTransformation(context, angle, 0))
                        .crossFade(1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(image);
            } else {
                Glide.with(context).load(resId).error(
                        errorId)
                        .bitmapTransform(new RoundedCornersTransformation(context, angle, 0))
                        .crossFade(1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(image);
            }
        }
    }

    public static void loadUriRounded(Context context, Uri url, ImageView image, int errorId, int
            angle) {
        // Same chain as loadResourceRounded, but with a Uri source. -1 again selects the
        // air_detai_run error color.
        if (!SettingsPrefs.isNoImage()) {
            if (errorId == -1) {
                Glide.with(context).load(url).error(
                        R.color.air_detai_run)
                        .bitmapTransform(new RoundedCornersTransformation(context, angle, 0))
                        .crossFade(1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(image);
            } else {
                Glide.with(context).load(url).error(
                        errorId)
                        .bitmapTransform(new RoundedCornersTransformation(context, angle, 0))
                        .crossFade(1000).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(image);
            }
        }
    }
}

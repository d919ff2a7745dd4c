// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: loads an image from a
// URL or file path into a view (an ImageView's bitmap, else the view's background), handing the
// loading and caching to Universal-Image-Loader's shared ImageLoader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context ctx) {
        Context app = ctx.getApplicationContext();
        this.context = app != null ? app : ctx;
    }

    /**
     * Of the display config only showOriginal and the maximum size are used, and a failed load
     * leaves the view unchanged; xUtils 2 also shows the config's loading and load-failed
     * drawables.
     */
    @SuppressWarnings("deprecation") // setBackgroundDrawable, kept for old API levels
    public <T extends View> void display(final T container, String uri, BitmapDisplayConfig config) {
        if (uri != null && uri.startsWith("/")) {
            uri = "file://" + uri;
        }
        boolean original = config != null && config.isShowOriginal();
        BitmapSize max = config == null ? null : config.getBitmapMaxSize();
        ImageSize size = original || max == null ? null : new ImageSize(max.getWidth(), max.getHeight());
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true);
        if (original) {
            options.imageScaleType(ImageScaleType.NONE);
        }
        ImageLoader.getInstance().loadImage(uri, size, options.build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                if (container instanceof ImageView) {
                    ((ImageView) container).setImageBitmap(bitmap);
                } else {
                    container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        });
    }

    public void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}

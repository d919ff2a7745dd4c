// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: how BitmapUtils
// decodes one image (largest size, or the original size).
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
    private BitmapSize bitmapMaxSize;
    private boolean showOriginal;

    public BitmapDisplayConfig() {
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }
}

// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: pauses image loading
// while a list scrolls or flings. BitmapUtils hands its work to Universal-Image-Loader's shared
// ImageLoader, so this is UIL's own listener on that loader.
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.assist.PauseOnScrollListener {
    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
        super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
    }
}

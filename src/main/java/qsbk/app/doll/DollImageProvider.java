/*
 * load records which url a view asks for and shows a cached bitmap at once. Otherwise it clears
 * the view and decodes on one of three pool threads. The result is cached and, on the main looper,
 * shown only if the view still asks for that url. mRequests and mCache are used by load and by the
 * runnables posted to the main looper.
 */
package qsbk.app.doll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.LogUtils;

/**
 * Loads http, https and file urls off the UI thread into image views, with a memory cache.
 * A view shows the image of the last url asked for it.
 */
public class DollImageProvider implements AppManager.ImageProvider {

    private static final String TAG = "DollImageProvider";

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a discarded view drop out; the value is the url whose result the view still
     * wants.
     */
    private final Map<ImageView, String> mRequests = new WeakHashMap<>();
    /**
     * Sized in bytes: an eighth of the heap limit, e.g. 32 MB of a 256 MB heap, with each bitmap
     * weighed by getByteCount().
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public void loadImage(ImageView imageView, String url) {
        load(imageView, url, false);
    }

    @Override
    public void loadAvatar(ImageView imageView, String url, boolean round) {
        load(imageView, url, round);
    }

    @Override
    public void clearMemoryCaches() {
        mCache.evictAll();
    }

    private void load(final ImageView imageView, final String url, final boolean round) {
        // An empty url cancels any pending request for the view, so a late result for its old url
        // is not shown.
        if (TextUtils.isEmpty(url)) {
            mRequests.remove(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        mRequests.put(imageView, url);
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            show(imageView, cached, round);
            return;
        }
        // Cleared so a reused view does not show its previous image while this one loads.
        imageView.setImageDrawable(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                // A failed or undecodable download leaves the view empty and caches nothing, so
                // the next load tries again.
                if (bitmap == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached even if the view has moved on, so another view asking for the url
                        // hits the cache.
                        mCache.put(url, bitmap);
                        // Example: a view asked for A and then B; when A finishes, the map holds
                        // B, so A is cached but not shown.
                        if (url.equals(mRequests.get(imageView))) {
                            show(imageView, bitmap, round);
                        }
                    }
                });
            }
        });
    }

    private void show(ImageView imageView, Bitmap bitmap, boolean round) {
        if (round) {
            // The round drawable is made on each show, so the cache only ever holds the plain
            // bitmap.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
            drawable.setCircular(true);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static Bitmap decode(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.e(TAG, "load " + url + " failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

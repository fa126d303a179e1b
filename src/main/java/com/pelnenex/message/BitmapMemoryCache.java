package com.pelnenex.message;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

/**
 * Bitmap {@link LruCache}.
 */
public final class BitmapMemoryCache extends LruCache<String, Bitmap> {

    public BitmapMemoryCache() {
        // A quarter of the maximum heap, e.g. 256 MB gives 64 MB. It is measured in bytes,
        // matching the sizes reported by sizeOf.
        this((int) (Runtime.getRuntime().maxMemory() / 4));
    }

    private BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    // Size of a cached bitmap in bytes.
    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // getByteCount needs API 12 and getAllocationByteCount needs API 19. The latter also
        // counts a reused bitmap's full allocation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return bitmap.getByteCount();
        }
        else {
            return bitmap.getAllocationByteCount();
        }
    }
}

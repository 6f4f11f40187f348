/*
 * Keeps one process-wide bitmap memory cache behind a lazily created instance: getInstance makes
 * the manager on its first call, and init replaces the cache with a new LruCache whose sizeOf
 * weighs each bitmap by its byte count.
 */
package app.net.request.queue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's bitmap cache, started once at launch. Only the memory cache is kept; the name,
 * format and quality are for a disk cache.
 */
public class ImageCacheManager {

	public enum CacheType {
		MEMORY
	}

	private static ImageCacheManager instance;

	private LruCache<String, Bitmap> cache;

	public static ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * Makes a memory cache holding up to cacheSize bytes of bitmaps.
	 */
	public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat,
			int quality, CacheType type) {
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A 100 x 100 ARGB_8888 bitmap counts as 40,000 toward the limit.
				return bitmap.getByteCount();
			}
		};
	}
}

/*
 * Fetches images by URL on a five-thread pool and caches them as soft references in the
 * application's shared imageCache, keyed by URL. One loadDrawable overload also sets the image as
 * a view background, posting that step to the handler so it runs on the thread that built the
 * loader. The other overload only fills the cache.
 */
package com.alrelor.android.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.alrelor.android.iptv.IptvApplication;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	/**
	 * Bound to the looper of the thread that constructs this loader, so that thread must have one.
	 */
	private final Handler handler = new Handler();
	private IptvApplication app;
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	public AsyncImageLoader(IptvApplication app) {
		this.app = app;
	}

	public void loadDrawable(final String imageUrl, final View imgview) {
		// 如果缓存过就不缓存在取，从缓存中取
		if (app.imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = app.imageCache
					.get(imageUrl);
			// A cache entry whose drawable was reclaimed by the garbage collector falls through
			// and is fetched again.
			if (softReference.get() != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						imgview.setBackgroundDrawable((softReference.get()));
					}
				});
				recycleBitmap(imgview);
				return;
			}
		}
		// 缓存中没有或被回收，重新加载并缓存
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Every fetch waits two seconds before opening the URL, even on the first
					// request.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Drawable drawable;
				try {
					InputStream input = new URL(imageUrl).openStream();
					try {
						drawable = Drawable.createFromStream(input, "image.png");
					} finally {
						input.close();
					}
					// Stored before the post, so a later request for the same URL is served from
					// the cache while the reference lives.
					app.imageCache.put(imageUrl,
							new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						@Override
						public void run() {
							imgview.setBackgroundDrawable(drawable);
						}
					});
					// Runs right after posting, so the view's drawing cache may be recycled before
					// the posted background change executes.
					recycleBitmap(imgview);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

			}
		});
	}

	public void loadDrawable(final String imageUrl) {
		// 如果缓存过就不缓存在取，从缓存中取
		if (app.imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = app.imageCache
					.get(imageUrl);
			if (softReference.get() != null) {
				return;
			}
		}
		// 缓存中没有或被回收，重新加载并缓存
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Drawable drawable;
				try {
					InputStream input = new URL(imageUrl).openStream();
					try {
						drawable = Drawable.createFromStream(input, "image.png");
					} finally {
						input.close();
					}
					app.imageCache.put(imageUrl,
							new SoftReference<Drawable>(drawable));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

			}
		});
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	private void recycleBitmap(View view) {
		Bitmap tmp = view.getDrawingCache();
		if (tmp != null) {
			if (!tmp.isRecycled()) {
				tmp.recycle();
			}
		}
	}
}

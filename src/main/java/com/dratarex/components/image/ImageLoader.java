/*
 * Loads images into ImageView widgets through three tiers: an in-memory LruCache, a DiskLruCache
 * of PNG-encoded bitmaps, and the source itself, which is either an http URL downloaded to a local
 * file or a local file path. display() sends memory hits straight to the main handler and
 * otherwise queues a LoadTask. A dedicated looper thread pops tasks newest-first and runs them on
 * a ten-thread pool, and a ten-permit semaphore caps how many load at once. Each finished task
 * caches its bitmap in memory, schedules a disk-cache write, and posts the result to the main
 * handler, which applies it only if the view's tag still equals the url.
 */
package com.dratarex.components.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dratarex.components.imageselelctor.cache.DiskCacheUtils;
import com.dratarex.components.imageselelctor.cache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageLoader {
	/**
	 * Keyed by the url string exactly as passed to display(), and sized in bytes by sizeOf.
	 */
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * addTask fills it and pollTask on the loader thread drains it; both are synchronized on this
	 * instance.
	 */
	private LinkedList<LoadTask> taskQueue;
	private Handler loaderHandler;
	private Thread loaderThread;
	/**
	 * One permit is taken before each task is dispatched and given back inside loadBitmap, so at
	 * most ten loads run at once.
	 */
	private volatile Semaphore taskSemaphore;
	private Context context;
	private Handler mainHandler;
	DiskLruCache diskCache = null;
	/**
	 * Starts with no permits; the loader thread releases one once loaderHandler exists.
	 */
	private volatile Semaphore handlerReady = new Semaphore(0);
	private static ImageLoader instance;
	private static final Executor loadExecutor = Executors.newFixedThreadPool(10);
	private static final Executor diskExecutor = Executors.newFixedThreadPool(10);
	/**
	 * Holds the width from the latest display() call and is used for both width and height. It is
	 * read when a task is dispatched, not when the task was queued.
	 */
	private int requestSize;
	public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

	private ImageLoader(Context context) {
		this.context = context;
		init();
	}

	// Largest power of two that keeps the decoded image at least the requested size
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		double scale = 1;
		if ((float) width / (float) height > (float) reqWidth
				/ (float) reqHeight) {
			// Both operands are ints, so the division truncates. For example, a 4000x3000 image
			// with a 500x500 request has ratio 1.33 > 1, so scale = 3000/500 = 6 and highestOneBit
			// gives 4, decoding to 1000x750.
			scale = height / reqHeight;
		} else {
			scale = width / reqWidth;
		}
		// Images smaller than the request decode at full size with inSampleSize 1.
		if (scale < 1) {
			scale = 1;
		}
		int minscale = (int) Math.floor(scale);
		int inSampleSize = Integer.highestOneBit(minscale);
		if (inSampleSize == 0) {
			inSampleSize = 1;
		}
		return inSampleSize;
	}

	private Bitmap getMemoryBitmap(String url) {
		return memoryCache.get(url);
	}

	private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		File f = new File(path);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels. It
			// consumes the stream, so the file is opened again for the real decode.
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			int inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			BitmapFactory.Options optionsMin = new BitmapFactory.Options();
			optionsMin.inSampleSize = inSampleSize;
			FileInputStream fisMin = new FileInputStream(f);
			Bitmap scaleBitmap = BitmapFactory.decodeStream(fisMin, null,
					optionsMin);
			fisMin.close();
			return scaleBitmap;
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The constructor creates mainHandler on the calling thread's looper, so the first call must
	 * come from the main thread for results to reach views there.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context);
		return instance;
	}

	private synchronized void addTask(LoadTask task) {
		try {
			// Wait until the loader thread has created its handler
			if (loaderHandler == null) {
				handlerReady.acquire();
			}
		} catch (InterruptedException e) {

		}
		// Each queued task gets exactly one message, so each handleMessage call has a task to
		// poll.
		taskQueue.add(task);
		loaderHandler.sendEmptyMessage(0);
	}

	private void copyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		int count;
		try {
			while (true) {
				count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			// Any read or write failure becomes a RuntimeException, which loadBitmap's Throwable
			// catch handles by deleting the partial download.
			throw new RuntimeException(ex);
		} 
	}

	private void putMemoryBitmap(String url, Bitmap bitmap) {
		if (!(TextUtils.isEmpty(url) || bitmap == null))
			memoryCache.put(url, bitmap);
	}

	private boolean compressBitmap(Bitmap bitmap, OutputStream os) {
		if (bitmap != null) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(compressFormat, 100, os);
			return true;
		}

		return false;
	}

	private Bitmap loadFromDiskCache(String url) {
		Bitmap loadedBitmap = null;
		DiskLruCache.Snapshot snapShot;
		if (diskCache == null)
			return null;
		try {
			String key = DiskCacheUtils.hashKeyForDisk(url);
			// The value is read from index 0 under the hashed url. The result stays null when the
			// cache did not open, has no entry, or the read throws.
			snapShot = diskCache.get(key);
			if (snapShot != null) {
				loadedBitmap = BitmapFactory.decodeStream(snapShot
						.getInputStream(0));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return loadedBitmap;
	}

	private void init() {
		initMemoryCache();
		initDiskCache();
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null view here means the task's weak reference was cleared; a null view or
				// null bitmap is ignored.
				ImageHolder holder = (ImageHolder) msg.obj;
				String url = holder.url;
				ImageView iv = holder.imageView;
				Bitmap bitmap = holder.bitmap;
				if (iv != null && bitmap != null) {
					// Only show the bitmap if the view still belongs to this url
					if ((!TextUtils.isEmpty(url))
							&& (url.equals(iv.getTag().toString())))
						iv.setImageBitmap(bitmap);
				}
			}
		};
		// Background looper thread that dispatches queued load tasks
		loaderThread = new Thread() {
			@Override
			public void run() {
				// Looper.prepare must run before the Handler is created so that it binds to this
				// thread.
				Looper.prepare();
				loaderHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							// When ten loads are running, this blocks the looper thread, and later
							// messages wait behind it.
							taskSemaphore.acquire();
						} catch (InterruptedException ex) {

						}

						LoadTask task = pollTask();
						if (task != null)
							task.executeOnExecutor(loadExecutor, new Integer[] {
									requestSize, requestSize });
					}
				};
				handlerReady.release();
				Looper.loop();
			}

		};
		loaderThread.start();
		// These are assigned after the thread starts but before the constructor returns, so they
		// exist before any addTask runs.
		taskQueue = new LinkedList<LoadTask>();
		taskSemaphore = new Semaphore(10);
	}

	private void initDiskCache() {
		try {
			File cacheDir = DiskCacheUtils.getDiskCacheDir(context.getApplicationContext(),
					"images");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// Opens with one value per entry, a 15 MB cap, and the app version as the cache
			// version. If opening throws, diskCache stays null and all disk-cache reads and writes
			// are skipped.
			diskCache = DiskLruCache.open(cacheDir,
					DiskCacheUtils.getAppVersion(context.getApplicationContext()), 1,
					15 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized LoadTask pollTask() {
		// removeLast takes the most recently added task, so newer requests load before older ones.
		return taskQueue.removeLast();
	}

	public void initMemoryCache() {
		if (memoryCache != null) {
			try {
				clearMemoryCache();
			} catch (Throwable e) {
			}
		}

		// For example, a 256 MB heap limit gives a 32 MB cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory());
		int cacheSize = maxMemory / 8;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			protected int bitmapSize(String key, Bitmap bitmap) {
				if (bitmap == null)
					return 0;
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSize(key, bitmap);
			}
		};
	}

	public void display(String url, ImageView iv, int requestWidth,
			int requestHeight) {
		if (TextUtils.isEmpty(url))
			return;
		if (iv == null)
			return;
		requestSize = requestWidth;
		// The main handler compares against this tag, so a later display() for the same view with
		// another url supersedes this one.
		iv.setTag(url);
		Bitmap bitmap = getMemoryBitmap(url);
		if (bitmap == null) {
			addTask(new ImageLoader.LoadTask(url, iv));
		} else {
			ImageHolder holder = new ImageHolder();
			holder.bitmap = bitmap;
			holder.imageView = iv;
			holder.url = url;
			Message msg = Message.obtain();
			msg.obj = holder;
			mainHandler.sendMessage(msg);
		}
	}

	public void clearMemoryCache() {
		if (memoryCache != null)
			memoryCache.evictAll();
	}

	public class LoadTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * A weak reference keeps a queued task from holding a discarded view alive; deliverResult
		 * may then send a null view.
		 */
		private final WeakReference<ImageView> imageRef;
		private final String url;

		protected Bitmap loadBitmap(Integer... params) {
			Bitmap loadedBitmap = null;
			loadedBitmap = loadFromDiskCache(this.url);
			if (loadedBitmap == null) {
				if (DiskCacheUtils.isHttpUrl(url)) {
					// The raw download is a separate file named from the url plus ".jpg". It is
					// distinct from the disk-cache entry, which is keyed by the plain url.
					String fileName = DiskCacheUtils.hashKeyForDisk(this.url + ".jpg");
					File cacheFile = new File(
							DiskCacheUtils.getDiskCacheDir(context.getApplicationContext(),
									"images"), fileName);
					// The download exists without a disk-cache entry, so it is decoded and the
					// entry is recreated.
					if (cacheFile.exists()) {
						Log.e("load-http-loacal", "load-http-loacal");
						loadedBitmap = decodeSampledBitmap(cacheFile.getPath(),
								params[0], params[1]);
						diskExecutor.execute(new DiskWriteThread(url,
								loadedBitmap));
					} else {
						Log.e("load-http-network", "load-http-network");
						HttpURLConnection connection = null;
						try {
							URL imageUrl = new URL(url);
							connection = (HttpURLConnection) imageUrl
									.openConnection();
							connection.setConnectTimeout(30000);
							connection.setReadTimeout(30000);
							connection.setInstanceFollowRedirects(true);
							InputStream is = connection.getInputStream();
							OutputStream os = new FileOutputStream(cacheFile);
							try {
								copyStream(is, os);
							} finally {
								os.close();
								is.close();
							}
							loadedBitmap = decodeSampledBitmap(
									cacheFile.getPath(), params[0], params[1]);
							diskExecutor.execute(new DiskWriteThread(url,
									loadedBitmap));
						} catch (Throwable e) {
							// Removes the partial file so a later request downloads again instead
							// of decoding truncated data.
							cacheFile.delete();
							e.printStackTrace();
						} finally {
							if (connection != null)
								connection.disconnect();
						}
					}
				} else {
					// A url that is not http is treated as a local file path.
					loadedBitmap = decodeSampledBitmap(url, params[0], params[1]);
					diskExecutor.execute(new DiskWriteThread(url, loadedBitmap));
				}
			}
			// Returning the permit lets the loader thread dispatch its next task.
			taskSemaphore.release();
			putMemoryBitmap(url, loadedBitmap);

			// Reads back from memory, so the result is null when the load failed and nothing was
			// cached for this url.
			return getMemoryBitmap(url);
		}

		protected void onCancelledBitmap(Bitmap loadedBitmap) {

		}

		/**
		 * Runs on the UI thread through onPostExecute, then goes through mainHandler so the tag
		 * check applies.
		 */
		protected void deliverResult(Bitmap loadedBitmap) {
			ImageHolder imageHolder = new ImageHolder();
			imageHolder.bitmap = loadedBitmap;
			imageHolder.imageView = imageRef.get();
			imageHolder.url = url;
			Message msg = Message.obtain();
			msg.obj = imageHolder;
			mainHandler.sendMessage(msg);
		}

		public LoadTask(String url, ImageView iv) {
			if (iv == null || url == null)
				throw new IllegalArgumentException("args may not be null");
			this.url = url;
			this.imageRef = new WeakReference<ImageView>(iv);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onCancelled(Bitmap loadedBitmap) {
			onCancelledBitmap(loadedBitmap);
		}

		@Override
		protected void onPostExecute(Bitmap loadedBitmap) {
			deliverResult(loadedBitmap);
		}
	}

	/**
	 * Submitted to diskExecutor as a Runnable, not started as its own thread.
	 */
	class DiskWriteThread extends Thread {
		String url;
		Bitmap bitmap;

		public DiskWriteThread(String url, Bitmap bitmap) {
			super();
			this.url = url;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			String key;
			if (diskCache == null)
				return;
			try {
				key = DiskCacheUtils.hashKeyForDisk(url);
				DiskLruCache.Editor editor;
				// When edit returns null nothing is written, but the cache is still flushed.
				editor = diskCache.edit(key);
				if (editor != null) {
					boolean written = false;
					try {
						OutputStream os = editor.newOutputStream(0);
						boolean compressed;
						try {
							compressed = compressBitmap(bitmap, os);
						} finally {
							os.close();
						}
						written = compressed;
					} finally {
						// Aborts when compressBitmap returned false for a null bitmap or the
						// stream threw, so no half-written entry is committed.
						if (!written)
							editor.abort();
					}
					if (written)
						editor.commit();
				}
				diskCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries one result from display() or a LoadTask to mainHandler in Message.obj.
	 */
	private class ImageHolder {
		Bitmap bitmap;
		ImageView imageView;
		String url;
	}
}

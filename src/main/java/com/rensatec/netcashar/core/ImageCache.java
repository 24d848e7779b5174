package com.rensatec.netcashar.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.Updater;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import androidx.collection.LruCache;

/**
 * Caches images in memory and in the internal storage and loads them
 * asynchronously for the registered listeners
 */
public class ImageCache {

	private Context context;
	private static boolean useBitmapCache = true;
	private final LruCache<String, Bitmap> bitmapCache;
	private final LruCache<String, byte[]> byteCache;
	private final Hashtable<String, Integer> resourceIds;
	private BitmapFactory.Options decodeOptions;
	private final Hashtable<String, List<ImageListener>> pendingListeners;
	private final Hashtable<String, ImageLoadTask> loadingTasks;
	private Updater updater;

	static boolean isUsingBitmapCache() {
		return useBitmapCache;
	}

	public ImageCache(Context context, Updater updater) {
		super();
		this.context = context;
		resourceIds = new Hashtable<String, Integer>();
		this.updater = updater;
		// One eighth of the maximum heap, in kilobytes. With a 256 MB heap this gives 262144 / 8 =
		// 32768. Both overrides of sizeOf below report sizes in the same kilobyte unit.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		byteCache = new LruCache<String, byte[]>(memClass) {
			@Override
			protected int sizeOf(String key, byte[] value) {
				// Integer division in kilobytes, so arrays shorter than 1024 bytes count as 0.
				return value.length / 1024;
			}
		};
		bitmapCache = new LruCache<String, Bitmap>(
				memClass) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				int bitmapSize = 0;
				final int sdkVersion = Build.VERSION.SDK_INT;
				// Picks the most exact size the platform offers: getAllocationByteCount above
				// KITKAT, getByteCount from HONEYCOMB_MR1, otherwise row bytes times height. For a
				// 100x100 ARGB_8888 bitmap that is 400 * 100 = 40000 bytes, reported as 39 after
				// the integer division.
				if (sdkVersion > Build.VERSION_CODES.KITKAT) {
					bitmapSize = value.getAllocationByteCount();
				} else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					bitmapSize = value.getByteCount();
				} else {
					bitmapSize = value.getRowBytes() * value.getHeight();
				}
				return bitmapSize / 1024;
			}
		};
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = false;
		decodeOptions.inJustDecodeBounds = false;
		// Four bytes per pixel, the figure used in the size example of the bitmap cache.
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPurgeable = true;
		pendingListeners = new Hashtable<String, List<ImageListener>>();
		loadingTasks = new Hashtable<String, ImageCache.ImageLoadTask>();
	}

	/**
	 * Decodes a {@link android.graphics.Bitmap} from a byte array and stores it in the cache with the key {@code cacheName}.
	 * @param bmpBytes the bytes of the image to decode
	 * @param cacheName the key for caching the bitmap in memory
	 * @param assetPath the path identifying the image's resource
	 * @param resource the name of the resource
	 * @return the bitmap decoded from {@code bmpBytes} or null if decoding failed
	 */
	private Bitmap decodeAndCache(byte[] bmpBytes, String cacheName, String assetPath, String resource) {
		Bitmap result = null;
		if (bmpBytes != null) {
			// decodeByteArray returns null for data that is not a decodable image; that case falls
			// through to the negative cache below.
			result = BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length, decodeOptions);
			if (result != null) {
				if (useBitmapCache) {
					synchronized (bitmapCache) {
						if (!TextUtils.isEmpty(cacheName)) {
							bitmapCache.put(cacheName, result);
						} else {
							Tools.logWarning("ImageCache", "Unable to store image " + assetPath
									+ " with name " + cacheName + "because its name or content is null");
						}
					}
				} else {
					synchronized (byteCache) {
						byteCache.put(cacheName, bmpBytes);
					}
				}
				// Stores the bitmap in the internal storage as PNG
				saveToStorage(cacheName, result);
			}
		}
		// Marks the resource as unavailable, so that it is not
		// processed again (negative cache)
		if (result == null) {
			// The -1 marker makes doInBackground and getBitmap treat this name as unavailable
			// without retrying any source.
			resourceIds.put(resource, -1);
		}
		return result;
	}

	/**
	 * Downloads an asset from an arbitrary location or gets the byte array from the module's assets
	 * @param path the asset's path
	 * @param resource a normalized representation of the asset used as key
	 * @return the downloaded asset or {@code null} if retrieval failed
	 */
	private byte[] fetchBytes(String path, String resource, Updater updater) {
		byte[] buffer = null;
		if (path != null) {
			InputStream designStream;
			try {
				if (path.startsWith("assets://")) {
					path = path.substring(9);
					String resourceName = path;
					boolean has = (resourceName.indexOf('?') >= 0);
					if (has) {
						resourceName = resourceName.substring(0, resourceName.indexOf('?'));
					}
					designStream = openAsset(resourceName);
					if (designStream != null) {
						try {
							buffer = readStream(designStream);
						} finally {
							designStream.close();
						}
					}
				} else {
					if (updater != null) {
						Tools.logWarning("ImageCache", "Downloading resource: " + path);
						app.response.BaseResponse result =
								updater.downloadResource(path);
						if (result != null) {
							buffer = result.getContent();
						}
					}
				}
			} catch (IOException e) {
				Tools.logError("ImageCache", e);
			}
		}
		return buffer;
	}

	/**
	 * Gets the last component on the path/URI
	 * @param path the path as Unix style or simple name
	 * @return the name
	 */
	private static String getFileName(String path) {
		String bmpName = null;
		if (path != null) {
			// For "a/b/c.png" the name is "c.png". String.split drops trailing empty strings, so
			// "a/b/" gives "b" and "/" gives an empty array, leaving the result null.
			String[] components = path.split("/");
			if (components.length > 0) {
				bmpName = components[components.length - 1];
			}
		}
		return bmpName;
	}

	/**
	 * Opens an asset from the context assets folder
	 * @param resourceName the name of the resource to load
	 * @return an {@link java.io.InputStream} to the resource
	 * @throws java.io.IOException
	 */
	private InputStream openAsset(String resourceName)
			throws IOException {
		InputStream designStream;
		final AssetManager assets = context.getAssets();
		designStream = assets.open(resourceName, AssetManager.ACCESS_BUFFER);
		return designStream;
	}

	/**
	 * Reads bytes from an {@link java.io.InputStream}
	 * @param inputStream the stream to read the bytes from
	 * @return the stream content as byte array
	 * @throws java.io.IOException
	 */
	private static byte[] readStream(InputStream inputStream)
			throws IOException {
		byte[] buffer = null;
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] tempBuffer = new byte[1024];
		int readBytes = -1;
		while ((readBytes = inputStream.read(tempBuffer)) != -1) {
			outputStream.write(tempBuffer, 0, readBytes);
		}
		buffer = outputStream.toByteArray();
		return buffer;
	}

	/**
	 * Loads an image saved in the internal storage and puts it in the memory cache
	 * @param resourceName the name used as key for the bitmap
	 * @return the decoded bitmap or null if it could not be read
	 */
	private Bitmap loadFromStorage(String resourceName) {
		Bitmap result = null;
		Tools.logWarning("ImageCache", "Trying to read " + resourceName + " from internal storage");

		FileInputStream file = null;
		if (resourceName != null && context != null) {
			// openFileInput rejects names containing path separators, so "a/b.png" is stored as
			// "a_b.png". saveToStorage maps names the same way.
			String fileName = resourceName.replace('/', '_');
			try {
				file = context.openFileInput(fileName);
				byte[] rawData = readStream(file);
				if (rawData != null) {
					result = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, decodeOptions);
					if (useBitmapCache) {
						synchronized (bitmapCache) {
							bitmapCache.put(resourceName, result);
						}
					} else {
						synchronized (byteCache) {
							byteCache.put(resourceName, rawData);
						}
					}
				}
			} catch (FileNotFoundException e) {
				Tools.logWarning("ImageCache", "File " + resourceName + " not found in internal storage");
			} catch (Throwable t) {
				// Catches OutOfMemory and other throwables
				Tools.logWarning("ImageCache", "Exception while decoding " + resourceName + "resource");
				Tools.logError("ImageCache", t);
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						Tools.logError("ImageCache", e);
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Starts an {@link android.os.AsyncTask} for loading the next resource
	 * in the pending queue
	 */
	private void startNextTask() {
		String next = null;
		boolean found = false;
		synchronized (pendingListeners) {
			int pendingCount = pendingListeners.size();
			while (pendingCount > 0 && !found) {
				// Hashtable key order is unspecified, so pending resources are not started in
				// request order.
				next = pendingListeners.keys().nextElement();
				// Skips empty names and names that already have a running task, removing their
				// entries so the loop ends.
				if (!TextUtils.isEmpty(next) && !loadingTasks.containsKey(next)) {
					found = true;
				} else {
					pendingListeners.remove(next);
					pendingCount = pendingListeners.size();
				}
			}
		}
		if (found) {
			final ImageLoadTask newTask =
					new ImageLoadTask(updater);
			// Registered before execute so that onPostExecute can find and remove it under the
			// same key.
			loadingTasks.put(next, newTask);
			newTask.execute(next);
		}
	}

	private class ImageLoadTask extends AsyncTask<String, Void, Object[]> {

		private Updater updater;

		public ImageLoadTask(Updater updater) {
			this.updater = updater;
		}

		@Override
		protected Object[] doInBackground(String... resources) {
			// This method will be executed on a different thread.
			// No UI work here.
			Object[] result = null;
			if (resources != null) {
				// Only the first argument is used; execute is always called with a single name.
				String resourceName = resources[0];
				if (resourceName != null) {
					result = new Object[2];
					// Puts the cache name in the first item
					String cacheName = resourceName;
					result[0] = cacheName;

					String rawBmpName = getFileName(resourceName);

					// Takes the resource id from cache
					Integer resId = resourceIds
							.get(rawBmpName);
					// Looks the image up among the app's drawables
					if (resId == null) {
						resId = context
								.getResources()
								.getIdentifier(rawBmpName,
										"drawable",
										context.getPackageName());
						// getIdentifier returns 0 when no drawable matches. It is mapped to null
						// so the memory cache and storage are tried next.
						if (resId == 0) {
							resId = null;
						}
					}
					if (resId != null) {
						// The -1 marker leaves result[1] null, which onPostExecute reports through
						// notifyFailed.
						if (resId == -1) {
							// This is just for caching
							// the fact that the engine
							// couldn't get the actual resource
							result[1] = null;
						} else {
							// We return the resource id
							result[1] = resId;
						}
					} else {
						Bitmap retrievedBmp = null;
						if (isUsingBitmapCache()) {
							retrievedBmp = bitmapCache
									.get(cacheName);
						} else {
							byte[] retrievedRawData = byteCache
									.get(cacheName);
							if (retrievedRawData != null) {
								retrievedBmp = BitmapFactory
										.decodeByteArray(
												retrievedRawData,
												0, retrievedRawData.length,
												decodeOptions);
							}
						}
						if (retrievedBmp != null) {
							// We return the decoded bitmap from cache
							result[1] = retrievedBmp;
						} else {
							// The image is not in the memory cache
							resId = context
									.getResources()
									.getIdentifier(cacheName,
											"drawable",
											context.getPackageName());
							if (resId != 0) {
								result[1] = resId;
								synchronized (resourceIds) {
									resourceIds.put(cacheName,
											resId);
								}
							} else {
								Bitmap downloadedBmp = null;
								// Tries the internal storage first and downloads
								// the image if it isn't stored there
								downloadedBmp = loadFromStorage(resourceName);
								if (downloadedBmp == null) {
									// The image doesn't exist on the storage,
									// then the engine will start downloading it
									final String bmpAssetPath = resourceName;
									final byte[] bmpBytes = fetchBytes(
											bmpAssetPath,
											bmpAssetPath, updater);
									downloadedBmp = decodeAndCache(
											bmpBytes,
											cacheName,
											bmpAssetPath,
											rawBmpName);
								}
								result[1] = downloadedBmp;
							}
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// A null result happens only when no name was given. Then no listener is notified and
			// no next task is started.
			if (result != null && result.length == 2) {
				final Object resourceName = result[0];
				final Object assetNameOrData = result[1];
				if (resourceName instanceof String) {
					final String resourcePath = (String) resourceName;
					if (!TextUtils.isEmpty(resourcePath)) {
						// Removed before notifying and before startNextTask, so a new request for
						// the same name is not treated as already loading.
						loadingTasks.remove(resourcePath);
					}
					if (assetNameOrData instanceof Integer) {
						// Passes the resource id so that the requester will
						// be in charge of displaying the image
						ImageCache.this.notifyResourceLoaded(resourcePath,
								(Integer) assetNameOrData);
					} else if (assetNameOrData instanceof Bitmap) {
						// Passes the loaded bitmap to the listeners
						final Bitmap image = (Bitmap) assetNameOrData;
						ImageCache.this.notifyLoaded(resourcePath, image);
					} else {
						ImageCache.this.notifyFailed(resourcePath);
					}
					// Runs on the main thread after each finished task; this is what drains the
					// pending queue.
					startNextTask();
				}
			}
		}

	}

	/**
	 * Gets the bitmap from the memory cache, the app's drawables or the internal storage if it exists, or null otherwise
	 * 
	 * @param resource the name or path of the image
	 * @return the bitmap or null
	 */
	public Bitmap getBitmap(String resource) {
		Bitmap result = null;
		// Gets the image from the resourceIds
		String resName = getFileName(resource);
		Integer resId = resourceIds.get(resName);
		if (resId != null) {
			// A -1 entry returns null at once, without consulting the caches or storage.
			if (resId != -1) {
				// We found the resource id for the image
				result = BitmapFactory.decodeResource(context
						.getResources(), resId);
			}
		} else {
			// Check in cache
			if (useBitmapCache) {
				result = bitmapCache.get(resource);
			} else {
				byte[] rawBytes = byteCache.get(resource);
				if (rawBytes != null) {
					result = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, decodeOptions);
				}
			}
			if (result == null) {
				// Check as a drawable resource
				resId = context.getResources().getIdentifier(resource, "drawable",
						context.getPackageName());
				if (resId != 0) {
					result = BitmapFactory.decodeResource(context
							.getResources(), resId);
					// Stores the resource id to reuse it easily
					synchronized (resourceIds) {
						resourceIds.put(resource, resId);
					}
				} else {
					result = loadFromStorage(resource);
				}
			}
		}
		return result;
	}

	/**
	 * Notify the observers that the bitmap of resource {@code resName}
	 * finished download successfully
	 * 
	 * @param resName the name used as key for the bitmap
	 * @param bitmap the instance of the image loaded
	 */
	public void notifyLoaded(String resName, Bitmap bitmap) {
		List<ImageListener> listeners = null;
		synchronized (pendingListeners) {
			// Listeners are taken and removed under the lock but called outside it. A listener may
			// therefore call requestImage again without blocking on pendingListeners.
			listeners = pendingListeners.get(resName);
			pendingListeners.remove(resName);
		}
		if (listeners != null) {
			for (ImageListener listener : listeners) {
				listener.onImageLoaded(resName, bitmap);
			}
		}
	}

	/**
	 * Notify the observers that the resource {@code resName} has been mapped to an asset with id {@code resId}
	 * @param resName the name mapped to the resource
	 * @param resId the id of the resource
	 */
	public void notifyResourceLoaded(String resName, int resId) {
		List<ImageListener> listeners = null;
		synchronized (pendingListeners) {
			listeners = pendingListeners.get(resName);
			pendingListeners.remove(resName);
		}
		if (listeners != null) {
			for (ImageListener listener : listeners) {
				listener.onResourceLoaded(resName, resId);
			}
		}
	}

	/**
	 * Notify the observers that the bitmap of resource {@code resName}
	 * finished download with errors
	 * 
	 * @param resName the name used as key for the bitmap
	 */
	public void notifyFailed(String resName) {
		List<ImageListener> listeners = null;
		synchronized (pendingListeners) {
			listeners = pendingListeners.get(resName);
			pendingListeners.remove(resName);
		}
		if (listeners != null) {
			for (ImageListener listener : listeners) {
				listener.onImageFailed(resName);
			}
		}
	}

	/**
	 * Requests that the bitmap for resource {@code resourceName} be loaded or downloaded
	 * 
	 * @param resourceName the name of the asset or the full path to the image
	 * @param observer the instance of ImageListener that will be notified once the image is loaded
	 */
	public void requestImage(String resourceName, ImageListener observer) {
		if (!TextUtils.isEmpty(resourceName) && observer != null) {
			Tools.logWarning("ImageCache", "Requesting image " + resourceName + " by " + observer.toString());
			synchronized (pendingListeners) {
				final int pendingCount = pendingListeners.size();
				List<ImageListener> listeners = pendingListeners
						.get(resourceName);
				if (listeners == null) {
					listeners = new ArrayList<ImageListener>();
					pendingListeners.put(resourceName, listeners);
				}
				// The same observer registered twice for one resource is notified only once.
				if (!listeners.contains(observer)) {
					listeners.add(observer);
				}
				final boolean isLoading = loadingTasks
						.containsKey(resourceName);
				// If this is the first registered image
				if (pendingCount == 0 && !isLoading) {
					final ImageLoadTask newTask =
							new ImageLoadTask(updater);
					loadingTasks.put(resourceName, newTask);
					newTask.execute(resourceName);
				}
			}
		}

	}

	/**
	 * Saves an image to the application's internal storage
	 * @param resourceName the name used as key for the bitmap
	 * @param bitmap the Bitmap to save
	 */
	private void saveToStorage(String resourceName, Bitmap bitmap) {
		if (resourceName != null && bitmap != null && context != null) {
			FileOutputStream outputStream = null;
			String fileName = resourceName.replace('/', '_');
			// Writes it to the file system as PNG
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
			byte[] pngBytes = byteArray.toByteArray();
			try {
				outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				outputStream.write(pngBytes);
			} catch (Exception e) {
				Tools.logError("ImageCache", e);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						Tools.logError("ImageCache", e);
					}
				}
			}
		}
	}

	/**
	 * Clears all pending listeners and loading tasks
	 */
	public void clearAll() {
		synchronized (pendingListeners) {
			pendingListeners.clear();
		}
		synchronized (loadingTasks) {
			final Collection<ImageLoadTask> tasks = loadingTasks.values();
			for (ImageLoadTask task : tasks) {
				// Cancelled tasks do not reach onPostExecute, so no listener is called and
				// startNextTask is not triggered by them.
				task.cancel(true);
			}
			loadingTasks.clear();
		}
	}
}

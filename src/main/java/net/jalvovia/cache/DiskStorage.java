/*
 * Stores byte arrays on disk through a DiskLruCache in a subdirectory of the app's private files
 * directory, one value per entry in slot 0. Every caller key is first turned into a lowercase hex
 * SHA-256 string, so arbitrary URLs become usable cache keys. get, put and remove catch and log
 * every error, leaving callers with null or no effect. If opening fails, cache stays null, and
 * every later call ends in the catch block.
 */
package net.jalvovia.cache;

import android.content.Context;
import android.text.TextUtils;

import app.crypto.HexDigest;
import app.log2.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Editor;
import com.jakewharton.disklrucache.DiskLruCache.Snapshot;

public class DiskStorage
{
	private DiskLruCache cache;
	private Logger logger;
	
	private static final String TAG = "HttpCacheStorage";

	public DiskStorage(Context context, String subdirectory, int maxCacheSize, Logger logger)
	{
		this.logger = logger;
		
		try
		{
			File cacheFile = getCacheFile(context, subdirectory);
			
			if (cacheFile != null)
			{
				// App version 1 and one value per entry; maxCacheSize is the byte limit beyond
				// which DiskLruCache evicts least recently used entries.
				cache = DiskLruCache.open(cacheFile, 1, 1, maxCacheSize);
			}
		}
		catch (IOException e)
		{
			logger.logError(TAG, e);
		}
	}
	
	/**
	 * Returns null when the context, subdirectory or files directory is missing; the constructor
	 * then opens no cache.
	 */
	private File getCacheFile(Context context, String subdirectory)
	{
		File result = null;
		
		if (subdirectory != null && context != null)
		{
			String path = null;
			File dir = context.getFilesDir();
			
			if (dir != null)
				path = dir.getPath();
			
			String tmp = null;
			
			if (path != null)
			{
				StringBuilder sb = new StringBuilder(path);
				sb.append(File.separator);
				sb.append(subdirectory);
				
				tmp = sb.toString();
			}
			
			if (tmp != null)
				result = new File(tmp);			
		}		
		
		return result;
	}
	
	private byte[] readAll(InputStream is) throws IOException
	{
		byte[] result;
		ByteArrayOutputStream bos = null;
		
		try
		{
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			
			while ((read = is.read(buffer)) != -1)
			{
				bos.write(buffer, 0, read);
			}			
	
			result = bos.toByteArray();
		}
		finally
		{
			if (bos != null)
			{
				try
				{
					bos.close();
				}
				catch (Exception e)
				{
					logger.logError(TAG, e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true whenever no exception occurs. Write failures propagate to put, which aborts the
	 * editor so no partial value is published.
	 */
	private boolean writeAll(byte[] data, Editor editor) throws IOException
	{
		BufferedOutputStream bufferedOutputStream = null;
						
		try
		{
			bufferedOutputStream = new BufferedOutputStream(editor.newOutputStream(0), 1024);
			bufferedOutputStream.write(data);
			bufferedOutputStream.flush();
			
		}
		finally
		{
			if (bufferedOutputStream != null)
			{
				try
				{
					bufferedOutputStream.close();
				}
				catch (Exception e)
				{
					logger.logError(TAG, e);
				}
			}
		}
		
		return true;
	}

	/**
	 * The snapshot is closed in finally to release its stream even when reading fails. A miss or
	 * error returns null.
	 */
	public byte[] get(String key)
	{
		byte[] result = null;
		Snapshot snapshot = null;
		
		try
		{
			String hash = hashKey(key);			
			
			snapshot = cache.get(hash);
			
			if (snapshot != null)
			{
				InputStream is = snapshot.getInputStream(0);
				
				if (is != null)
					result = readAll(is);
			}
		}
		catch (Throwable e)
		{
			logger.logError(TAG, e);			
		}
		finally
		{
			if (snapshot != null)
				snapshot.close();
		}
		
		return result;
	}

	/**
	 * A null or empty key yields an empty string. Hashes longer than 32 bytes are cut to 32. The
	 * hex is lowercased so the same key always maps to the same entry. key.getBytes uses the
	 * platform default charset.
	 */
	protected String hashKey(String key)
	{
		byte[] hash = null;
		String result = null;
		
		if (!TextUtils.isEmpty(key))
		{
			hash = HexDigest.sha256(key.getBytes());
			
			if (hash != null && hash.length > 0)
			{
				if (hash.length > 32)
				{
					byte[] tmpHash = new byte[32];
					System.arraycopy(hash, 0, tmpHash, 0, 32);
					
					hash = tmpHash;					
				}
				
				result = HexDigest.toHex(hash);
				
				if (!TextUtils.isEmpty(result))
				{
					result = result.toLowerCase(Locale.getDefault());
				}
			}
		}
		
		return result != null?result:"";
	}

	/**
	 * cache.edit returns null while another edit of the same key is open, and the write is then
	 * skipped silently. On any exception the editor is aborted so the previous value, if any,
	 * stays.
	 */
	public void put(String key, byte[] body)
	{
		Editor editor = null;
		
		try
		{
			String hash = hashKey(key);
						
			editor = cache.edit(hash);
			
			if (editor != null)
			{
				boolean allWritten = writeAll(body, editor);
				
				if (allWritten)
				{
					cache.flush();			
					editor.commit();					
					logger.log(TAG, "Successfully added to cache");
				}						
				else
				{
					editor.abort();
					logger.log(TAG, "Failed adding to cache");
				}
			}
		}
		catch (Throwable e)
		{
			logger.logError(TAG, e);
			
			if (editor != null)
			{
				try
				{
					editor.abort();
				}
				catch (IOException e1)
				{
					logger.logError(TAG, e1);
				}
			}
		}	
	}

	public void remove(String key)
	{
		try
		{
			String hash = hashKey(key);			
			
			cache.remove(hash);
		}
		catch (Throwable e)
		{
			logger.logError(TAG, e);
		}
	}
}

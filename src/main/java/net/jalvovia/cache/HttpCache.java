/*
 * Keeps an encrypted cache of HTTP responses. Only URLs in the cacheable list are stored: each
 * CacheEntry is serialized with toBytes, encrypted with AES and written to DiskStorage under its
 * URL, and the reverse path also drops invalid entries. The AES key is derived lazily from a
 * device identifier. URLs added at runtime through addDynamicUrl are also persisted in
 * SharedPreferences, each value encrypted and Base64 encoded, under a count key plus one indexed
 * key per URL. load rebuilds the cacheable list from its argument and those persisted URLs, so
 * lookups before load see only URLs added since construction.
 */
package net.jalvovia.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import app.log2.Logger;

import java.lang.reflect.Method;
import java.security.spec.KeySpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class HttpCache
{
	/**
	 * Fixed salt for key derivation. Changing it changes the key, after which stored entries and
	 * preferences no longer decrypt and read back as null.
	 */
	private final static byte[] salt;
	
	private Vector<String> cacheableUrls;
	private Vector<String> dynamicUrls;
	private Context context;
	/**
	 * Null until the first encrypt or decrypt call derives it; then shared by both directions.
	 */
	private byte[] key;
	private DiskStorage storage;
	private Logger logger;	
	
	private static final String TAG = "HttpCache";
	
	static
	{
		salt = "52134o12342134521n8c4124un12412354321c4n1".getBytes();
	}
	
	/**
	 * Duplicates are skipped in both lists, but saveDynamicUrls still runs each time and rewrites
	 * the count and every indexed entry.
	 */
	public void addDynamicUrl(String url)
	{
		if (url != null && !dynamicUrls.contains(url))
			dynamicUrls.add(url);
		
		if (url != null && !cacheableUrls.contains(url))
			cacheableUrls.add(url);

		saveDynamicUrls();
	}

	private void addCacheableUrls(String[] urls)
	{
		if (urls != null)
		{
			int size = urls.length;
			
			if (size > 0)
			{
				for (int a = 0; a < size; a++)
				{
					String _url = urls[a];
					
					if (_url != null && !cacheableUrls.contains(_url))
						cacheableUrls.add(_url);
				}
			}
		}
	}
	
	public HttpCache(Context context, Logger logger)
	{
		this.key = null;
		this.context = context;
		this.logger = logger;		
		this.cacheableUrls = new Vector<String>();
		this.dynamicUrls = new Vector<String>();
		
		// 4096 * 1024 = 4,194,304 bytes (4 MiB) of disk, in a subdirectory named after TAG.
		this.storage = new DiskStorage(context, TAG, 4096 * 1024, logger);
	}
	
	private byte[] decrypt(byte[] message) throws Exception
	{
		if (key == null)
		 	key = deriveKey();

		// The transformation names no mode or padding, so provider defaults apply; encrypt must
		// use the same string for data to round-trip.
		final SecretKeySpec key = new SecretKeySpec(this.key, "AES");

		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		
		return cipher.doFinal(message);	
	}
	
	public String decryptString(Context context, byte[] rt) throws Exception
	{
		byte[] data = decrypt(rt);
		// Trimming matches encryptString, so leading or trailing whitespace in a stored value is
		// not preserved.
		String result = new String(data, "UTF-8").trim();

		return result;
	}
	
	/**
	 * Tries the telephony device ID, then the android_id secure setting, then the serial-number
	 * system property (default "unknown"), and finally a fixed constant. The chosen string goes
	 * through PBE key derivation. A different identifier yields a different key, so data written
	 * under the old one then fails to decrypt and is treated as absent.
	 */
	private byte[] deriveKey() throws Exception
	{
		String deviceId = null;

		try
		{
			deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		catch (Throwable e) 
		{ deviceId = null; }

		if (deviceId == null)
		{
			try 
			{
			    deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
			}
			catch (Throwable e) 
			{ deviceId = null; }
		}
		
		if (deviceId == null)
		{
			// No device ID: fall back to the serial number system property.
			try 
			{
				final Class clazz = Class.forName("android.os.SystemProperties");
				final Method method = clazz.getMethod("get", String.class, String.class);
				final Object result = method.invoke(clazz, "ro.serialno", "unknown");

				deviceId = (String) result; 
			}
			catch (Throwable e) 
			{ deviceId = null; }
		}
		
		if (deviceId == null)
		{
			// No luck here, use a fixed constant
			deviceId = "41242473453596237604537450235762345293468";
		}
		
		final SecretKeyFactory f = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");      
		// 10 iterations and a 128-bit key length, giving a 16-byte value used as the AES key.
		final KeySpec ks = new PBEKeySpec(deviceId.toCharArray(), HttpCache.salt, 10, 128);            
		final SecretKey key = f.generateSecret(ks);
		
		return key.getEncoded();		
	}

	public String getEtag(String url)
	{
	    CacheEntry entry = getEntry(url);
	    String result = (entry != null)?entry.getEtag():null; 
	    
	    return result;
	}
	
	/**
	 * Returns null for a non-cacheable URL, a miss, a decryption or parse failure, or an entry
	 * that is not valid.
	 */
	public synchronized CacheEntry getEntry(String url)
	{
		CacheEntry result = null;
		
		if (isCacheable(url))
		{
			try
			{
				byte[] storedValue = readEntry(url);
				
				if (storedValue != null)
				{
					CacheEntry tmp = CacheEntry.fromBytes(storedValue);
					
					if (tmp != null && tmp.isValid())
					{
						result = tmp;
					}
				}
			}
			catch (Throwable e)
			{
				logger.logError(TAG, e);
			}
		}
		
		return result;
	}
	
	/**
	 * Exact string match only; a URL differing in any character is not cacheable.
	 */
	public boolean isCacheable(String url)
	{
		boolean result = (url != null)?cacheableUrls.contains(url):false;
				
		return result;
	}
	
	/**
	 * Synchronized like getEntry and putEntry, so the list is not rebuilt during a lookup or
	 * store.
	 */
	public synchronized void load(String[] cacheableUrls)
	{
		loadContents(cacheableUrls);
	}

	/**
	 * Returns null when the key is absent or decryption fails.
	 */
	public String readPref(Context context, SharedPreferences sp, String key)
	{
		String result = null; 
		String value = sp.getString(key, null);
		
		if (value != null)
		{
			byte[] tmp = Base64.decode(value, Base64.DEFAULT);
			
			if (tmp != null)
			{
				try
				{
					result = decryptString(context, tmp);
				}
				catch (Throwable e)
				{
					logger.logError(TAG, e);
				}
			}
		}
		
		return result;
	}

	private byte[] readEntry(String url)
	{
		byte[] result = null;
		
		try
		{
			byte[] encryptedData = storage.get(url);
			
			if (encryptedData != null)
			{
				result = decrypt(encryptedData);
			}
		}
		catch (Throwable e)
		{
			logger.logError(TAG, e);
		}
		
		return result;
	}
	
	private void loadContents(String[] cacheableUrls)
	{
		logger.log(TAG, "Loading contents from persistence...");

		loadDynamicUrls();
		
		// Clearing first makes the list exactly the given URLs followed by the persisted dynamic
		// ones, with duplicates dropped.
		this.cacheableUrls.clear();
		this.addCacheableUrls(cacheableUrls);

		// At this point, this.cacheableUrls has the initial URLs
		String[] tmp = new String[dynamicUrls.size()];
		dynamicUrls.copyInto(tmp);
		
		// Add the persisted dynamic URLs as well
		this.addCacheableUrls(tmp);
	}
	
	/**
	 * Reads the count key, then the keys DynamicURLs-0 up to one below the count. A count of "2"
	 * reads the indexes 0 and 1. Missing or undecryptable entries are skipped. A non-numeric count
	 * is logged and leaves the list empty.
	 */
	private void loadDynamicUrls()
	{
		String LABEL = "HttpCache-v1-";		
		String DYNAMIC_ENTRIES = LABEL + "DynamicURLs-";
		String DYNAMIC_ENTRIES_SIZE = DYNAMIC_ENTRIES + "SIZE";
		
		SharedPreferences sp = context.getSharedPreferences("com.movilok.blocks.xhclient.io.storage", 0);
		
		dynamicUrls.clear();
		
		StringBuilder tmpBuffer = new StringBuilder();
		tmpBuffer.append(DYNAMIC_ENTRIES_SIZE);
		
		String dynamicUrlsSize = this.readPref(context, sp, DYNAMIC_ENTRIES_SIZE);		
		
		if (dynamicUrlsSize != null)
		{
			try
			{
				int urlCount = Integer.parseInt(dynamicUrlsSize);
				if (urlCount > 0)
				{
					for (int a = 0; a < urlCount; a++)
					{
						tmpBuffer.setLength(0);
						tmpBuffer.append(DYNAMIC_ENTRIES);
						tmpBuffer.append(a);
						
						String _url = this.readPref(context, sp, tmpBuffer.toString());
						
						if (_url != null)
						{
						    logger.log(TAG, "Loading dynamic URL reference: " + _url);
						    
							if (!dynamicUrls.contains(_url))
								dynamicUrls.add(_url);
						}
					}
				}
			}
			catch (NumberFormatException e)
			{
				logger.logError(TAG, e);
			}
		}		
	}

	private void removeEntry(String url)
	{
		try
		{
			storage.remove(url);
		}
		catch (Throwable e)
		{
			logger.logError(TAG, e);
		}
	}
	
	
	/**
	 * A null body becomes an empty array so that encryption still produces stored data.
	 */
	private void storeEntry(String url, byte[] body)
	{
		try
		{
			if (body == null)
			 	body = new byte[0];
				
			byte[] encryptedData = encrypt(body);
			
			storage.put(url, encryptedData);
		}
		catch (Throwable e)
		{
			logger.logError(TAG, e);
		}
	}
	
	/**
	 * The count is written first, then each URL under its index. Entries at indexes at or above
	 * the new count remain in preferences, but loadDynamicUrls never reads past the count.
	 */
	private void saveDynamicUrls()
	{
		String LABEL = "HttpCache-v1-";		
		String DYNAMIC_ENTRIES = LABEL + "DynamicURLs-";
		String DYNAMIC_ENTRIES_SIZE = DYNAMIC_ENTRIES + "SIZE";
		
		SharedPreferences sp = context.getSharedPreferences("com.movilok.blocks.xhclient.io.storage", 0);
		
		int size = dynamicUrls.size();
		StringBuilder tmpBuffer = new StringBuilder();
		tmpBuffer.append(DYNAMIC_ENTRIES_SIZE);
		
		this.writePref(context, sp, tmpBuffer.toString(), String.valueOf(size));
		
		if (size > 0)
		{
			for (int a = 0; a < size; a++)
			{
				String _url = dynamicUrls.elementAt(a);
				
				if (_url != null)
				{
				    logger.log(TAG, "Storing dynamic URL reference: " + _url);
				    
					tmpBuffer.setLength(0);
					tmpBuffer.append(DYNAMIC_ENTRIES);
					tmpBuffer.append(a);
					
					this.writePref(context, sp, tmpBuffer.toString(), _url);					
				}
			}
		}
	}
	
	/**
	 * A null entry removes the stored value. An invalid entry is only logged, so any previously
	 * stored value for the URL stays.
	 */
	public synchronized void putEntry(String url, CacheEntry entry)
	{
		if (isCacheable(url))
		{
			if (entry != null)
			{
				if (entry.isValid())
				{
					logger.log(TAG, "Storing entity: " + url + " [" + entry.getEtag() + ", " + entry.getContentType() + "]");

					storeEntry(url, entry.toBytes());
				}
				else
				{
					logger.log(TAG, "Entity is not valid so it will NOT be stored: " + url + " [" + entry.getEtag() + ", " + entry.getContentType() + "]");
				}
			}
			else
			{
				logger.log(TAG, "Removing entity: " + url);
				
				removeEntry(url);
			}
		}
	}
	
	private byte[] encrypt(byte[] message) throws Exception
	{
		if (key == null)
		 	key = deriveKey();

		final SecretKeySpec key = new SecretKeySpec(this.key, "AES");

		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		return cipher.doFinal(message);
	}
	
	public byte[] encryptString(Context context, String rt) throws Exception
	{
		byte[] result;
		String trimmed = rt.trim();
		byte[] data = trimmed.getBytes("UTF-8");
		
		result = encrypt(data);
		
		return result;
	}
	
	/**
	 * A null value is stored as an empty string. Returns the commit result, or false if encryption
	 * or encoding throws.
	 */
	public boolean writePref(Context context, SharedPreferences sp, String key, String value)
	{
		boolean result = false;
		
		try
		{
			byte[] encrypted = encryptString(context, value != null?value:"");
			String encoded = Base64.encodeToString(encrypted, Base64.DEFAULT);
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, encoded);
			result = editor.commit();
		}
		catch (Throwable e)
		{
			logger.logError(TAG, e);
		}
		
		return result;
	}
}

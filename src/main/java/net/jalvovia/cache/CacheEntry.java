/*
 * Holds one cached HTTP response (ETag, content type, body bytes and an optional digest algorithm
 * name) and decides once, at construction, whether it is valid. With a digest algorithm set, the
 * entry is valid only when the ETag matches the quoted hex digest of the body. Without one, any
 * non-null ETag and body are enough. toBytes and fromBytes convert to and from a flat
 * DataOutputStream layout: three string fields, each an int then the string in modified UTF-8 when
 * that int is positive, followed by the body length and raw bytes. Both return null instead of
 * throwing.
 */
package net.jalvovia.cache;

import app.crypto.HexDigest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class CacheEntry
{
	private String contentType;
	private String etag;
	/**
	 * Computed only in the constructor; no method changes the other fields afterwards, so the flag
	 * stays consistent with them.
	 */
	private boolean valid;
	private byte[] body;
	private String digestAlgorithm;

	public CacheEntry(String etag, String digestAlgorithm, String contentType, InputStream body)
	{
		// The stream is read to its end and closed by readStream. A failed read leaves the body
		// null, so the entry is built but is not valid.
		this(etag, digestAlgorithm, contentType, readStream(body));
	}
	
	private CacheEntry(String etag, String digestAlgorithm, String contentType, byte[] body)
	{
		this.etag = etag;
		this.digestAlgorithm = digestAlgorithm;
		this.contentType = contentType;
		this.body = body; 
		this.valid = checkValid();
	}
	
	private boolean checkValid()
	{
		boolean result = false;
		
		// A missing ETag or body makes the entry invalid whatever the digest setting.
		if (etag != null && body != null)
		{
			if (digestAlgorithm != null)
			{
				String calculatedETag = null;
				byte[] dig = digest(body, digestAlgorithm);
				
				String hexDig = null;
				
				if (dig != null)
				{
					hexDig = HexDigest.toHex(dig);
				}
				
				// The ETag form is the hex digest, trimmed and lowercased, between double quotes.
				// If the hex is AB12, the calculated value is "ab12" in quotes, and the comparison
				// ignores case, so a stored ETag of "AB12" in quotes also matches. A failed digest
				// leaves only the two quotes.
				StringBuilder hDig = new StringBuilder();
				hDig.append("\"");
				
				if (hexDig != null)
				{
					hDig.append(hexDig.trim().toLowerCase(Locale.getDefault()));
				}
				hDig.append("\"");
				
				calculatedETag = hDig.toString();
				
				if (etag != null && calculatedETag != null && etag.equalsIgnoreCase(calculatedETag))
				{
					result = true;
				}
			}
			else
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null for null or empty input and for any read error. Validity is recomputed by the
	 * private constructor from the stored fields. Each leading int only marks whether a string is
	 * present, because readUTF carries its own length.
	 */
	public static CacheEntry fromBytes(byte[] rt)
	{
		CacheEntry result = null;
		DataInputStream dis = null;
		
		if (rt != null)
		{
			try
			{
				ByteArrayInputStream bis = new ByteArrayInputStream(rt);
				dis = new DataInputStream(bis);
				
				if (dis.available() > 0)
				{
					String etag = null;
					String digestAlgorithm = null;
					String contentType = null;
					
					int tmpSize = dis.readInt();
					if (tmpSize > 0)
						etag = dis.readUTF();
					
					tmpSize = dis.readInt();
					if (tmpSize > 0)
						digestAlgorithm = dis.readUTF();
					
					tmpSize = dis.readInt();
					if (tmpSize > 0)
						contentType = dis.readUTF();
				
					byte[] body = null;
	
					tmpSize = dis.readInt();
					// A stored length of zero gives an empty array, not null. toBytes writes zero
					// for a null body, so a null body comes back as an empty one and still passes
					// the body check in checkValid.
					if (tmpSize >= 0)
					{
						body = new byte[tmpSize];
						dis.read(body);
					}
					
					result = new CacheEntry(etag, digestAlgorithm, contentType, body);
				}
			}
			catch (Throwable e)
			{
				
			}
			finally
			{
				if (dis != null)
				{
					try
					{
						dis.close();
					}
					catch (Throwable e)
					{
						
					}
				}
			}
		}
		
		return result;
	}
	
	public InputStream getBodyStream()
	{
		InputStream result = new ByteArrayInputStream(body);
		
		return result;
	}
	
	public String getContentType()
	{
		return contentType;
	}
	
	public String getEtag()
	{
		return etag;
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	/**
	 * Returns null for an unknown algorithm or any error, which checkValid treats as a mismatch.
	 */
	private static byte[] digest(byte[] b, String digestAlgorithm)
	{
		byte[] result = null;
		
		if (b != null && digestAlgorithm != null)
		{		
			try
			{
				MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
				md.update(b, 0, b.length);
				result = md.digest();
			}
			catch(Throwable e)
			{
				// Validation will fail anyway
				result = null;
			}
		}
		
		return result;
	}

	/**
	 * Copies in 1024-byte chunks and always closes the input. Returns null when the input is null
	 * or any read fails.
	 */
	private static byte[] readStream(InputStream inputStream)
	{
		ByteArrayOutputStream outputStream = null;
		byte[] result = null;
		
		try
		{
			if (inputStream != null)
			{
				outputStream = new ByteArrayOutputStream();
			
				byte[] buffer = new byte[1024];
				int read = -1;
				
				while ((read = inputStream.read(buffer)) >= 0)
				{
					outputStream.write(buffer, 0, read);
				}
				
				try
				{
					outputStream.close();
				}
				catch (Exception e)
				{
					
				}
				
				result = outputStream.toByteArray();				
			}
		}
		catch (Throwable e)
		{
			
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();								
				}
				catch (Throwable e)
				{
					
				} 
			}
		}
		
		return result;
	}
	
	/**
	 * The string lengths written here only serve as presence markers for fromBytes. Any error
	 * returns null.
	 */
	public byte[] toBytes()
	{
		byte[] result = null;
		DataOutputStream dos = null;
		
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			
			int size = etag != null?etag.length():0;
			dos.writeInt(size);
			
			if (size > 0)
				dos.writeUTF(etag);
			
			size = digestAlgorithm != null?digestAlgorithm.length():0;
			dos.writeInt(size);
			
			if (size > 0)
				dos.writeUTF(digestAlgorithm);
			
			size = contentType != null?contentType.length():0;
			dos.writeInt(size);
			
			if (size > 0)
				dos.writeUTF(contentType);
			
			size = body != null?body.length:0;
			dos.writeInt(size);
			
			if (size > 0)
				dos.write(body);
			
			result = bos.toByteArray();
		}
		catch (Throwable e)
		{
			
		}
		finally
		{
			if (dos != null)
			{
				try
				{
					dos.close();
				}
				catch (Throwable e)
				{
					
				}
			}
		}

		return result;
	}
}

/*
 * Describes a file attached to a message and, once loaded, its raw bytes, and derives a storage
 * file name from its fields. The first constructor leaves the bytes unset for a later
 * setBinaryData call; the second carries the bytes but a null attachment id.
 */
package com.rensatec.netcashar.model;

import app.crypto.HexDigest;

public class Attachment {
	private Integer attachmentId;
	private String mimeType;
	private String description;
	private String extension;
	private Integer messageId; // relacion con mensaje
	private String filename;
	private byte [] binaryData;
	
	public Attachment(Integer attachmentId, String mimeType,
			String description, String extension, Integer messageId,
			String filename) {
		super();
		this.attachmentId = attachmentId;
		this.mimeType = mimeType;
		this.description = description;
		this.extension = extension;
		this.messageId = messageId;
		this.filename = filename;
	}
	
	public Attachment(
			String mimeType,
			String description, 
			String extension, 
			Integer messageId,
			String filename,
			byte [] binaryData) {
		
		super();
		
		this.attachmentId = null;
		this.mimeType = mimeType;
		this.description = description;
		this.extension = extension;
		this.messageId = messageId;
		this.filename = filename;
		this.binaryData = binaryData;
	}
	
	public Integer getAttachmentId() {
		return attachmentId;
	}
	
	public byte[] getBinaryData() {
		return binaryData;
	}

	public String getDescription() {
		return description;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public String getFilename() {
		return filename;
	}
		
	public Integer getMessageId() {
		return messageId;
	}
		
	public String getMimeType() {
		return mimeType;
	}
	
	/**
	 * Uses filename when present, otherwise attachmentId followed by messageId, so 12 and 3 give
	 * 123; a null Integer appends the text null.
	 */
	public String getStorageFilename() {
		StringBuilder storedName = new StringBuilder();
		if (filename == null) {
			storedName.append(attachmentId);
			storedName.append(messageId);
		} else {
			storedName.append(filename);
		}
		// The string's bytes in the platform default charset are passed to HexDigest.toHex, then a
		// dot and the extension are appended.
		return new StringBuilder(HexDigest.toHex(storedName.toString().getBytes())).append(".").append(extension).toString(); //$NON-NLS-1$
	}
	public void setBinaryData(byte[] binaryData) {
		this.binaryData = binaryData;
	}

	
}

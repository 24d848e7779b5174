package com.rensatec.netcashar.core;

import android.graphics.Bitmap;

/**
 * Observer interface implemented by objects that act as listeners
 * for image loading
 */
public interface ImageListener {

	/**
	 * Notifies the interested objects that the image was loaded successfully
	 * 
	 * @param resource the path that was assigned to this image
	 * @param resourceImage the image loaded or downloaded
	 */
	public void onImageLoaded(String resource, Bitmap resourceImage);

	/**
	 * Notifies the interested objects that a resource was matched with an application asset
	 * @param resource the name of the resource (downloaded or from a local cache)
	 * @param resourceId the id of the resource matched with the name above
	 */
	public void onResourceLoaded(String resource, int resourceId);

	/**
	 * Notifies the interested objects that the image could not be downloaded or loaded correctly
	 * 
	 * @param resource the path that was assigned to this image
	 */
	public void onImageFailed(String resource);

}

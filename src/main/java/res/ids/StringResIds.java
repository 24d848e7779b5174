/*
 * Exposes the camera error message string id from the generated R class.
 */
package res.ids;

import com.rensatec.netcashar.R;

/**
 * String resource identifiers.
 */
public final class StringResIds
{
    public static final int ERROR_MESSAGE = R.string.camera_error_message;
    
}

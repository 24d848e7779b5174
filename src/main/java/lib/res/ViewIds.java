package lib.res;

import com.rensatec.netcashar.R;

/**
 * Panels and texts of the camera capture layout.
 */
public final class ViewIds {

    public static final int infoPanel = R.id.infoPanel;

    public static final int hintPanel = R.id.hintPanel;

    public static final int messageText = R.id.messageText;

    public static final int hintText = R.id.hintText;
}

/*
 * Republishes view ids of the camera capture layout as constants read from the app's generated
 * R.id class; several constant names differ from the resource they take.
 */
package res.ids;

import com.rensatec.netcashar.R;

/**
 * View identifiers of the camera capture layout.
 */
public final class IdResIds
{
    /**
     * Takes the id of the title text view; no separate bar id is used.
     */
    public static final int ACTION_BAR = R.id.titleText;

    public static final int SCAN_BUTTON = R.id.scanButton;

    public static final int MESSAGE_TEXT = R.id.messageText;

    public static final int HINT_TEXT = R.id.hintText;

    /**
     * Holds the same id as the info panel.
     */
    public static final int PROCESSING_LAYOUT = R.id.infoPanel;

    public static final int PROCESSING_TEXT = R.id.processingText;

    public static final int OVERLAY = R.id.cameraOverlay;

    public static final int PREVIEW_CONTAINER = R.id.previewContainer;

    public static final int FLASH_TOGGLE = R.id.flashToggle;

    public static final int BACK_BUTTON = R.id.backButton;
    
}

package app.ui;

import com.rensatec.netcashar.R;

/**
 * Views of the camera capture layout that the overlay places around its frame; they are children
 * of a RelativeLayout.
 */
public final class ViewIds {

    public static final int topBar = R.id.topBar;

    public static final int titleText = R.id.titleText;

    public static final int messageText = R.id.messageText;

    public static final int hintText = R.id.hintText;

    public static final int bottomLeftView = R.id.bottomLeftView;

    public static final int bottomRightView = R.id.bottomRightView;
}

package ui.snackbar;

/**
 * Animation resource ids used by the snackbar queue.
 */
public final class SnackbarAnimRes {
    /**
     * Animate out from the top
     */
    public static final int ANIM_TOP_OUT = 2130771978;

    /**
     * Animate in from the top
     */
    public static final int ANIM_TOP_IN = 2130771979;

    /**
     * Animate in from the bottom
     */
    public static final int ANIM_BOTTOM_IN = 2130771985;

    /**
     * Animate out from the bottom
     */
    public static final int ANIM_BOTTOM_OUT = 2130771986;
}

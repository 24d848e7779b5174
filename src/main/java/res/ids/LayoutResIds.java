package res.ids;

/**
 * Layout resource identifiers.
 */
public final class LayoutResIds
{
    /**
     * Hard-coded id; it does not track changes to the generated R class.
     */
    public static final int LAYOUT_ID = 2131493019;
    
}

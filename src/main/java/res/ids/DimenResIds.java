/*
 * Holds three fixed dimension resource ids for small, medium and large sizes.
 */
package res.ids;

/**
 * Dimension resource identifiers.
 */
public final class DimenResIds
{
    public static final int SIZE_SMALL = 2131165391;
    
    public static final int SIZE_MEDIUM = 2131165392;
    
    public static final int SIZE_LARGE = 2131165393;
    
}

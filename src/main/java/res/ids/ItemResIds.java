/*
 * Exposes the generated R.id.fabbutton view id as ITEM_ID.
 */
package res.ids;

import com.rensatec.netcashar.R;

/**
 * Item resource identifiers.
 */
public final class ItemResIds
{
    public static final int ITEM_ID = R.id.fabbutton;
    
}

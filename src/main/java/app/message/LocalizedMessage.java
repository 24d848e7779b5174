/*
 * Holds a message's title, body and action; title and body are run through resolveLocalized when
 * the object is built, and action is kept as given.
 */
package app.message;

import android.content.Context;
import android.content.res.Resources;

import app.log.LogUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedMessage {
    private Context context;
    private String title;
    private String action;
    private String body;

    public LocalizedMessage(Context context, String body, String title, String action, String sound, String badge) {
        this.context = context;
        this.body = resolveLocalized(body);
        this.title = resolveLocalized(title);
        this.action = action;
        new Date(System.currentTimeMillis());
    }

    /**
     * When value is a JSON object whose loc_key names a string resource in the app's package,
     * returns that resource, formatted with loc_args when present. E.g.
     * {"loc_key":"greeting","loc_args":["world"]} with greeting "Hello %1$s" yields "Hello world".
     * Otherwise value is returned unchanged.
     */
    private String resolveLocalized(String value) {
        String message = value;
        if (this.context != null) {
            try {
                JSONObject json = new JSONObject(message);
                String locKey = json.getString("loc_key");
                Resources resources = this.context.getResources();
                int id = resources.getIdentifier(locKey, "string", this.context.getPackageName());
                // getIdentifier returns 0 when no such string exists, and the original value is
                // kept.
                if (id != 0) {
                    if (json.has("loc_args")) {
                        JSONArray args = json.getJSONArray("loc_args");
                        int argsSize = args.length();
                        String[] params = new String[argsSize];
                        for (int i = 0; i < argsSize; i++) {
                            params[i] = args.getString(i);
                        }
                        message = this.context.getString(id, (Object[]) params);
                    } else {
                        message = this.context.getString(id);
                    }
                }
            } catch (JSONException e) {
            } catch (Throwable error) {
                // Other failures, such as a missing loc_key string in valid JSON, are logged and
                // the original value is kept.
                LogUtils.logError("ProviderMessage", error);
            }
        }
        return message;
    }

    public String getTitle() {
        return this.title;
    }

    public String getBody() {
        return this.body;
    }

    public String getAction() {
        return this.action;
    }
}

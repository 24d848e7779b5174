/*
 * Static endpoint table read by McbManager.buildUrl, which takes the schemes, hosts, paths and
 * tracePaths entries at environmentIndex, so every array needs an entry for each index used.
 */
package app.mcb;

public class McbConfig {
    public static String[] schemes = new String[]{"https://", "https://"};
    public static String[] hosts = new String[]{"api.provider.example", "sandbox.provider.example"};

    public static String[] paths = new String[]{"/mat/mcb", "/mat/mcb"};

    /**
     * The inner index is the trace slot; McbManager uses slot 0 for details and slot 2 for
     * actions.
     */
    public static String[][] tracePaths = new String[][]{
            {"/trace.xml", "/trace.xml", "/trace.xml",},
            {"/trace.xml", "/trace.xml", "/trace.xml",},};

    public static int environmentIndex = 0;


    // Override this setting with
    // McbManager.setDebugEnabled(boolean)
    public static boolean debugEnabled = false;

}

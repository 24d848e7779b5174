// Stand-in for the Android host's start of the app (what a phone does when its launcher icon is
// tapped), run under Robolectric: it starts the stand-in bank server, points the app's URL tables
// at it, launches the manifest's launcher activity (the host calls NetCashApplication first),
// starts each activity the app asks for and hands results back, idles the main looper until the
// app settles, prints the activity on screen with its visible texts and writes a PNG screenshot.
// Run: see README (-Dstart.versionAction=2 shows the mandatory update; -Dstart.png=FILE;
// -Dstart.steps=FILE plays a user's steps, one a line: "type <view id> <text>", "click <view id>",
// "tap <visible text>", "search <text field id>" (the keyboard's search key), "item <list, spinner or
// suggesting field id> <position>", "grant <permission>" (allowed at its prompt), "back", "shot <png>"; # starts a comment;
// what reaches the phone: "sms" (the server's last SMS), "push <json>" (a tapped notification's
// extras), "wait <ms>" (time passing)).
package bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.modules.startup.PushMessageActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR", shadows = PhoneGeocoder.class) // a phone set to the app's language, its geocoder
public class Start {
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        server = new BankServer();
        server.setVersionAction(Integer.getInteger("start.versionAction", 0));
        pointAt(server.start());
        locateAt(-34.6037, -58.3816); // the phone is in Buenos Aires
        addBackCamera();
        try {
            Activity activity = launch();
            String steps = System.getProperty("start.steps");
            for (String line : steps == null || steps.isEmpty() ? List.<String>of() : Files.readAllLines(Paths.get(steps))) {
                String[] step = line.trim().split(" ", 3);
                if (!step[0].isEmpty() && !step[0].startsWith("#")) {
                    System.out.println("> " + line.trim());
                    activity = step(activity, step);
                }
            }
            show(activity, System.getProperty("start.png", "target/start.png"));
        } finally {
            server.stop();
        }
    }

    private static BankServer server;

    /** Prints the screen on top with its visible texts and writes its screenshot. */
    private static void show(Activity activity, String png) throws Exception {
        System.out.println("On screen: " + activity.getClass().getName());
        View shown = shownView(activity);
        for (String text : texts(shown, new ArrayList<>())) {
            System.out.println("  " + text);
        }
        screenshot(shown, png);
        System.out.println("Screenshot: " + png);
    }

    /** Plays one step of a user on the screen on top, then follows the app until it settles. */
    private static Activity step(Activity activity, String[] step) throws Exception {
        String argument = step.length > 1 ? step[1] : "";
        int id = activity.getResources().getIdentifier(argument, "id", activity.getPackageName());
        switch (step[0]) {
            case "type":
                type(activity, id, step.length > 2 ? step[2] : "");
                break;
            case "click":
                return click(activity, id);
            case "search": // the keyboard's search key on a text field
                ((TextView) shownView(activity).findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "tap":
                return tap(activity, argument + (step.length > 2 ? " " + step[2] : ""));
            case "item":
                return item(activity, id, Integer.parseInt(step[2]));
            case "grant": // the user allows what the permission prompt asks
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(argument);
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "shot":
                show(activity, argument);
                break;
            case "sms":
                String sent = server.outbox.get(server.outbox.size() - 1);
                deliverSms(AppConfig.clientId, sent.substring(sent.indexOf(": ") + 2));
                break;
            case "push":
                push(argument + (step.length > 2 ? " " + step[2] : ""));
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(argument)));
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step[0]);
        }
        return follow();
    }

    /** The screen on top once it shows the view (the app may still be waiting for the server). */
    public static Activity showing(Activity activity, int id) throws Exception {
        for (int i = 0; i < 20 && shownView(activity).findViewById(id) == null; i++) {
            activity = follow();
        }
        return activity;
    }

    /** Types a text into a view of the screen on top (its dialog if one shows). */
    public static void type(Activity activity, int id, String text) throws Exception {
        ((TextView) shownView(showing(activity, id)).findViewById(id)).setText(text);
    }

    /** Clicks a view of the screen on top (its dialog if one shows) and follows the app. */
    public static Activity click(Activity activity, int id) throws Exception {
        shownView(showing(activity, id)).findViewById(id).performClick();
        return follow();
    }

    /** Taps the view showing the text once the screen shows it (or its clickable parent); follows the app. */
    public static Activity tap(Activity activity, String text) throws Exception {
        for (int i = 0; i < 20 && withText(shownView(activity), text) == null; i++) {
            activity = follow();
        }
        View view = withText(shownView(activity), text);
        if (view == null) {
            throw new AssertionError(text + " is not on " + screen(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return follow();
    }

    /** Picks a position of a list or spinner of the screen on top and follows the app. */
    public static Activity item(Activity activity, int id, int position) throws Exception {
        View list = shownView(showing(activity, id)).findViewById(id);
        if (list instanceof AutoCompleteTextView) { // a suggestion of its drop-down
            list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        if (list instanceof Spinner) {
            ((Spinner) list).setSelection(position);
        } else if (list instanceof RecyclerView) {
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> items = (AdapterView<?>) list;
            items.performItemClick(items.getChildAt(position - items.getFirstVisiblePosition()),
                    position, items.getItemIdAtPosition(position));
        }
        return follow();
    }

    /** The visible texts of the screen on top (its dialog if one shows). */
    public static List<String> shown(Activity activity) {
        return texts(shownView(activity), new ArrayList<>());
    }

    /** The visible texts of the screen on top, one a line. */
    public static String screen(Activity activity) {
        return String.join("\n", shown(activity));
    }

    /** Delivers an SMS as the phone does: the SMS_RECEIVED broadcast with its PDU (UCS-2). */
    public static void deliverSms(String from, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        String digits = from + (from.length() % 2 == 1 ? "F" : "");
        pdu.write(0); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81); // unknown numbering plan
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x51, 0x21, 0x43, 0x65, 0x00}); // time stamp
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BROADCAST_SMS");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** A back camera the app may use (the capture stand-in takes its pictures: see README). */
    public static void addBackCamera() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
    }

    /** The phone's position, as its location service reports it to an app allowed to ask. */
    public static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    /** A tapped push notification: the host starts the push activity with the notification's extras. */
    public static void push(String notifications) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class);
        intent.putExtra(NetCashApplication.EXTRA_NOTIFICATIONS, notifications);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
    }

    /** The first visible view under a view that shows the given text. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Points the app's URL tables (the base URL and the absolute entries the start reaches) at the server. */
    public static void pointAt(String base) {
        int mode = AppConfig.sessionMode;
        NetcashConfig.baseUrls[0][mode] = base;
        NetcashConfig.servicePaths[0][mode][59] = base + BankServer.VERSION_PATH;
        NetcashConfig.servicePaths[0][mode][140] = base + BankServer.MAINTENANCE_PATH + "?ts={ts}";
        NetcashConfig.poiUrls[0][NetcashConfig.currentServer][0] = base + PoiEndpoints.PATH;
    }

    /** The screens the host keeps, bottom first, with their controllers and request codes. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<Activity, Integer> requests = new HashMap<>();

    /** Launches the manifest's launcher activity, then follows the app until it settles. */
    public static Activity launch() throws Exception {
        stack.clear();
        requests.clear();
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
        return follow();
    }

    /**
     * Starts each activity the app asks for and hands finished screens' results back, until the
     * app settles; returns the screen on top. Intents for other apps (the store) are not opened.
     */
    public static Activity follow() throws Exception {
        while (true) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null) {
                    int request = -1;
                    if (!stack.isEmpty()) {
                        ShadowActivity.IntentForResult forResult =
                                shadowOf(top()).getNextStartedActivityForResult();
                        if (forResult != null && forResult.intent.filterEquals(next)) {
                            request = forResult.requestCode;
                        }
                    }
                    open(next, request);
                }
                continue;
            }
            boolean closed = false;
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                Activity activity = controller.get();
                if (activity.isFinishing()) {
                    stack.remove(i);
                    closed = true;
                    if (i == stack.size()) {
                        controller.pause().stop().destroy();
                        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                        below.restart();
                        Integer request = requests.remove(activity);
                        if (request != null && request >= 0) {
                            shadowOf(below.get()).callOnActivityResult(request,
                                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                        }
                        below.resume();
                    } else {
                        controller.destroy();
                    }
                }
            }
            if (!closed) {
                return top();
            }
        }
    }

    private static Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private static void open(Intent intent, int request) throws Exception {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        requests.put(controller.get(), request);
    }

    /** Packages of the app's own code: a thread in it (running, or waiting on the server) is busy. */
    private static final java.util.regex.Pattern APP_CODE = java.util.regex.Pattern.compile(
            "(app|com\\.rensatec|com\\.zenbetra|com\\.ds|device|event|lib|net|res|ui|unnamed|xml)\\..*");

    /**
     * Idles the main looper while the app's requests are answered (background threads), until the
     * app settles: a few polls in a row find the main looper with nothing due, no request in the
     * server and none just answered, and no other thread in the app's code; 3.5 s at most.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 3500;
        for (int quiet = 0; quiet < 4 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && BankServer.idleFor(100) && !appRunning()
                    ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread other than this one is in the app's code (a request waiting on the server counts). */
    private static boolean appRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (APP_CODE.matcher(frame.getClassName()).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The dialog on top if one shows, else the activity's window. */
    public static View shownView(Activity activity) {
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing()) {
            return latest.getWindow().getDecorView();
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing()) {
                        return dialog.getWindow().getDecorView();
                    }
                }
            }
        }
        return activity.getWindow().getDecorView();
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    public static void screenshot(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

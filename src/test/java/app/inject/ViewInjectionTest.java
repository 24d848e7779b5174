/*
 * Checks view injection and state keeping together. bind builds a layout holding one TextView with
 * the LABEL id and lets ViewInjector fill a Screen from it. StateManager then saves one Screen and
 * restores it onto a second, freshly bound one.
 */
package app.inject;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.inject.runtime.StateManager;
import app.inject.runtime.ViewInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Fields annotated with BindView get their views; SaveState fields keep text and visibility. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewInjectionTest {
    /**
     * The label view is given this id, and BindView names it, so injection finds the view by it.
     */
    private static final int LABEL = 0x0badf00d;

    static class Screen {
        @BindView(LABEL) @SaveState TextView label;
        /**
         * This field has no annotation, so injection leaves it null.
         */
        TextView plain;
    }

    private static Screen bind() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        TextView label = new TextView(context);
        label.setId(LABEL);
        root.addView(label);
        Screen screen = new Screen();
        ViewInjector.injectWithView(screen, root, null);
        return screen;
    }

    @Test
    public void bindsAnnotatedViewAndRestoresItsState() {
        Screen first = bind();
        assertNotNull(first.label);
        assertNull(first.plain);
        first.label.setText("hola");
        first.label.setVisibility(View.GONE);

        // second holds new views, so the asserts show that text and visibility were copied across,
        // not that the same view object was shared.
        StateManager state = new StateManager(null);
        state.save(first);
        Screen second = bind();
        state.restore(second);
        assertEquals("hola", second.label.getText().toString());
        assertEquals(View.GONE, second.label.getVisibility());
    }
}

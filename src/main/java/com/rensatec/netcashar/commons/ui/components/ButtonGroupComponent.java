package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

import java.util.List;

/**
 * Auxiliary component used to deploy custom Btn03Component inside a container, deciding the required
 * types to achieve a completely rounded group (it includes rules to not allowing having rounded borders
 * in middle of a list)
 */
public class ButtonGroupComponent extends BaseViewHelper {

    /**
     * Data for one button in a group. Ids that are zero or negative are stored as -1.
     */
    public static class ButtonItem {
        // the button id
        private int id;

        // the text for the title of the button
        private String title;

        // the text for the subtitle of the button
        private String subtitle;

        // the resource for the icon for the button
        private int icon;

        // the click listener for the button
        private View.OnClickListener listener;

        // the button style
        private int style;

        /**
         * Constructor for the button to be added to a button group component
         *
         * @param id       the button id
         * @param listener the click listener
         * @param title    the text for the title of the button
         * @param icon     the resource for the icon for the button
         */
        public ButtonItem(int id, View.OnClickListener listener, String title, int icon) {
            this(id, listener, title, icon, null);
        }

        /**
         * Constructor for the button to be added to a button group component
         *
         * @param id       the button id
         * @param listener the click listener
         * @param title    the text for the title of the button
         * @param icon     the resource for the icon for the button
         * @param subtitle the text for the subtitle of the button
         */
        public ButtonItem(int id,
                          View.OnClickListener listener,
                          String title,
                          int icon,
                          String subtitle) {
            // Style 1 is used when the subtitle is null or empty, otherwise style 3. Only style 1
            // calls applyHeight.
            this(id, listener, title, icon, subtitle, TextUtils.isEmpty(subtitle) ? 1 : 3);
        }

        public ButtonItem(int id,
                          View.OnClickListener listener,
                          String title,
                          int icon,
                          String subtitle,
                          int style) {
            this.id = (id > 0) ? id : -1;
            this.listener = listener;
            this.title = title;
            this.icon = icon;
            this.subtitle = subtitle;
            this.style = style;
        }

        public int getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public int getStyle() {
            return style;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Empties the container, then adds each non-empty list as its own group, in order. Only the
     * first group that actually adds a button gets the first layouts; later groups get the
     * not_first ones. A null container does nothing.
     */
    public static void addButtons(ViewGroup container, List<ButtonItem>... args) {
        if (container != null) {
            container.removeAllViews();

            if (args != null) {
                boolean first = true;

                for (List<ButtonItem> buttons : args) {
                    if (buttons != null && buttons.size() > 0) { // build button group

                        boolean added = addButtonGroup(container, buttons, first);

                        // The flag stays true while groups add nothing, so an empty group does not
                        // use up the first styling.
                        if (first && !added) { // do not rise the first flag until we got something added
                            first = true;
                        } else {
                            first = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the context is non-null and the list holds at least one non-null item.
     */
    private static boolean addButtonGroup(ViewGroup container,
                                          List<ButtonItem> buttons,
                                          boolean first) {
        Context context = container.getContext();
        int added = 0;

        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // determine the layout to use each time
            Btn03Component btn03Component;
            int position = 0;

            // update the available buttons
            int buttonsLength = 0;
            for (ButtonItem button : buttons) {
                buttonsLength += (button != null) ? 1 : 0;
            }

            // develop the deploy process
            for (ButtonItem button : buttons) {
                if (button != null) {
                    btn03Component = null;

                    // Example: three items in a later group become top_not_first, middle and
                    // bottom. A single item becomes component_button, or
                    // component_button_not_first. Bottom and middle have no first variant.
                    if (buttonsLength == 1) { // full definition for buttons without 2nd depth
                        if (first) {
                            btn03Component = (Btn03Component) inflater.inflate(R.layout.component_button,
                                    container,
                                    false);
                        } else {
                            btn03Component = (Btn03Component) inflater.inflate(R.layout.component_button_not_first,
                                    container,
                                    false);
                        }
                    } else if (position == 0) { // first element
                        if (first) {
                            btn03Component = (Btn03Component) inflater.inflate(R.layout.component_button_top,
                                    container,
                                    false);
                        } else {
                            btn03Component = (Btn03Component) inflater.inflate(R.layout.component_button_top_not_first,
                                    container,
                                    false);
                        }
                    } else if (position == (buttonsLength - 1)) { // last element
                        btn03Component = (Btn03Component) inflater.inflate(R.layout.component_button_bottom,
                                container,
                                false);
                    } else { // any element between first and last
                        btn03Component = (Btn03Component) inflater.inflate(R.layout.component_button_middle,
                                container,
                                false);
                    }


                    // set our data into this component
                    if (btn03Component != null) {
                        String subtitle = button.getSubtitle();

                        btn03Component.setId(button.getId());
                        btn03Component.setTitle(button.getTitle());
                        btn03Component.setSubtitle(subtitle);
                        btn03Component.setIcon(button.getIcon());

                        // style 1 (no subtitle) applies its own height
                        if (button.getStyle() == 1) {
                            btn03Component.applyHeight();
                        }

                        View.OnClickListener listener = button.getListener();
                        // With a null listener the component keeps whatever click handling it
                        // already has.
                        if (listener != null) {
                            btn03Component.setOnClickListener(listener);
                        }

                        // add the button to the group
                        container.addView(btn03Component);

                        // count the added button
                        position++;
                    }

                }
            }

            added = buttonsLength;
        }

        return (added > 0);
    }

}

/*
 * Shows a dialog with a title and a plain-text body. newInstance packs both strings into the
 * fragment arguments, and onCreate reads them back into fields. onCreateView then inflates the
 * disclaimer text layout through the base class, puts the body into its text view and sets the
 * title.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.CustomizableDialogFragment;

public class PlainTextDialogFragment extends CustomizableDialogFragment {

    private TextView contentTextView;

    private String content;
    private String title;

    /**
     * Arguments are used rather than constructor parameters so that Android restores the strings
     * along with the fragment; null values are stored as they are.
     */
    public static PlainTextDialogFragment newInstance(String title, String content) {
        PlainTextDialogFragment fragment = new PlainTextDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
            title = args.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutRes = R.layout.dialogfragment_text_plain_disclaimer;
        final int buttonsLayoutRes = 0;
        // onCreate must already have run, because content and title are read from the fields it
        // fills.
        View view = super.createViewWithTitle(inflater, container, savedInstanceState, layoutRes, buttonsLayoutRes);
        contentTextView = (TextView) view.findViewById(R.id.disclaimerContentTextView);
        contentTextView.setText(content);
        setTitleText(title);
        return view;
    }
}

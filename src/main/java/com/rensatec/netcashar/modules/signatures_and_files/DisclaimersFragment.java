/*
 * Shows a dialog whose list has one button per disclaimer, and tapping a button opens that
 * disclaimer through DisclaimerHelper. The disclaimers are read once, in onCreateView, from the
 * child process named "SignFilesProcess" of the SignaturesAndFilesProcess that findProcess
 * locates. If either process is missing, the list stays null, the adapter reports zero rows, and
 * the dialog shows only its title. Each row keeps its Disclaimer in the button's tag, and the
 * click listener reads that tag when the button is tapped.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.CustomizableDialogFragment;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.modules.signatures_and_files.disclaimer.DisclaimerHelper;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesProcess2;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.util.List;

public class DisclaimersFragment extends CustomizableDialogFragment implements View.OnClickListener {

    private ListView disclaimerList;
    /**
     * Set once by onCreateView and read by RowAdapter; it is null when no sign-files process was
     * found.
     */
    private List<Disclaimer> disclaimers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View containerView = super.createViewWithTitle(inflater, container, savedInstanceState, R.layout.dialogfragment_single_listview,0);
        setTitleText(R.string.disclaimers_title);

        if(containerView != null) {
            disclaimerList = containerView.findViewById(R.id.listView);

            // Loaded before the adapter is attached, so getCount sees the final list from the
            // first layout on.
            disclaimers = loadDisclaimers();

            RowAdapter adapter = new RowAdapter();
            disclaimerList.setAdapter(adapter);
        }

        return containerView;
    }

    private void openDisclaimer(Disclaimer disclaimer){
        DisclaimerHelper.showDisclaimer(getActivity(), getParentFragmentManager(), disclaimer);
    }

    private List<Disclaimer> loadDisclaimers(){
        List<Disclaimer> result = null;

        BaseProcess signaturesAndFiles = super.findProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
        if((signaturesAndFiles != null) && (signaturesAndFiles instanceof SignaturesAndFilesProcess)){
            // The child is cast straight to SignFilesProcess2, so a child of any other type under
            // that name throws ClassCastException here.
            SignFilesProcess2 signFilesProcess = (SignFilesProcess2) ((SignaturesAndFilesProcess)signaturesAndFiles).getChildProcess("SignFilesProcess");

            if(signFilesProcess != null){
                result = signFilesProcess.getDisclaimers();
            }
        }

        return result;
    }

    public static DisclaimersFragment newInstance(){
        return new DisclaimersFragment();
    }

    class RowAdapter extends BaseAdapter {

        public int getCount() {
            // A null list counts as empty, which keeps getView from ever indexing into it.
            return (disclaimers != null) ? disclaimers.size() : 0;
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Button view;
            // A recycled Button already has the click listener added when it was inflated, so only
            // its text and tag need rebinding below.
            if(convertView instanceof Button) {
                view = (Button) convertView;
            }
            else {
                LayoutInflater inflater = (LayoutInflater) getActivity() .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.item_disclaimer, null);
                view = (Button) inflater.inflate(R.layout.item_disclaimer, null);

                final Button clickedButton = view;
                clickedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag is read at click time instead of capturing the position, so a
                        // recycled button opens whichever disclaimer it currently shows.
                        Object clickedTag = clickedButton.getTag();

                        if (clickedTag instanceof Disclaimer) {
                            Disclaimer clickedItem = (Disclaimer) clickedTag;
                            openDisclaimer(clickedItem);
                        }
                    }
                });
            }

            Disclaimer p = disclaimers.get(position);
            // A null entry leaves a recycled button showing the text and tag of the row it last
            // held.
            if(p != null) {
                view.setText(p.getListItemTitle());
                view.setTag(p);
            }

            return view;
        }
    }
}

/*
 * Binds every cheque held by ChequesManager into RecyclerView rows, reading each one by position
 * rather than storing it in the adapter. A row's look depends on three things: the cheque's
 * simulation result, whether it has been photographed, and two ChequesManager flags. Taps leave
 * the adapter three ways: a tap on a whole row calls ChequeSelectionListener with its position; a
 * tap on the row icon calls ChequeItemCallback with mode 1 for the cheque flagged by
 * isEsChequeMarcadorDeFinDeArray and mode 2 for others; releasing a touch on the failure
 * description calls it with mode 4. ChequesManager's list must match getItemCount whenever rows
 * are bound or touched.
 */
package com.rensatec.netcashar.cheques;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeListField;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.borjabravo.readmoretextview.ReadMoreTextView;

public class ChequeRecyclerAdapter extends RecyclerView.Adapter<ChequeRecyclerAdapter.ChequeViewHolder> {

    /**
     * May be null; every call through it is guarded.
     */
    private ChequeListField.ChequeItemCallback actionListener;
    private Context context;
    private ChequeSelectionListener selectionListener;

    public ChequeRecyclerAdapter(Context ctx, ChequeListField.ChequeItemCallback checkListener, ChequeSelectionListener selectionListener) {
        this.actionListener = checkListener;
        this.context = ctx;
        this.selectionListener = selectionListener;

    }

    @Override
    public int getItemCount() {
        return ChequesManager.checksCount();
    }

    @Override
    public void onBindViewHolder( ChequeViewHolder viewHolder, int position) {
        // The icon's click listener captures this bind-time position, while the description's
        // touch listener reads the holder's current position.
        final int rowIndex = position;
        final Cheque cheque = ChequesManager.getCheque(position);
        boolean addCheckElementEnabled = cheque.isEsChequeMarcadorDeFinDeArray();
        // This value is passed to onCheckSelected when the icon is tapped, so the callback can
        // tell the flagged cheque (1) from a regular one (2).
        int selectionMode = (addCheckElementEnabled)? 1 : 2;

        // Stays true only for cheques whose simulation failed
        boolean hideIcon = true;
        // Holders are recycled, so colours go back to km0 and the state text and failure
        // description are hidden first; the branches below show them again only where needed.
        viewHolder.checkNumber.setText((position + 1) + ".");
        viewHolder.chequeTitle.setTextColor(context.getResources().getColor(R.color.km0));
        viewHolder.checkNumber.setTextColor(context.getResources().getColor(R.color.km0));
        viewHolder.checkAmount.setTextColor(context.getResources().getColor(R.color.km0));
        viewHolder.checkStateText.setVisibility(View.GONE);
        viewHolder.failDescription.setVisibility(View.GONE);

        if (!addCheckElementEnabled) {
            String chequeImporte = (cheque.getImporte() != null) ? "$" + cheque.getImporteStr() : "";
            String chequeCuitEmisor = (cheque.getCuitEmisor() != null) ? cheque.getCuitEmisor() : "";
            viewHolder.checkAmount.setText(chequeImporte);
            viewHolder.checkCuit.setText(chequeCuitEmisor);
            viewHolder.checkIcon.setImageResource(R.drawable.icn_t_iconlib_n05_b1);

            // With status icons on, a cheque whose simulation exists and is invalid gets the red
            // failure style; every other cheque, including one with no simulation, shows its rate
            // and photo state.
            if (ChequesManager.statusIconsEnabled()) {
                if (cheque.getChequeSimulado() != null && !cheque.getChequeSimulado().isChequeValido()) {
                    viewHolder.checkStatusIcon.setVisibility(View.VISIBLE);
                    viewHolder.checkRate.setVisibility(View.GONE);
                    viewHolder.checkPicTaken.setVisibility(View.GONE);
                    viewHolder.checkStateText.setVisibility(View.VISIBLE);
                    viewHolder.failDescription.setVisibility(View.VISIBLE);
                    viewHolder.checkStateText.setText(R.string.fail_picture_text);
                    viewHolder.checkStateText.setTextColor(context.getResources().getColor(R.color.rm1));
                    viewHolder.checkNumber.setTextColor(context.getResources().getColor(R.color.rm1));
                    viewHolder.chequeTitle.setTextColor(context.getResources().getColor(R.color.rm1));
                    viewHolder.checkAmount.setTextColor(context.getResources().getColor(R.color.rm1));
                    // Null or empty reasons set "" explicitly, so a recycled holder never keeps
                    // the reason of the row it showed before.
                    if (cheque.getChequeSimulado().getMotivoObservacion() != null && !"".equals(cheque.getChequeSimulado().getMotivoObservacion()))
                        viewHolder.failDescription.setText(cheque.getChequeSimulado().getMotivoObservacion(), TextView.BufferType.SPANNABLE);
                    else
                        viewHolder.failDescription.setText("", TextView.BufferType.SPANNABLE);

                } else {
                    hideIcon = false;
                    // A null simulation still makes the rate view visible here, with empty text.
                    viewHolder.checkRate.setVisibility(View.VISIBLE);
                    viewHolder.checkStatusIcon.setVisibility(View.GONE);
                    viewHolder.checkPicTaken.setVisibility(View.VISIBLE);
                    viewHolder.checkStateText.setVisibility(View.VISIBLE);
                    viewHolder.failDescription.setVisibility(View.GONE);
                    viewHolder.checkRate.setText((cheque.getChequeSimulado() != null) ? "Tasa: " + cheque.getChequeSimulado().getTasa() + "%" : "");
                    // hasBeenCaptured decides all four styles below: a captured cheque gets the
                    // check_ok image, the done text and confirmation_green; otherwise it gets
                    // camera_capture, the add text, bm4 for the state text and km0 for the rest.
                    viewHolder.checkPicTaken.setImageResource((cheque.hasBeenCaptured()) ? R.drawable.check_ok : R.drawable.camera_capture);
                    viewHolder.checkStateText.setText((cheque.hasBeenCaptured()) ? R.string.done_picture_text : R.string.add_picture_text);
                    viewHolder.checkStateText.setTextColor((cheque.hasBeenCaptured()) ? context.getResources().getColor(R.color.confirmation_green) : context.getResources().getColor(R.color.bm4));
                    viewHolder.chequeTitle.setTextColor((cheque.hasBeenCaptured())?
                            context.getResources().getColor(R.color.confirmation_green) : context.getResources().getColor(R.color.km0));
                    viewHolder.checkNumber.setTextColor((cheque.hasBeenCaptured())?
                            context.getResources().getColor(R.color.confirmation_green) : context.getResources().getColor(R.color.km0));
                    viewHolder.checkAmount.setTextColor((cheque.hasBeenCaptured()) ?
                            context.getResources().getColor(R.color.confirmation_green) : context.getResources().getColor(R.color.km0));
                }
            } else {
                // Status icons are off, so the state text and failure description stay hidden from
                // the reset above. The rate's visibility is set in the block that follows.
                viewHolder.checkStatusIcon.setVisibility(View.GONE);
                viewHolder.checkPicTaken.setVisibility(View.GONE);
                hideIcon = false;
            }

        } else {
            // The flagged cheque shows no amount or CUIT, only the ico_more icon.
            viewHolder.checkAmount.setText("");
            viewHolder.checkCuit.setText("");
            viewHolder.checkIcon.setImageResource(R.drawable.ico_more);
            viewHolder.checkStatusIcon.setVisibility(View.GONE);
            viewHolder.checkPicTaken.setVisibility(View.GONE);
            hideIcon = false;
        }

        // This block runs after the branches above and overrides them: the rate shows only for a
        // valid simulation. For example, the earlier visible empty rate of a null simulation is
        // hidden again here.
        if (ChequesManager.listCountCanBeModified()) {
            if (cheque.getChequeSimulado()!=null && cheque.getChequeSimulado().isChequeValido()){
                viewHolder.checkRate.setVisibility(View.VISIBLE);
                viewHolder.checkRate.setText("Tasa: " + cheque.getChequeSimulado().getTasa() + "%");
            } else {
                viewHolder.checkRate.setVisibility(View.GONE);
            }
            // The icon is hidden only for a failed simulation with status icons on, the one case
            // where hideIcon stays true.
            viewHolder.checkIcon.setVisibility(!hideIcon ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind, replacing the one left by the holder's previous
            // row.
            viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        try {
                            // onCheckSelected declares InterruptedException; it is caught here and
                            // only its stack trace is printed.
                            actionListener.onCheckSelected(cheque, rowIndex, selectionMode);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } else {
            // Here the icon is hidden and the rate shows only for a valid simulation.
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.checkRate.setVisibility(View.GONE);
            if (cheque.getChequeSimulado()!=null && cheque.getChequeSimulado().isChequeValido()) {
                viewHolder.checkRate.setVisibility(View.VISIBLE);
                viewHolder.checkRate.setText("Tasa: " + cheque.getChequeSimulado().getTasa() + "%");
            }
        }
    }

    @Override
    public ChequeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.descuentos_cesion_list_item, parent, false);

        final ChequeViewHolder holder = new ChequeViewHolder(rowView, selectionListener);

        // This listener is attached once per holder, so the touched row's cheque and index are
        // read from the holder's current position on each touch.
        holder.failDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the release of a touch is acted on. Returning false below passes each event
                // on to the view's own touch handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    int touchedIndex = holder.getAdapterPosition();
                    // NO_POSITION means the holder is no longer bound to an adapter row, so no
                    // cheque is looked up.
                    if (actionListener != null && touchedIndex != RecyclerView.NO_POSITION) {
                        try {
                            actionListener.onCheckSelected(ChequesManager.getCheque(touchedIndex), touchedIndex, 4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });


        return holder;
    }

    /**
     * Receives the value of getAdapterPosition at tap time, which RecyclerView reports as
     * NO_POSITION when the holder has no current row.
     */
    public static interface ChequeSelectionListener {

        public void onChequeSelected(int position);

    }

    /**
     * Looks up the row's views once per holder so that binds only set their content. It also acts
     * as the click handler for the whole row.
     */
    public static class ChequeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView chequeTitle;
        public TextView checkNumber;
        public TextView checkAmount;
        public TextView checkCuit;
        public TextView checkRate;
        public ImageView checkIcon;
        public ImageView checkPicTaken;
        public ImageView checkStatusIcon;
        public TextView checkStateText;
        public ReadMoreTextView failDescription;
        public ChequeSelectionListener selectionListener;

        public ChequeViewHolder(View itemView, ChequeSelectionListener selectionListener) {
            super(itemView);

            chequeTitle = (TextView) itemView.findViewById(R.id.chequeTitle);
            checkNumber = (TextView) itemView.findViewById(R.id.checkNumber);
            checkAmount = (TextView) itemView.findViewById(R.id.checkAmount);
            checkCuit = (TextView) itemView.findViewById(R.id.checkCuitEmisor);
            checkRate = (TextView) itemView.findViewById(R.id.checkTasa);
            checkIcon = (ImageView) itemView.findViewById(R.id.checkIcon);
            checkPicTaken = (ImageView) itemView.findViewById(R.id.checkPicTaken);
            checkStatusIcon = (ImageView) itemView.findViewById(R.id.checkStatus);
            checkStateText = (TextView) itemView.findViewById(R.id.checkStateSimulation);
            failDescription = (ReadMoreTextView) itemView.findViewById(R.id.descriptionFailSimulation);

            this.selectionListener = selectionListener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            selectionListener.onChequeSelected(getAdapterPosition());
        }
    }
}

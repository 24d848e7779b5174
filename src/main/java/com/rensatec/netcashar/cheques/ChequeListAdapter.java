/*
 * Shows the valid cheques kept by ChequesManager as list rows, each with a 1-based number, amount,
 * issuer CUIT and rate. The row count and each row's cheque come from ChequesManager's static
 * methods, not from the ArrayAdapter's own list. getView inflates a new row on every call and does
 * not reuse convertView. The icon, status and picture views are hidden, so the rate is the only
 * optional view left showing.
 */
package com.rensatec.netcashar.cheques;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.descuento.ChequesManager;

public class ChequeListAdapter extends ArrayAdapter<String> {

    private final Context context;

    public ChequeListAdapter(Context context) {
        super(context, R.layout.descuentos_list_item);
        this.context = context;
    }

    @Override
    public int getCount() {
        // getView asks ChequesManager.getChequeValido for each position from 0 to this count minus
        // one, so the two must describe the same list.
        return ChequesManager.validChecksCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Cheque cheque = ChequesManager.getChequeValido(position);

        View rowView = inflater.inflate(R.layout.descuentos_list_item, parent, false);

        TextView checkNumberTxt = (TextView) rowView.findViewById(R.id.checkNumber);
        TextView checkAmountTxt = (TextView) rowView.findViewById(R.id.checkAmount);
        TextView checkCuitTxt = (TextView) rowView.findViewById(R.id.checkCuitEmisor);
        TextView checkTasaTxt = (TextView) rowView.findViewById(R.id.checkTasa);
        ImageView checkIconImg = (ImageView) rowView.findViewById(R.id.checkIcon);
        ImageView checkPicTaken = (ImageView) rowView.findViewById(R.id.checkPicTaken);
        View checkStatus  = rowView.findViewById(R.id.checkStatus);

        // Positions are 0-based, so the first row shows "1.".
        checkNumberTxt.setText((position + 1) + ".");

        // A null amount leaves the text empty; otherwise "$" goes before the string from
        // getImporteStr.
        String chequeImporte = (cheque.getImporte() != null)? "$" + cheque.getImporteStr() : "";
        String chequeCuitEmisor = (cheque.getCuitEmisor() != null)? cheque.getCuitEmisor() : "";
        checkTasaTxt.setText("Tasa: " + cheque.getChequeSimulado().getTasa() + "%");

        checkAmountTxt.setText(chequeImporte);
        checkCuitTxt.setText(chequeCuitEmisor);
        checkIconImg.setVisibility(View.GONE);
        checkStatus.setVisibility(View.GONE);
        checkPicTaken.setVisibility(View.GONE);
        checkTasaTxt.setVisibility(View.VISIBLE);

        return rowView;
    }

}

/*
 * Builds the rows of the cheque list from the static ChequesManager rather than from the
 * ArrayAdapter's own list, with getCount and getView both indexing into it by position. Each row
 * shows a 1-based number, amount and issuer CUIT, and a camera status icon. An action icon reports
 * the cheque, its position and its item type to the ChequeSelectionListener when tapped. An entry
 * flagged as the end-of-array marker shows a more icon instead of cheque data.
 */
package com.rensatec.netcashar.modules.deposit.digital.multiple.adapters;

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
import com.rensatec.netcashar.modules.deposit.digital.ui.cheques.ChequeListFragment;

/**
 * Adaptador para armar la lista de cheques tomados
 */
public class ChecksAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final ChequeListFragment.ChequeSelectionListener listener;

	public ChecksAdapter(Context context, ChequeListFragment.ChequeSelectionListener checkListener) {
		super(context, R.layout.descuentos_list_item);
		this.context = context;
		this.listener = checkListener;
	}

	@Override
	public int getCount() {
		// Must agree with the positions getCheque accepts, because getView asks for every position
		// below this count.
		return ChequesManager.checksCount();
	}

	@Override
	public View getView(final int position, final View itemView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Cheque cheque = ChequesManager.getCheque(position);
		// A new row is inflated on every call and itemView is not reused, so nothing from a
		// previous row carries over.
		View retorno = inflater.inflate(R.layout.deposito_multiple_list_item, parent, false);
		TextView numCheckTextView = (TextView) retorno.findViewById(R.id.checkNumber);
		TextView amountTextView = (TextView) retorno.findViewById(R.id.checkAmount);
		TextView cuitTextView = (TextView) retorno.findViewById(R.id.checkCuitEmisor);
		ImageView iconImageView = (ImageView) retorno.findViewById(R.id.checkIcon);
		ImageView checkPicIcon = (ImageView) retorno.findViewById(R.id.checkPicTaken);

		final boolean isEndItemMarker = cheque.isEsChequeMarcadorDeFinDeArray();
		// Tipo de ítem informado al listener: 1 marcador de fin, 2 cheque
		final int itemTypeButton = isEndItemMarker
				? 1
				: 2;
		boolean showEditIcon = false;
		String amount = "", cuit = "";

		// Position 0 shows as "1.".
		numCheckTextView.setText((position + 1) + ".");
		if (!isEndItemMarker) {
			if (cheque.getImporte() != null) {
				amount = "$" + cheque.getImporteStr();
			}
			if (cheque.getCuitEmisor() != null) {
				cuit = cheque.getCuitEmisor();
			}
			amountTextView.setText(amount);
			cuitTextView.setText(cuit);

			iconImageView.setImageResource(R.drawable.icn_t_iconlib_n05_b1);
			showEditIcon = true;
			// The camera icon is hidden for a simulated cheque that is not valid. Otherwise it
			// shows green when the cheque has been captured and gray when not, and only in that
			// branch does showEditIcon become false.
			if (ChequesManager.statusIconsEnabled()) {
				if (cheque.getChequeSimulado() != null && !cheque.getChequeSimulado()
						.isChequeValido()) {
					checkPicIcon.setVisibility(View.GONE);
				} else {
					checkPicIcon.setVisibility(View.VISIBLE);
					checkPicIcon.setImageResource(cheque.hasBeenCaptured()
							? R.drawable.ico_camera_green
							: R.drawable.ico_camera_gray);
					showEditIcon = false;
				}
			} else {
				checkPicIcon.setVisibility(View.GONE);
				showEditIcon = false;
			}
		} else {
			amountTextView.setText(amount);
			cuitTextView.setText(cuit);
			iconImageView.setImageResource(R.drawable.ico_more);
			checkPicIcon.setVisibility(View.GONE);
		}

		// Mostrar el ícono añadido cuando hay espacio
		if (ChequesManager.listCountCanBeModified()) {
			// The action icon shows when showEditIcon is false. That covers the end marker, a
			// cheque whose camera icon is shown, and any cheque when status icons are off. An
			// invalid simulated cheque keeps showEditIcon true and hides it.
			iconImageView.setVisibility(showEditIcon ? View.GONE : View.VISIBLE);
			iconImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCheckSelected(cheque, position, itemTypeButton);
					}
				}
			});
		} else {
			// When the list count cannot change, the icon is hidden and no click listener is set.
			iconImageView.setVisibility(View.GONE);
		}
		return retorno;
	}
}

/*
 * Fills a transfer-detail view with the origin account, the concept and the recipient's data from
 * a Transfer. The transfer kind decides which key/value rows are shown. Each value passes through
 * blankIfDash, which turns a lone "-" into empty text. This method only ever sets rows to GONE and
 * never back to visible, so a view reused across transfer kinds keeps rows hidden by an earlier
 * bind.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Transfer;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation.TransferKind;
import com.rensatec.netcashar.util.BankingUtils;

public class TransferRecipientItem2 extends BaseViewHelper {

	private static String blankIfDash(String str) {
		// Only the exact string "-" is changed. Values such as "--" or " - " pass through
		// unchanged, and null stays null.
		if ("-".equals(str)) {
			return "";
		} else {
			return str;
		}
	}
	
	
	public static void bindRecipient(View transferRecipientItemView, Transfer transfer) {
		if (transferRecipientItemView != null && transfer!=null) {
			CustomTextView recipientIbanKeyTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.recipientIbanKeyTextView);
			CustomTextView conceptTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.conceptTextView);
			CustomTextView conceptKeyTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.conceptKeyTextView);
			CustomTextView recipientIbanTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.recipientIbanTextView);
			CustomTextView origenTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.origenTextView);
			CustomTextView tipoCuentaTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.tipoCuentaTextView);
			CustomTextView cuitCuentaTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.cuitCuentaTextView);
			CustomTextView titularidadCuentaTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.titularidadCuentaTextView);
			CustomTextView razonSocialTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.razonSocialTextView);
			CustomTextView razonSocialBcoTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.razonSocialBcoTextView);
			CustomTextView tipoCuentaKeyTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.tipoCuentaKeyTextView);
			CustomTextView cuitKeyTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.cuitKeyTextView);
			CustomTextView titularidadKeyTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.titularidadKeyTextView);
			CustomTextView razonSocialKeyTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.razonSocialKeyTextView);
			CustomTextView razonSocialBcoKeyTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.razonSocialBcoKeyTextView);
			CustomTextView cbuKeyTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.cbuKeyTextView);
			CustomTextView cbuTextView = (CustomTextView) transferRecipientItemView.findViewById(R.id.cbuTextView);

			// These defaults are empty strings and false, so a missing payer account or recipient
			// leaves the matching fields blank.
			String payerAccountIban = "", recipientAccountIban = "";
			boolean fromAgenda = false;
			TransferKind transferKind = null;
			TransferRecipient recipient = null;
			
			if (transfer != null) {
				recipient = transfer.getRecipient();
				transferKind = transfer.getTransferType();
				if (transfer.getPayerAccount() != null) {
					payerAccountIban = transfer.getPayerAccount().getIban();
				}
				if (recipient != null ) {
					fromAgenda = recipient.isFromAgenda();
					recipientAccountIban = recipient.getCCCAccount();
				}
			}
			
			// A digital deposit shows the payer company's document number, formatted by
			// formatCUIT, as the origin, and hides both concept rows. getPayerEmpresaAccountInput
			// must be non-null on this path.
			if(transfer.isDepositoDigital() ){
				String cuit= ModelUtils.formatCUIT(transfer.getPayerEmpresaAccountInput().getNroDocumento());
				origenTextView.setText(blankIfDash( cuit ));
				conceptTextView.setVisibility(View.GONE);
				conceptKeyTextView.setVisibility(View.GONE);
			}else{
		
				// Otherwise the origin is the payer IBAN in the concatenated friendly format, and
				// the concept rows keep their visibility.
				origenTextView.setText(blankIfDash(ModelUtils.getFormatoAmigableConcat(payerAccountIban, true)));
				conceptTextView.setText(blankIfDash(transfer.getConceptDescription()));
			}
		
			String recipientDescription = "";
			// Without a recipient, nothing below runs, and the recipient rows keep their earlier
			// text.
			if (recipient != null) {
				// For an internal transfer, only the account row stays: six value rows and their
				// six keys are hidden.
				if (transferKind == TransferKind.INTERNAL) {
					recipientIbanTextView.setText(blankIfDash(ModelUtils.getFormatoAmigableConcat(recipientAccountIban,true)));
					// ocultos para la transferencia interna
					cuitCuentaTextView.setVisibility(View.GONE);
					titularidadCuentaTextView.setVisibility(View.GONE);
					tipoCuentaTextView.setVisibility(View.GONE);
					razonSocialTextView.setVisibility(View.GONE);
					razonSocialBcoTextView.setVisibility(View.GONE);
					cbuTextView.setVisibility(View.GONE);
					// keys ocultas para la transferencia interna
					cuitKeyTextView.setVisibility(View.GONE);
					titularidadKeyTextView.setVisibility(View.GONE);
					tipoCuentaKeyTextView.setVisibility(View.GONE);
					razonSocialKeyTextView.setVisibility(View.GONE);
					razonSocialBcoKeyTextView.setVisibility(View.GONE);
					cbuKeyTextView.setVisibility(View.GONE);
					
				} else {	
					if (fromAgenda) {
						// A recipient saved in the agenda uses its stored name as the description.
						recipientDescription = recipient.getName();
					}

					// Kinds other than these four leave all recipient rows untouched.
					if (transferKind == TransferKind.DOMESTIC || transferKind == TransferKind.INTERNATIONAL) {
						if(!fromAgenda && transferKind == TransferKind.DOMESTIC) {
							// A new domestic recipient replaces both values: the account code is
							// built from account type, branch and account number, and the
							// description comes from getRazonSocialBBVA.
							recipientAccountIban = BankingUtils.buildAccountCode(recipient.getTipoCuenta(),recipient.getSucursal(),recipient.getNroCuenta());
							recipientDescription = recipient.getRazonSocialBBVA();
						}
						// datos de la cuenta/agenda
						// An international recipient's account (an IBAN) is shown as it is.
						recipientIbanTextView.setText(blankIfDash(transferKind == TransferKind.INTERNATIONAL ? recipientAccountIban
								: ModelUtils.getFormatoAmigableConcat(recipientAccountIban,true)));
						// The business-name row stays visible, while the other five value rows and
						// their keys are hidden.
						razonSocialTextView.setText(blankIfDash(recipientDescription));
						// ocultos para la transferencia domestica
						cuitCuentaTextView.setVisibility(View.GONE);
						titularidadCuentaTextView.setVisibility(View.GONE);
						tipoCuentaTextView.setVisibility(View.GONE);
						razonSocialBcoTextView.setVisibility(View.GONE);
						cbuTextView.setVisibility(View.GONE);
						// keys ocultas para la transferencia domestica
						cuitKeyTextView.setVisibility(View.GONE);
						titularidadKeyTextView.setVisibility(View.GONE);
						tipoCuentaKeyTextView.setVisibility(View.GONE);
						razonSocialBcoKeyTextView.setVisibility(View.GONE);
						cbuKeyTextView.setVisibility(View.GONE);

					} else if (transferKind == TransferKind.NATIONAL) {
						// For a national transfer, the account row is hidden and six fields are
						// filled. Agenda recipients supply the CBU and CUIT from getCCCAccount and
						// getNumDoc; new recipients supply them from getCbu and getCuit.
						String titularidadCuenta = ModelUtils.getTitularidadString(recipient.isTitular(), transferRecipientItemView
								.getContext());
						String tipoCuenta = ModelUtils.getCCString(recipient.isCC(), transferRecipientItemView.getContext());
						// acomodamos los campos de otros bancos y bbva para este
						// caso
						String razonSocialOtrsoBancos = recipient.getRazonSocialOtroBanco();
						String razonSocialBancos = recipient.getRazonSocialBanco();
						String cbu;
						String cuitCuenta;

						if (fromAgenda) {
							cbu = recipient.getCCCAccount();
							cuitCuenta = recipient.getNumDoc();

						} else {
							cbu = recipient.getCbu();
							cuitCuenta = recipient.getCuit();

						}
						// Datos del nuevo destino
						recipientIbanTextView.setVisibility(View.GONE);
						recipientIbanKeyTextView.setVisibility(View.GONE);
						cbuTextView.setText(blankIfDash(cbu));
						cuitCuentaTextView.setText(blankIfDash(cuitCuenta));
						titularidadCuentaTextView.setText(blankIfDash(titularidadCuenta));
						tipoCuentaTextView.setText(blankIfDash(tipoCuenta));
						razonSocialTextView.setText(blankIfDash(razonSocialOtrsoBancos));
						// A null bank name shows "--" instead of the empty text blankIfDash would
						// not produce for null.
						razonSocialBcoTextView.setText(razonSocialBancos == null ? "--" : blankIfDash(razonSocialBancos));
					} 
				}
			}

			
		}
	}

}

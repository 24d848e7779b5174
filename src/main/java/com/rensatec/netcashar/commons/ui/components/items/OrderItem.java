/*
 * Binds Order objects into rows inflated from item_layout_order, which are tagged with the string
 * "OrderItem" so isOrderItem can recognise a recycled convertView of this kind. bindOrderSummary
 * fills the date, amount and subtitle, and shows an error-style status unless the order was signed
 * successfully. bindOrderDetails fills the same fields, builds the status line from the order's
 * OrderStatus, and sets whether the row is clickable. bindOrderClickable is the entry point that
 * makes PendingOrder rows not clickable. Both binders look up every child view again on each call
 * instead of caching them.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomCheckBox;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.OrderStatus;
import com.rensatec.netcashar.model.PendingOrder;
import com.rensatec.netcashar.util.MonthNameFormatter;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrderItem extends TransactionItem {

	public interface OrderItemListener {

	}

	public static boolean isOrderItem(View convertView) {
		// String equality on the tag, so a null tag or a tag of another type returns false and the
		// caller should create a new row.
		return "OrderItem".equals(convertView.getTag());
	}

	public static View create(Context context, ViewGroup parent) {
		// The tag literal here must match the one compared in isOrderItem.
		return BaseViewHelper.inflateWithTag(context, parent, "OrderItem", R.layout.item_layout_order);
	}
	
	public static void bindOrderSummary(View orderItemView, SimpleDateFormat dayFormat, MonthNameFormatter monthFormat, Order order) {
		if (orderItemView != null && order != null) {
			CustomTextView dayTextView = (CustomTextView) orderItemView.findViewById(R.id.dayTextView);
			CustomTextView monthTextView = (CustomTextView) orderItemView.findViewById(R.id.monthTextView);
			CustomTextView yearTextView = (CustomTextView) orderItemView.findViewById(R.id.yearTextView);
			CustomTextView descTextView = (CustomTextView) orderItemView.findViewById(R.id.descTextView);
			CustomTextView subDescTextView = (CustomTextView) orderItemView.findViewById(R.id.subDescTextView);
			DecimalTextView amountTextView = (DecimalTextView) orderItemView.findViewById(R.id.amountTextView);
			CustomCheckBox checkBox = (CustomCheckBox) orderItemView.findViewById(R.id.selectedItemCheckBox);
			LinearLayout transactionStatusLayout = (LinearLayout) orderItemView.findViewById(R.id.transactionStatusLayout);
			ImageView transactionStatusImageView = (ImageView) orderItemView.findViewById(R.id.transactionStatusImageView);
			TextView transactionStatusTextView = (TextView) orderItemView.findViewById(R.id.transactionStatusTextView);
			// The status layout is shown first, and the branches below may hide parts of it or all
			// of it.
			transactionStatusLayout.setVisibility(View.VISIBLE);
			Resources res = orderItemView.getResources();
			// Summary rows never show the selection checkbox.
			checkBox.setVisibility(View.GONE);

			subDescTextView.setVisibility(View.VISIBLE);
			// normales
			if (order != null && res != null) {
				BigDecimal amount = order.getAmount();
				// A negative amount (signum -1) gets color rm2. Zero, positive or null amounts get
				// km1, so -150.00 uses rm2 and 0 uses km1.
				amountTextView.setTextColor(res.getColor((amount != null && amount.signum() == -1) ? R.color.rm2 : R.color.km1));
				descTextView.setText(order.getOrderTypeDescription());

				StringBuilder descriptionString = new StringBuilder();
				//ordenes pendientes
				if (order instanceof PendingOrder) {
					descriptionString.append(order.getDescription());
				
					//depósitos digitales
				} else if (order.isDepositoDigital()){
					
					descriptionString.append(order.getFileName());	
				}else {
					if (!TextUtils.isEmpty(order.getFileName())) {
						descriptionString.append(order.getFileName()).append(" - ");
					}
					// getSignaturesCount must be non-null on this path, because intValue() is
					// called on it.
					descriptionString.append(Tools.getStringSelect(res, R.string.orders_count_singular, R.string.orders_count_plural,
							order.getSignaturesCount().intValue(), order.getSignaturesCount()));
				}

				subDescTextView.setText(descriptionString.toString());

				Date creationDate = order.getCreationDate();
				// Without a creation date, the day and month show "--". The year view is written
				// only when a date exists.
				dayTextView.setText(creationDate != null ? dayFormat.format(creationDate) : "--");
				// The short month name is uppercased using the device's default locale.
				monthTextView.setText(creationDate != null ? monthFormat.formatShortMonth(creationDate).toUpperCase(Locale.getDefault())
						: "--");
				amountTextView.setBigDecimalAmount(amount, order.getCurrency());
				if (creationDate != null) {
					Calendar date = Calendar.getInstance();
					date.setTime(creationDate);
					// The year is read from a Calendar set to the creation date, using the default
					// time zone.
					yearTextView.setText(String.valueOf(date.get(Calendar.YEAR)));
				}
				// Si está firmado satisfactoriamente no debe tener estado
				if (order.isSuccessfullySigned()) {
					// Se ocultan el icono y el texto de estado
					transactionStatusImageView.setVisibility(View.INVISIBLE);
					// INVISIBLE rather than GONE keeps the space these views take, so rows with
					// and without a status keep the same layout.
					transactionStatusTextView.setVisibility(View.INVISIBLE);
				} else {
					transactionStatusLayout.setVisibility(View.VISIBLE);
					transactionStatusImageView.setVisibility(View.VISIBLE);
					transactionStatusTextView.setVisibility(View.VISIBLE);
					String errorMessage = order.getErrorMessage();
					// A digital deposit always shows the error_dd_transfer text. Other orders show
					// their own error message, or assistant_error when that message is null or
					// empty.
					if (order.isDepositoDigital()){
						transactionStatusTextView.setText(res.getString(R.string.error_dd_transfer));
					}else{
						transactionStatusTextView.setText(TextUtils.isEmpty(errorMessage) ? res.getString(R.string.assistant_error) : errorMessage);
					}
					transactionStatusImageView.setImageResource(R.drawable.circle_rm4);
				}
			} else {
				// The outer check already excludes a null order, so this branch runs only when
				// Resources is null.
				transactionStatusLayout.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	
	public static void bindOrderClickable(View orderItemView, SimpleDateFormat dayFormat, MonthNameFormatter monthFormat, Order order,
			OrderItemListener listener) {
		// Only PendingOrder instances are bound not clickable; every other order is clickable.
		final boolean disablePendingOrdersClick = (order instanceof PendingOrder);
		bindOrderDetails(orderItemView, dayFormat, monthFormat, order, disablePendingOrdersClick, listener);
	}

	public static void bindOrderDetails(View orderItemView, SimpleDateFormat dayFormat, MonthNameFormatter monthFormat, Order order,
			boolean disableClick, OrderItemListener listener) {
		if (orderItemView != null && order != null) {
			CustomTextView dayTextView = (CustomTextView) orderItemView.findViewById(R.id.dayTextView);
			CustomTextView monthTextView = (CustomTextView) orderItemView.findViewById(R.id.monthTextView);
			CustomTextView yearTextView = (CustomTextView) orderItemView.findViewById(R.id.yearTextView);
			CustomTextView descTextView = (CustomTextView) orderItemView.findViewById(R.id.descTextView);
			CustomTextView subDescTextView = (CustomTextView) orderItemView.findViewById(R.id.subDescTextView);
			DecimalTextView amountTextView = (DecimalTextView) orderItemView.findViewById(R.id.amountTextView);		
			LinearLayout transactionStatusLayout = (LinearLayout) orderItemView.findViewById(R.id.transactionStatusLayout);
			ImageView transactionStatusImageView = (ImageView) orderItemView.findViewById(R.id.transactionStatusImageView);
			TextView transactionStatusTextView = (TextView) orderItemView.findViewById(R.id.transactionStatusTextView);
			transactionStatusLayout.setVisibility(View.VISIBLE);
			Resources res = orderItemView.getResources();
	
			// Clickability is set in both branches, so a recycled row never keeps the state from
			// its previous order.
			if (!disableClick) {
				orderItemView.setClickable(true);
			

			}else{

				orderItemView.setClickable(false);
				
			}
			subDescTextView.setVisibility(View.VISIBLE);
			// pendings
			if (order != null && res != null) { // Este bloque actualiza la información
												// que se muestra en el elemento
												// de la lista
				BigDecimal amount = order.getAmount();
				amountTextView.setTextColor(res.getColor((amount != null && amount.signum() == -1) ? R.color.rm2 : R.color.km1));
				// The type description is trimmed, and a blank result falls back to getOrderType.
				// For example, "  " shows the raw order type.
				String orderDescription = order.getOrderTypeDescription();
				if (orderDescription != null) {
					orderDescription = orderDescription.trim();
				}
				descTextView.setText(TextUtils.isEmpty(orderDescription) ? order.getOrderType() : orderDescription);

				StringBuilder descriptionString = new StringBuilder();
				// Unlike bindOrderSummary, there is no separate digital-deposit case here, so such
				// orders also get the "file - count" text.
				if (order instanceof PendingOrder) {
					descriptionString.append(order.getDescription());

				} else {
					
					if (!TextUtils.isEmpty(order.getFileName())) {
						descriptionString.append(order.getFileName()).append(" - ");
					}
					descriptionString.append(Tools.getStringSelect(res, R.string.orders_count_singular, R.string.orders_count_plural,
							order.getSignaturesCount().intValue(), order.getSignaturesCount()));
				}

				subDescTextView.setText(descriptionString.toString());

				Date creationDate = order.getCreationDate();
				dayTextView.setText(creationDate != null ? dayFormat.format(creationDate) : "--");
				monthTextView.setText(creationDate != null ? monthFormat.formatShortMonth(creationDate).toUpperCase(Locale.getDefault())
						: "--");
				if (creationDate != null) {
					Calendar date = Calendar.getInstance();
					date.setTime(creationDate);
					yearTextView.setText(String.valueOf(date.get(Calendar.YEAR)));
				}

				amountTextView.setBigDecimalAmount(amount, order.getCurrency());
				transactionStatusLayout.setVisibility(View.VISIBLE);
				OrderStatus fileStatus = order.getFileStatus();
				
				
				if (fileStatus == null) {
					// With no file status, the layout is made INVISIBLE, keeping its space but
					// showing nothing.
					transactionStatusLayout.setVisibility(View.INVISIBLE);
				} else {
					transactionStatusLayout.setVisibility(View.VISIBLE);
					//Status de orden de pago
					String desc = orderItemView.getResources().getString(fileStatus.getStatusDescriptionId());
					String groupDesc = orderItemView.getResources().getString(fileStatus.getStatusGroupDescriptionId());
					// The text is joined as "group: desc". Group "G" with desc "D" gives "G: D",
					// an empty desc gives "G", and an empty group gives "D".
					if(!TextUtils.isEmpty(groupDesc) && !TextUtils.isEmpty(desc)) {
						groupDesc = groupDesc + ": ";
					}
					if(!TextUtils.isEmpty(desc)) {
						desc = groupDesc + desc;
					} else {
						desc = groupDesc;
					}
					transactionStatusTextView.setText(desc);
					//imagen del orden de pago
					int imageId = fileStatus.getCircleId();
					// A circle id of 0 leaves whatever image the view already had.
					if (imageId != 0) {
						transactionStatusImageView.setImageResource(imageId);
					}
				}
			} else {
				transactionStatusLayout.setVisibility(View.GONE);
			}
		}
	}

}

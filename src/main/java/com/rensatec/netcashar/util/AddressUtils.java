package com.rensatec.netcashar.util;

import android.location.Address;
import android.text.TextUtils;

import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.poi.model.Poi;

/**
 * Esta clase contiene metodos auxiliares para manejar Direcciones.
 *
 */
public class AddressUtils {

	/**
	 * Formatea la {@link Address} pasada como parametro en formato <i>String</i>.
	 * 
	 * @param address Address que se desea convertir en texto.
	 * @return
	 */
	public static String formatAddress(Address address) {
		// Joins the first two address lines with one space and skips empty lines. A null address
		// gives "".
		StringBuffer buffer = new StringBuffer();
		if(address != null) {
			String line1 = address.getAddressLine(0);
			String line2 = address.getAddressLine(1);
			boolean firstAdded = false;
			boolean secondAdded = false;
			if(line1 != null && !TextUtils.isEmpty(line1)){
				firstAdded = true;
			}
			if(line2 != null && !TextUtils.isEmpty(line2)){
				secondAdded = true;
			}
			if(firstAdded) {
				buffer.append(line1);
				if(secondAdded) {
					buffer.append(" ");
				}
			}
			if(secondAdded) {
				buffer.append(line2);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Abre Google Maps para mostrar el flujo hasta un punto de interes.
	 * 
	 * @param activity Actividad.
	 * @param from Punto de origen.
	 * @param to Punto destino.
	 * @param isWalk Indica si el recorrido se hace caminando o no.
	 * @return
	 */
	public static boolean openMapDirections(BaseFragmentActivity activity,
			GeoPoint from, Poi to, boolean isWalk) {
		boolean toRet = false;
		if(activity != null && from != null && to != null) { 
			StringBuilder url = new StringBuilder();
			url.append("https://maps.google.com/maps");
			url.append("?f=d");
			// dirflg is w for walking and d for driving.
			if(isWalk) {
				url.append("&dirflg=w");
			} else {
				url.append("&dirflg=d");
			}
			url.append("&saddr=");
			// "%20" is an encoded space between latitude and longitude.
			url.append(from.getLatitude()).append("%20");
			url.append(from.getLongitude());
			url.append("&daddr=");
			url.append(to.getLatitude()).append("%20");
			url.append(to.getLongitude());
			// Returns false without opening anything if any argument is null.
			toRet = Tools.openUrl(activity, url.toString());
		}
		return toRet;
	}
	
}

package com.rensatec.netcashar.modules.deposit.digital.multiple;

import android.view.View;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

/**
 * Listener que se encarga de procesar la verificación de los permisos para utilizar la cámara.
 * Si el usuario cuenta con los permisos, entonces se le muestra la pantalla para que acepte los
 * Términos y condiciones del servicio. De lo contrario se le muestran los pop ups pertinentes.
 */
public class CameraPermissionHandler implements RecipientSaveListener {

	private MainActivity activity;


	public CameraPermissionHandler(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * A session without a user configuration is treated like no session.
	 */
	private boolean hasValidSession(Session session) {
		return session != null && session.getUserConfiguration() != null;
	}

	@Override
	public void onRecipientSaved(String successIndex, boolean containsAllRecipients) {
		// The main view is hidden before any dialog or navigation below.
		activity.getMainBinding().setProgressVisibility(View.GONE, activity);
		// Throws NumberFormatException if the index is not a decimal integer.
		int posicionPopUp = Integer.parseInt(successIndex);
		Session session = activity.getSession();
		boolean hasCamera = activity.hasCamera();
		String tycURL = UserServicesUtils.TYC_URL_DEPOSITOS_DIGITALES;
		int tycMessage;
		boolean shouldShowPositiveButton = false;
		if (hasValidSession(session)) {
			/*
			 * Se obtiene la configuración de usuario para conocer si podrá o no ingresar a la administración de usuarios a
			 * aceptar los términos y condiciones desde ahí.
			 */
			shouldShowPositiveButton = UserServicesUtils.canUserAccessUserAdmin(session
					.getUserConfiguration());
		}
		if (!hasCamera) {
			//El dispositivo no cuenta con cámara, entonces muestra el pop up de permiso por parte de la app hacia la cámara.
			tycMessage = R.string.depositos_digitales_no_camera;
			// Without a camera the positive button is never offered, whatever the admin
			// permission.
			shouldShowPositiveButton = false;
			activity.showTycDialog(tycMessage, shouldShowPositiveButton, posicionPopUp, tycURL);
		} else if (!containsAllRecipients) {
			// A user who can reach user administration is asked to accept the terms. Otherwise the
			// message says admin permission is needed.
			tycMessage = shouldShowPositiveButton
					? R.string.depositos_digitales_accept_tyc
					: R.string.depositos_digitales_admin_permission_needed;
			activity.showTycDialog(tycMessage, shouldShowPositiveButton, posicionPopUp, tycURL);
		} else { //El dispositivo cuenta con cámara y el usuario ha aceptado los términos y condiciones
			// The first pass sets the flag and starts the operation. Later passes go straight to
			// the transfer.
			if (NetCashApplication.isSessionActive()) {
				activity.startMultipleDepositsTransfer();
			} else {
				NetCashApplication.setSessionActive(true);
				activity.startMultipleDepositsOperation();
			}
		}
	}
}

/*
 * Base for the user administration screens. It gives them the shared UsersAdminProcess and the
 * image cache, and gives no-op defaults for most UserAdminListener callbacks so subclasses
 * override only the ones they use. Messages, process errors, cancelled work and initialisation are
 * routed to the dialog and loading helpers. When the process says the screen was opened from a
 * list, going back makes the fragment beneath it in the stack reset its options.
 */
package com.rensatec.netcashar.modules.users_admin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.core.ImageListener;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.User;
import com.rensatec.netcashar.modules.users_admin.credentials.UserAdminListener;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;

import java.util.ArrayList;
import java.util.List;

public abstract class UserAdminBaseFragment extends ProcessFragment implements UserAdminListener {

	/******************************************/
	/*********** Process Management ***********/
	/******************************************/
	
	protected ImageCache getImageManager() {
		// Stays null when the toolbox is unavailable, so callers must check the result before use.
		ImageCache imgManager = null;
		AppComponents appComp = this.getToolbox();
		if (appComp != null) {
			imgManager = appComp.getImageCache();
		}
		return imgManager;
	}

	protected UsersAdminProcess getUsersAdminProcess() {
		// Both fragments here get the process only through this call, with the same class and
		// name.
		return this.createProcess(UsersAdminProcess.class, "UsersAdminProcess");
	}



	/********************************/
	/************* UTIL *************/
	/********************************/

	@Override
	public void prepareForBack() {
		UsersAdminProcess p = this.getUsersAdminProcess();
		// Only screens reached from a list touch the fragment stack; other entry points go back
		// without resetting anything.
		if (p != null && p.isFromList()) {
			//Reset the options of the previous fragment in the stack
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager != null) {
				List<Fragment> frags = fragmentManager.getFragments();
				if (frags != null && frags.size() > 1) {
					int size = frags.size();
					Fragment fragment = null;
					// The search starts just below the last entry and skips null slots. With three
					// fragments it checks index 1, then index 0 only if index 1 is null.
					for (int i = size - 2; fragment == null && i >= 0; i--) {
						fragment = frags.get(i);
					}
					// isInstance returns false for null, so nothing is reset when every earlier
					// slot was empty.
					if (ProcessFragment.class.isInstance(fragment)) {
						ProcessFragment f = (ProcessFragment) fragment;
						f.onOptionsReset();
					}
				}
			}

		}
	}

	protected void loadUserImage(String imageName, ImageListener listener) {
		ImageCache loader = this.getImageManager();
		if (loader != null) {
			// The listener gets its image later through the ImageListener callbacks, not as a
			// return value.
			loader.requestImage(imageName, listener);
		}
	}

	/********************************/
	/***********LISTENERS ***********/
	/********************************/

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.USERS_ADMIN;
	}

	@Override
	public void onUsersLoaded(ArrayList<User> users) {
		//Do nothing
	}

	@Override
	public void onServicesLoaded(ArrayList<Service> serviceGroups) {
		//Do nothing
	}

	@Override
	public void onServiceSelected(Service service) {
		//Do nothing
	}

	@Override
	public void onMessage(String msg) {
		// Process messages are shown as confirmations, not as warnings.
		this.showConfirmMessage(null, msg);
	}

	@Override
	public void onConfirmed(boolean hasPendingOperation) {
		//Do nothing
	}

	@Override
	public void onProcessStarted() {
		//Do nothing
	}

	@Override
	public void onCancelled() {
		//Do nothing
	}

	@Override
	public void onNoResults() {
		//Do nothing
	}

	@Override
	public void processError(BaseProcess process, int errorCode, String errorMessage) {
		// The loading indicator is cleared before the warning so the error is not left behind a
		// spinner.
		this.hideLoading();
		this.showWarningMessage(null, errorMessage);
	}

	@Override
	public void initializeFragment() {
		this.hideLoading();
	}

	@Override
	public void workCancelled(BaseProcess process) {
		this.hideLoading();
	}
}

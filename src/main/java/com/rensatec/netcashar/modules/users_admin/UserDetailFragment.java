/*
 * Shows the user currently selected in UsersAdminProcess: a header with the user's image, a list
 * of detail rows, a validation graphic, and button groups that depend on whether the user has a
 * pending operation. On each resume, and when a user-detail push is consumed on back, the fragment
 * attaches as the process listener, shows loading, asks for the pending operation and draws the
 * user info. The answer comes back through onConfirmed, which hides loading and builds the
 * buttons. Buttons either call the process directly (block, remove) or open other screens.
 * Successful results from the unblock and process-operation screens close this one.
 */
package com.rensatec.netcashar.modules.users_admin;

import app.inject.BindView;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent.ButtonItem;
import com.rensatec.netcashar.commons.ui.components.items.Pnl11WithImageItemUi;
import com.rensatec.netcashar.commons.ui.components.items.WeightGraphicLeftTextItem;
import com.rensatec.netcashar.commons.ui.components.items.row.DetailRow;
import com.rensatec.netcashar.core.ImageListener;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BaseUserAdminObject;
import com.rensatec.netcashar.model.Destination;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.User;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.messages.SendMessageActivity;
import com.rensatec.netcashar.modules.messages.SendMessageFragment;
import com.rensatec.netcashar.modules.messages.inbox.MessagesProcess;
import com.rensatec.netcashar.modules.push.notifications.process.PushProcess;
import com.rensatec.netcashar.modules.users_admin.credentials.UserAdminListener;
import com.rensatec.netcashar.modules.users_admin.credentials.UserConfigProcess;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;

import java.util.ArrayList;
import java.util.List;

public class UserDetailFragment extends UserAdminBaseFragment implements UserAdminListener, ImageListener,
View.OnClickListener {

	/********************************/
	/************ BINDINGS **********/
	/********************************/

	@BindView(R.id.pendingOpGraphicItem)
	private View pendingOpGraphic;

	@BindView(R.id.headerItem)
	private View header;

	@BindView(R.id.moreUserInfoLayout)
	private LinearLayout moreUserInfoLayout;

	@BindView(R.id.noPendingOpButtonsGroup)
	private ViewGroup noPendingOpButtons;

	@BindView(R.id.pendingOpButtonsGroup)
	private ViewGroup pendingOpButtons;

	@BindView(R.id.generalOptionsButtonsGroup)
	private ViewGroup generalOptionsButtons;



	/********************************/
	/************ ACTIONS ***********/
	/********************************/

	private void openSendMessage() {
		//Preselect the user as the message destination
		UsersAdminProcess process = this.getUsersAdminProcess();
		// Nothing happens unless both the process and a selected user exist.
		if (process != null) {
			User user = process.getSelectedUser();
			if (user != null) {
				// The destination is stored in the messages process before the compose activity
				// starts, so that screen opens with this user already chosen. onActivityResult
				// clears stale destinations afterwards.
				MessagesProcess messagesProcess = this.createProcess(MessagesProcess.class, "MessagesProcess");
				Destination destination = new Destination(user.getId(), user.getUsername(), null, user.getUserImage());
				destination.setSelected(true);
				messagesProcess.selectDestination(destination);

				Intent intent = new Intent(this.getHostActivity(), SendMessageActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("SendMessageFragment.SEND_MESSAGE_MODE", SendMessageFragment.SEND_MESSAGE_FIRST_MESSAGE);
				intent.putExtras(extras);

				// Request code 500 is matched in onActivityResult, which shows the sent
				// confirmation.
				this.startActivityForResult(intent, 500);
			}
		}
	}

	/********************************/
	/********** INSTANTIATE *********/
	/********************************/
	public static UserDetailFragment newInstance() {
		return new UserDetailFragment();
	}



	/********************************/
	/************* UTIL *************/
	/********************************/
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_user_detail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void updateValidation(User user) {
		// With no user, the graphic shows 0.0 with the text "--" instead of reading from the
		// model.
		Double percentage = user != null ? user.getValidationPercentage().doubleValue() : 0.0;
		String validationText = user != null ? user.getPendingOperationTypeText() : "--";
		String percentageText = Tools.formatPercentage(percentage, 0);

		WeightGraphicLeftTextItem.bindWeightGraphic(pendingOpGraphic, percentage, validationText, percentageText, R.drawable.icn_t_iconlib_j03_w);
	}

	private void updateUserInfo(User user) {

		if (user != null) {
			String title = null;
			String value = null;
			// The header is bound before the image request. The image arrives later through
			// onImageLoaded or onResourceLoaded, which apply it only if it still matches the
			// selected user.
			Pnl11WithImageItemUi.bindUser(header, user);
			this.loadUserImage(user.getUserImage(), this);

			//Update more user info
			this.moreUserInfoLayout.removeAllViews();
			title = this.getString(R.string.user_type_key_text);
			value = user.getUserTypeText();
			// User type, security device and document number are skipped when empty. The signer
			// and sign-type rows are always added.
			if (!TextUtils.isEmpty(value)) {
				DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);
			}

			title = this.getString(R.string.is_signer_key_text);
			value = this.getString(user.isSigner() ? R.string.yes_string : R.string.no_string);
			DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);

			title = this.getString(R.string.sign_type_key_text);
			value = user.getSignerTypeText();
			DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);

			title = this.getString(R.string.security_device_key_text);
			value = user.getSecurityDevice();
			if (!TextUtils.isEmpty(value)) {
				DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);
			}

			title = this.getString(R.string.document_number_key_text);
			value = user.getDocumentID();
			if (!TextUtils.isEmpty(value)) {
				DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);
			}
		} else {
			// With no user, the header is bound with null and all five rows show "--". The isEmpty
			// checks in this branch always pass, because the value is never empty.
			Pnl11WithImageItemUi.bindUser(header, user);
			//Just reset
			this.moreUserInfoLayout.removeAllViews();
			String title = this.getString(R.string.user_type_key_text);
			String value = "--";
			if (!TextUtils.isEmpty(value)) {
				DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);
			}

			title = this.getString(R.string.is_signer_key_text);
			value = "--";
			DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);

			title = this.getString(R.string.sign_type_key_text);
			value = "--";
			DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);

			title = this.getString(R.string.security_device_key_text);
			value = "--";
			if (!TextUtils.isEmpty(value)) {
				DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);
			}

			title = this.getString(R.string.document_number_key_text);
			value = "--";
			if (!TextUtils.isEmpty(value)) {
				DetailRow.addRow(1, this.getHostActivity(), this.moreUserInfoLayout, title, value);
			}
		}
	}

	private void updateButtons(boolean pendingOperation) {

		//Process Pending Operation Buttons
		UsersAdminProcess process = this.getUsersAdminProcess();
		// Buttons are only rebuilt when a user is selected. Otherwise the groups keep whatever
		// they showed before.
		User user = process != null ? process.getSelectedUser() : null;

		if (user != null) {

			// With a pending operation, the pending group shows only the process-operation button
			// and the other group is hidden. Without one, block or unblock plus remove are shown
			// instead.
			if (pendingOperation) {
				List<ButtonItem> pendingOpList = new ArrayList<ButtonItem>();
				pendingOpList.add(new ButtonItem(R.id.processOperationButton, this, this.getString(R.string.process_operation_button_text),
						R.drawable.icn_t_iconlib_f18_b1, null, 3));
				ButtonGroupComponent.addButtons(pendingOpButtons, pendingOpList);
				this.pendingOpButtons.setVisibility(View.VISIBLE);
				this.noPendingOpButtons.setVisibility(View.GONE);
			} else {
				//Other Buttons (Other than pending operations)
				List<ButtonItem> otherList = new ArrayList<ButtonItem>();

				if (user != null) {
					BaseUserAdminObject.UserStatus status = user.getUserStatus();
					// Only ACTIVE gets the block button. Every other status gets unblock.
					switch (status) {
					case ACTIVE: {
						otherList.add(new ButtonItem(R.id.blockUserButton, this, this.getString(R.string.block_user_button_text),
								R.drawable.icn_t_iconlib_k12_b1, null, 3));
						break;
					}
					default: {
						otherList.add(new ButtonItem(R.id.unblockUserButton, this, this.getString(R.string.unblock_user_button_text),
								R.drawable.icn_t_iconlib_g17_b1, null, 3));
						break;
					}
					}
				}

				// The remove button is offered whenever there is no pending operation, whatever
				// the status.
				otherList.add(new ButtonItem(R.id.removeUserButton, this, this.getString(R.string.remove_user_button_text),
						R.drawable.icn_t_iconlib_n05_b1, null, 3));
				ButtonGroupComponent.addButtons(noPendingOpButtons, otherList);
				this.pendingOpButtons.setVisibility(View.GONE);
				this.noPendingOpButtons.setVisibility(View.VISIBLE);
			}

			//General Options
			List<ButtonItem> generalList = new ArrayList<ButtonItem>();
			String phone = null;
			String email = null;

			if (user != null) {
				phone = user.getPhone();
				email = user.getEmail();
			}

			ButtonItem callButton = new ButtonItem(R.id.callButton, this, this.getString(R.string.call_button_text),
					R.drawable.icn_t_iconlib_t01_b1, phone, 3);
			ButtonItem sendEmailButton = new ButtonItem(R.id.sendEmailButton, this, this.getString(R.string.send_email_button_text),
					R.drawable.icn_t_iconlib_m06_b1, email, 3);

			// Call and email are added only when the value is non-empty. A user with an email but
			// no phone gets email and message, but no call button.
			if (!TextUtils.isEmpty(phone))
				generalList.add(callButton);
			if (!TextUtils.isEmpty(email))
				generalList.add(sendEmailButton);
			// A message to the user opens the compose screen with the user as its destination.
			if (user != null && !TextUtils.isEmpty(user.getId()))
				generalList.add(new ButtonItem(R.id.sendMessageButton, this, this.getString(R.string.new_message_title),
						R.drawable.icn_t_iconlib_l07_b1, null, 3));

			ButtonGroupComponent.addButtons(generalOptionsButtons, generalList);
		}

	}


	/********************************/
	/***********LISTENERS ***********/
	/********************************/

	@Override
	public String getFragmentTag() {
		return "UserDetailFragment";
	}

	@Override
	public String getTitle(Resources res) {
		return this.getString(R.string.user_detail_title);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public void onUsersLoaded(ArrayList<User> users) {
		// The users argument is ignored; the selected user is read from the process. The
		// pending-operation request is sent before the info is drawn, and its answer hides loading
		// in onConfirmed.
		UsersAdminProcess process = this.getUsersAdminProcess();
		if (process != null) {
			process.attachListener(this);
			User user = process.getSelectedUser();
			if (user != null) {
                this.showLoading();
                process.retrievePendingOperation();
				this.updateUserInfo(user);
				this.updateValidation(user);
			} else {
				// With no selection, no request is made, so loading is hidden here instead.
				this.hideLoading();
			}
		}
	}

	@Override
	public void onServicesLoaded(ArrayList<Service> services) {
		//Do nothing
	}

	@Override
	public void onServiceSelected(Service service) {
		//Do nothing
	}

	@Override
	public boolean isPopAllowed() {
		// Back normally pops. When the host MainActivity holds a pending user-detail push, the
		// notification's detail is taken as a user id, the screen refreshes in place, and
		// returning false keeps it on the stack.
		boolean shouldPop = true;
		BaseFragmentActivity activity = this.getHostActivity();
		if (MainActivity.class.isInstance(activity) &&
				((MainActivity) activity).hasPendingPushFor(PushProcess.PushType.UserAdministration_UserDetail)) {
			PushProcess pushProcess = this.createProcess(PushProcess.class, "PushProcess");
			if (pushProcess != null) {
				// pollNotification takes the push off the queue, so a second back press without a
				// new push pops normally.
				PushProcess.PushMessage push = pushProcess.pollNotification();
				if (push != null) {
					String userId = push.detail;
					if (userId != null) {
						UsersAdminProcess process = this.getUsersAdminProcess();

						if (process != null) {
							// If selecting by id leaves no user but the process is still working,
							// loading is shown and the info shows "--" until a callback arrives.
							process.selectUserById(userId);
							User user = process.getSelectedUser();

							if (user != null) {
								this.showLoading();
                                process.retrievePendingOperation();
							} else if(process.isDoingWork()) {
								this.showLoading();
							}

							this.updateUserInfo(user);
							this.updateValidation(user);

							// Pop is blocked once the process exists, even if no user was found
							// for the id.
							shouldPop = false;
						}
					}
				}
			}
		}
		return shouldPop;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results act here. Code 500 confirms the sent message. Codes 1020
		// (unblock) and 1030 (process operation) both leave this screen through onBackPressed.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case 500: {
				this.showConfirmMessage(null, this.getString(R.string.message_sent_successfully));
				this.hideLoading();
				break;
			}
			case 1020:
			case 1030: {
				BaseFragmentActivity activity = this.getHostActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
				break;
			}
			}
		}
		
		// This runs for every result, cancelled ones included, so destinations added by
		// openSendMessage do not linger.
		MessagesProcess process = this.createProcess(MessagesProcess.class, "MessagesProcess");
		if(process != null){
			process.clearStaleDestinations();
		}
	}

	@Override
	public void onImageLoaded(String url, Bitmap img) {
		//User image
		UsersAdminProcess p = this.getUsersAdminProcess();
		if (p != null) {
			User user = p.getSelectedUser();
			if (user != null) {
				String userImage = user.getUserImage();
				// The image can arrive after the selection has changed. It is applied only when
				// its URL equals the current user's image name, ignoring case.
				if (!TextUtils.isEmpty(userImage) && !TextUtils.isEmpty(url) && 
						userImage.equalsIgnoreCase(url)) {
					Pnl11WithImageItemUi.setImageBitmap(header, img);
				}
			}
		}
	}

	@Override
	public void onImageFailed(String url) {
		//Do nothing
	}

	@Override
	public void onItemSelected(ContextualOption item) {
		//Do nothing
	}

	@Override
	public void onConfirmed(boolean hasPendingOperation) {
		this.hideLoading();
		this.updateButtons(hasPendingOperation);
		// The validation graphic is visible only while the user has a pending operation.
		this.pendingOpGraphic.setVisibility(hasPendingOperation ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCancelled() {
		this.hideLoading();
		// A cancelled request, and an empty result in onNoResults below, both close the screen
		// instead of showing placeholders.
		this.goBack();
	}

	@Override
	public void onNoResults() {
		this.hideLoading();
		this.goBack();
	}

	@Override
	public void onResourceLoaded(String imageName, int resourceId) {
		UsersAdminProcess p = this.getUsersAdminProcess();
		if (p != null) {
			User user = p.getSelectedUser();
			if (user != null) {
				String userImage = user.getUserImage();
				if (!TextUtils.isEmpty(userImage) && !TextUtils.isEmpty(imageName) && 
						userImage.equalsIgnoreCase(imageName)) {
					// Uses the same matching rule as onImageLoaded, but for a bundled resource
					// instead of a bitmap.
					Pnl11WithImageItemUi.setImageResource(header, resourceId);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		BaseProcess p = this.getUsersAdminProcess();
		if (p != null) {
			// Detaching before super.onDestroy stops callbacks to a fragment whose views are going
			// away. onResume attaches again.
			p.detachFromListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.processOperationButton) {
			// The token methods used below come from UserConfigProcess.
			UserConfigProcess process = this.getUsersAdminProcess();

			if (process != null) {
				String serialNumber = process.getTokenSerialNumber();
				// The checks run in order. A missing serial number warns that there is no token. A
				// known status other than 1 warns with that status's text. A null status or status
				// 1 opens the processing screen with code 1030. For example, status 2 warns, while
				// null passes.
				if (TextUtils.isEmpty(serialNumber)) {
					this.showWarningMessage(null, this.getString(R.string.no_token_message));
				} else if (process.getTokenStatus() != null && process.getTokenStatus().intValue() != 1) {
					//Any known token status other than 1 blocks the operation
					this.showWarningMessage(null, this.getString(R.string.token_pending_activation_message,
							this.getString(process.getTokenStatusTextResource())));
				} else {
					this.startActivityForResult(new Intent(this.getHostActivity(), ProcessPendingOperationActivity.class),
							1030);
				}
			}
		} else if (view.getId() == R.id.callButton) {
			UsersAdminProcess process = this.getUsersAdminProcess();
			User user = process != null ? process.getSelectedUser() : null;
			if (user != null) {
				String phone = user.getPhone();
				Tools.confirmCall(this.getHostActivity(), phone);
			}
		} else if (view.getId() == R.id.sendEmailButton) {
			UsersAdminProcess process = this.getUsersAdminProcess();
			User user = process != null ? process.getSelectedUser() : null;
			if (user != null) {
				String[] recipients = {user.getEmail()};
				// The email has a single recipient, the selected user's address, and the other
				// fields are left null.
				Tools.sendEmail(this.getHostActivity(), null, recipients, null, null);
			}
		} else if (view.getId() == R.id.sendMessageButton) {
            this.openSendMessage();
		} else if (view.getId() == R.id.blockUserButton) {
			UsersAdminProcess process = this.getUsersAdminProcess();
			if (process != null) {
				// Loading is shown before the request and stays until a listener callback such as
				// onConfirmed, onCancelled, onNoResults, processError or workCancelled hides it.
				this.showLoading();
				process.blockUser();
			}
		} else if (view.getId() == R.id.unblockUserButton) {
			// Unblocking goes through its own screen. Its successful result, code 1020, closes
			// this one.
			this.startActivityForResult(new Intent(this.getHostActivity(), UnblockUserActivity.class),
					1020);
		} else if (view.getId() == R.id.removeUserButton) {
			UsersAdminProcess process = this.getUsersAdminProcess();
			if (process != null) {
				this.showLoading();
				process.removeUser();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UsersAdminProcess process = this.getUsersAdminProcess();
		if (process != null) {
			// The listener is attached again on each resume because onDestroy detaches it.
			process.attachListener(this);

			// In the not-found state, the process is resumed and the screen leaves without drawing
			// anything.
			if (process.isUserNotFoundState()) {
				process.resume();
				this.goBack();
			} else {
				//Set status
				User user = process.getSelectedUser();
				// Loading is shown for the pending-operation request. With no user but a busy
				// process, loading is still shown, and the rows show "--" until the work reports
				// back.
				if (user != null) {
					this.showLoading();
					process.retrievePendingOperation();
				} else if(process.isDoingWork()) {
					this.showLoading();
				}

				//Load user info
				this.updateUserInfo(user);
				this.updateValidation(user);
			}
		}
	}
}

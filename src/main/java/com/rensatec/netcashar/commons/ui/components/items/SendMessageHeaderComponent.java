/*
 * Header of a message composer that holds the destinations, a subject and a body. initViews
 * attaches text watchers that forward every subject and body change to the SendMessageListener.
 * setData stores both listeners, fills the fields according to the mode and the original message,
 * then rebuilds the destinations. The subject has two views: an editable field for new messages
 * and a read-only text for forwards and responses, and both report through onSubjectChanged.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Destination;
import com.rensatec.netcashar.model.Message;
import com.rensatec.netcashar.modules.messages.SendMessageFragment;

import java.util.ArrayList;

public class SendMessageHeaderComponent extends LinearLayout {
	public interface SendMessageListener {
		void onSubjectChanged( String text );

		void onMessageChanged( String text );
	}

	/**
	 * Kept from initViews and used by setData to format the reply subject.
	 */
	private Context context;
	private CustomTextView subjectView;
	private CustomEditText subjectEdit;
	private MessageDestinationsComponent destinationsComponent;
	private MessageDestinationsComponent.DestinationsListener destinationsListener;
	private CustomEditText messageEdit;

	private SendMessageListener messageListener;

	public SendMessageHeaderComponent(final Context context) {
		super(context);

		initViews(context);
	}

	private void initViews(final Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_send_message_header, this, true);

		destinationsComponent = (MessageDestinationsComponent) findViewById(R.id.destinationsComponent);
		subjectView = (CustomTextView) findViewById(R.id.subjectTextView);
		subjectEdit = (CustomEditText) findViewById(R.id.subjectEditText);

		messageEdit = (CustomEditText) findViewById(R.id.messageEditText);

		// The read-only subject view also reports changes, since forward and response modes show
		// it in place of the edit field.
		subjectView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (messageListener != null) {
					messageListener.onSubjectChanged(subjectView.getText().toString());
				}
			}
		});

		subjectEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (messageListener != null) {
					messageListener.onSubjectChanged(subjectEdit.getText().toString());
				}
			}
		});

		messageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (messageListener != null) {
					messageListener.onMessageChanged(messageEdit.getText().toString());
				}
			}
		});
	}

	/**
	 * messageListener is assigned before any setText, so the watchers already report the values
	 * filled in here. In forward and response modes, onSubjectChanged fires twice with the same
	 * reply subject.
	 */
	public void setData(final int mode, final Message message, final String text, final String subject,
			final ArrayList<Destination> destinationList, MessageDestinationsComponent.DestinationsListener destinationsListener,
			SendMessageListener messageListener) {
		this.destinationsListener = destinationsListener;
		this.messageListener = messageListener;
		String txt = text == null ? "" : text;

		// With no original message, the subject and body are filled, but visibility stays as the
		// layout or the previous call left it.
		if (message != null) {
			switch (mode) {
			// Any mode other than forward or response puts the given subject, or an empty string,
			// in the editable field and shows that field.
			default:
				String subjectTxt = subject == null ? "" : subject;
				subjectEdit.setText(subjectTxt);
				messageEdit.setText(txt);
				subjectEdit.setVisibility(View.VISIBLE);
				subjectView.setVisibility(View.GONE);
				break;

			case SendMessageFragment.MESSAGE_FORWARD:
				subjectView.setText(context.getString(R.string.reply_message_subject_text, message.getSubject()));
				// Tricky: subjectEdit mantiene el texto del subject y subjectView muestra un Reply del subject
				subjectEdit.setText(context.getString(R.string.reply_message_subject_text, message.getSubject()));
				subjectEdit.setVisibility(View.GONE);
				subjectView.setVisibility(View.VISIBLE);
				// For a forward, a null text copies the original message body, while an empty
				// string stays empty.
				messageEdit.setText(text == null ? message.getDescription() : text);
				break;

			// A response uses the same reply-formatted subject but starts from the given text,
			// never from the original body.
			case SendMessageFragment.MESSAGE_RESPONSE:
				subjectView.setText(context.getString(R.string.reply_message_subject_text, message.getSubject()));
				subjectEdit.setText(context.getString(R.string.reply_message_subject_text, message.getSubject()));
				subjectEdit.setVisibility(View.GONE);
				subjectView.setVisibility(View.VISIBLE);
				messageEdit.setText(txt);
				break;
			}
		} else {
			String subjectTxt = subject == null ? "" : subject;
			subjectEdit.setText(subjectTxt);
			messageEdit.setText(txt);
		}

		setDestinations(mode, destinationList);
	}

	/**
	 * Uses the destinationsListener saved by setData, so a call made before setData passes null
	 * and add taps are dropped.
	 */
	public void setDestinations(final int option, final ArrayList<Destination> currentList) {
		boolean showAddButton = true;

		// Welcome-send and first-message modes hide the add button; every other mode asks for it
		// to be shown.
		if (option == SendMessageFragment.MESSAGES_WELCOME_ACTION_SEND || option == SendMessageFragment.SEND_MESSAGE_FIRST_MESSAGE) {
			showAddButton = false;
		}

		destinationsComponent.setDestinations(destinationsListener, currentList, showAddButton);
	}
}

/*
 * Reuses the Model04Item row to list a message attachment. bindAttachment turns the row into a
 * file-name line and routes row clicks to an AttachmentListener. bindAttachmentWithTerms can move
 * that click onto the termsButton icon instead. The listener lives in one static field that each
 * bind overwrites, so every bound row reports to whichever listener was passed last.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomCheckBox;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Attachment;

public class MessageAttachmentItem extends Model04Item {

	public static interface AttachmentListener {
		void onAttachmentClicked(Attachment attachment);
	}

	private static AttachmentListener attachmentListener;

	public static boolean isMessageAttachmentItem(View view) {
		Object tag = view.getTag();
		return "MessageAttachmentItem".equals(tag);
	}

	public static void bindAttachment(View view, final Attachment attachment, AttachmentListener listener) {
		if (null != view && null != attachment) {
			// A null listener is accepted; the click handlers check for it and then do nothing.
			MessageAttachmentItem.attachmentListener = listener;

			// Hidding accept checkbox
			CustomCheckBox acceptCheckBox = (CustomCheckBox) view.findViewById(R.id.acceptCheckBox);
			acceptCheckBox.setVisibility(View.GONE);

			// Showing terms title
			CustomTextView termsTitleTextView = (CustomTextView) view.findViewById(R.id.termsTextView);
			termsTitleTextView.setVisibility(View.VISIBLE);
			termsTitleTextView.setText(attachment.getFilename());

			// Hidding content size text view
			CustomTextView contentSizeTextView = (CustomTextView) view.findViewById(R.id.contentSizeTextView);
			contentSizeTextView.setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (MessageAttachmentItem.attachmentListener != null) {
						MessageAttachmentItem.attachmentListener.onAttachmentClicked(attachment);
					}
				}
			});
		}
	}

	public static void bindAttachmentWithTerms(View view, final Attachment attachment, AttachmentListener listener, boolean active) {
		if (null != view && null != attachment) {
			// Runs first so the text, the visibilities and the row click are set up. The active
			// branch then clears the row click, so only the icon reacts.
			bindAttachment(view, attachment, listener);
			if (active) {
				view.setOnClickListener(null);
				ImageView iconView = (ImageView) view.findViewById(R.id.termsButton);

				iconView.setImageResource(R.drawable.txtf_btn_a);

				iconView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (MessageAttachmentItem.attachmentListener != null) {
							MessageAttachmentItem.attachmentListener.onAttachmentClicked(attachment);
						}

					}
				});
			} else {
				// When inactive, the icon click is cleared, but the row click set by
				// bindAttachment stays, so the whole row still reports the attachment.
				ImageView iconView = (ImageView) view.findViewById(R.id.termsButton);
				iconView.setOnClickListener(null);
			}

		}
	}
}

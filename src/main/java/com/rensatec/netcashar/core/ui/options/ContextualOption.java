/*
 * Describes one entry of a contextual options menu: a category, a sort position, an optional icon
 * resource and a label, set through chained setters that return the option. Options sort by order
 * alone, while equals and hashCode compare icon, category, order and label but ignore the
 * container. createView uses an attached container's frame layout, or else builds a text button
 * when no icon is set or an icon button otherwise.
 */
package com.rensatec.netcashar.core.ui.options;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.OptionMenuComponent;

import java.io.Serializable;

public class ContextualOption implements Comparable<ContextualOption>, Serializable {
	

	/**
	 * When set, createView returns this container's layout instead of building a button.
	 */
	private OptionMenuComponent container;

	private int category;
	private int order;

	private int iconResId;
	private String label;

	protected ContextualOption() {
		super();

		// Zero means no icon, so createView builds a text button.
		this.iconResId = 0;
	}

	@Override
	public int compareTo(ContextualOption another) {
		
		// Only order is compared, so two options with the same order compare as 0 even when equals
		// is false.
		return Integer.valueOf(order).compareTo(another.getOrder());
	}

	@Override
	public boolean equals(Object obj) {
		
		boolean result = false;

		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (ContextualOption.class != obj.getClass()) {
			result = false;
		} else {

			ContextualOption other = (ContextualOption) obj;

			if (this.iconResId != other.iconResId) {
				result = false;
			} else {

				if (this.category != other.category) {
					result = false;
				} else {

					if (this.order != other.order) {
						result = false;
					} else {

						if (this.label == null) {

							if (other.label != null) {
								result = false;
							} else {
								result = true;
							}
						} else if (!this.label.equals(other.label)) {
							result = false;
						} else {
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	public int getIconResId() {
		
		return this.iconResId;
	}

	@Override
	public int hashCode() {
		
		// Folds in the same four fields that equals compares, using factor 31. For example,
		// all-zero ints and a null label give 31, then 961, 29791 and finally 923521.
		int result = 31 + this.iconResId;

		result = (31 * result) + this.category;
		result = (31 * result) + this.order;
		result = (31 * result) + ((this.label == null) ? 0 : this.label.hashCode());

		return result;
	}

	public int getCategory() {
		
		return category;
	}

	public int getOrder() {
		
		return order;
	}

	public String getLabel() {
		
		return label;
	}

	public ContextualOption setIconResId(int iconResId) {
		
		this.iconResId = iconResId;
		return this;
	}

	public ContextualOption setCategory(int category) {
		
		this.category = category;
		return this;
	}

	public ContextualOption setOrder(int order) {
		
		this.order = order;
		return this;
	}

	/**
	 * Creates the view for this option: the container's frame layout if a container is set, otherwise a text or
	 * icon button.
	 */
	public View createView(Context context) {
		

		View result;

		if (this.container != null) {

			result = this.container.getContainerFrameLayout();
		} else {

			if (this.iconResId == 0) {
				Button button = new Button(context);
				button.setText(this.label);
				// Accessibility description
				button.setContentDescription(this.label);
				result = button;
			} else {
				ImageButton button = new ImageButton(context);
				button.setImageResource(this.iconResId);
				// Accessibility description
				button.setContentDescription(this.label);
				result = button;
			}
			// Only generated buttons get the menu background, while a container's layout keeps its
			// own.
			result.setBackgroundResource(R.drawable.background_menu_items);
		}

		return result;
	}

	public void setContainer(OptionMenuComponent container) {
		
		this.container = container;
	}

	public ContextualOption setLabel(String label) {
		

		this.label = label;
		return this;
	}

}

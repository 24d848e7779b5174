/*
 * Keeps options in creation order. addOption gives them consecutive order values, and getOptions
 * sorts the list in place before returning it.
 */
package com.rensatec.netcashar.core.ui.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContextualOptions implements Serializable {
	
	
	/**
	 * Starts at -1 so the first pre-increment yields 0.
	 */
	private int nextOrder = -1;
	private List<ContextualOption> options;

	public ContextualOptions() {
		

		this.options = new ArrayList<ContextualOption>();

	}

	public List<ContextualOption> getOptions() {
		

		Collections.sort(this.options);

		return this.options;
	}

	public ContextualOption addOption(int category) {
		
		ContextualOption result;

		result = new ContextualOption();
		result.setCategory(category);
		result.setOrder(++this.nextOrder);

		this.options.add(result);

		return result;
	}


}

/*
 * Represents a selectable destination user with an id, username, company code and image URL, plus
 * mutable selected and manager flags. Destinations sort by username, ignoring case and accents,
 * through a default-locale collator.
 */
package com.rensatec.netcashar.model;

import java.text.Collator;
import java.text.Normalizer;
import java.util.Locale;

public class Destination implements Comparable<Destination>{

    private String id;
    private String username;
    private String companyCode;
    private String userImageUrl;
    private boolean isSelected=false;
    private boolean manager=false;

    /**
     * Passes on to the five-argument constructor with manager set to false.
     */
    public Destination(String id, String username, String companyCode,
	    String userImageUrl) {
	this(id, username, companyCode, userImageUrl, false);
    }

    public String getCompanyCode() {
	return companyCode;
    }

    public String getId() {
	return id;
    }

    public String getUserImageUrl() {
	return userImageUrl;
    }

    public String getUsername() {
	return username;
    }

    public boolean isManager() {
		return manager;
	}

    public boolean isSelected() {
	return isSelected;
    }

    public void setManager(boolean manager) {
		this.manager = manager;
	}

    public void setSelected(boolean isSelect) {
	this.isSelected = isSelect;
    }

    public Destination(String id, String username, String companyCode,
	    String userImageUrl, boolean manager) {
	this.id = id;
	this.username = username;
	this.companyCode = companyCode;
	this.userImageUrl = userImageUrl;
	this.manager=manager;
    }

	@Override
	public int compareTo(Destination another) {
		// A null argument keeps this value of 1, so this instance sorts after null.
		int result = 1;

		if (another != null) {
			String leftText;
			String rightText;
			// A null username on either side becomes "". Two null usernames therefore compare
			// equal, and a null one sorts like an empty name.
			if (this.username != null) {
				leftText = this.username;
				rightText = another.username != null ? another.username : "";
			} else {
				if (another.username != null) {
					leftText = "";
					rightText = another.username;
				} else {
					leftText = rightText = "";
				}
			}

			Locale locale = Locale.getDefault();
			Collator collator = Collator.getInstance(locale);
			// PRIMARY strength, together with NFKD decomposition and lowercasing, makes "Álvaro"
			// and "alvaro" compare as 0.
			collator.setStrength(Collator.PRIMARY);

			leftText = Normalizer.normalize(leftText, Normalizer.Form.NFKD).toLowerCase(locale);
			rightText = Normalizer.normalize(rightText, Normalizer.Form.NFKD).toLowerCase(locale);

			result = collator.compare(leftText, rightText);
		}
		return result;
	}
}

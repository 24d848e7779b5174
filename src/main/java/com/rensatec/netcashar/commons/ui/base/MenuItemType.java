package com.rensatec.netcashar.commons.ui.base;

/**
 * Ordinals follow declaration order, so inserting a value mid-list shifts the ordinals of later
 * values.
 */
public enum MenuItemType {
	GLOBAL_POSITION, SIGNATURES_AND_FILES, LOCATION, CONTACT_US, ABOUT, LANGUAGE, OPERATIONS, USERS_ADMIN, TOKEN_SOFTWARE, MESSAGES,
	ALERTS, CONTACT_MANAGER
}

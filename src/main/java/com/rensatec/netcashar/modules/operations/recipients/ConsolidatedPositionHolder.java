/*
 * Keeps the last parsed consolidated positions in one eagerly created shared instance;
 * getPositions returns null until setPositions is first called, and each call replaces the stored
 * list.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import java.util.ArrayList;

public class ConsolidatedPositionHolder {

	private static ConsolidatedPositionHolder instance = new ConsolidatedPositionHolder();

	private ArrayList<CompanyPosition> positions;

	private ConsolidatedPositionHolder() {
	}

	public static ConsolidatedPositionHolder getInstance() {
		return instance;
	}

	public ArrayList<CompanyPosition> getPositions() {
		return positions;
	}

	public void setPositions(ArrayList<CompanyPosition> positions) {
		this.positions = positions;
	}

}

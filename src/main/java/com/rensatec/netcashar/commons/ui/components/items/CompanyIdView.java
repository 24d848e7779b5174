/*
 * A LinearLayout that inflates its own layout and shows a company identifier, with an optional
 * company-name row below it. The two setData overloads keep the companyId and company fields in
 * step with the text views. A full AssociatedCompany fills both rows and shows the name row. A
 * bare id clears the company and hides the name row. The getters return whatever the last setData
 * call stored.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.AssociatedCompany;

public class CompanyIdView extends LinearLayout {

	private TextView identifierTextView;
	private TextView companyDescriptionTextView;
	
	private String companyId;
	private AssociatedCompany company;
	
	public CompanyIdView(Context context) {
		super(context);
		initViews();	
	}
	
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this view and the
		// findViewById calls below can find them. This must run before any setData call, because
		// setData uses the two fields.
		inflater.inflate(R.layout.item_layout_document_id, this, true);
		identifierTextView = (TextView) findViewById(R.id.identifierTextView);
		companyDescriptionTextView = (TextView) findViewById(R.id.companyDescriptionTextView);
	}
	
	public AssociatedCompany getCompany() {
		return company;
	}
	
	public String getCompanyId() {
		return companyId;
	}
	
	public void setData(AssociatedCompany company) {
		this.company = company;
		// With a null company, only the company field changes. companyId and both text views keep
		// their earlier values.
		if (company!=null) {
			this.companyId = company.getId();
			String companyDescription = company.getName();
			identifierTextView.setText(companyId);
			companyDescriptionTextView.setText(companyDescription);
			companyDescriptionTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * With a bare id the company becomes null and the description row is hidden.
	 * setData(AssociatedCompany) makes it visible again.
	 */
	public void setData(String companyId) {
		this.company = null;
		this.companyId = companyId;
		// With a null id, both fields become null, but the text views and the name row's
		// visibility are left as they were.
		if (companyId != null) {
			identifierTextView.setText(companyId);
			companyDescriptionTextView.setVisibility(View.GONE);
		}
	}
}

/*
 * Holds one alert as its constructor built it; only the read flag and the selection flag can
 * change afterwards, and selected is not a constructor argument, so it starts false.
 */
package com.rensatec.netcashar.model;

import java.util.Date;

public class Alert {
	private Integer id;
	private String title;
	private String description;
	private Integer criticality;
	private Date date;
	/**
	 * Boxed, so callers of getRead must allow for null, unlike the primitive selected.
	 */
	private Boolean read;
	private boolean selected;
	private AlertType type;
	private String link;
	
	/**
	 * Stored as given and only read back through getters; nothing in this class interprets them.
	 */
	private Integer pageNumber;
	private Boolean more;
	
	public Alert(Integer id, String title, String description,
			Integer criticality, Date date, Boolean read, AlertType type, String link, Integer pageNumber, Boolean more) {
		super();
		this.id = id;
		this.title = title;
		this.description = description;
		this.criticality = criticality;
		this.date = date;
		this.read = read;
		this.type = type;
		this.link = link;
		this.pageNumber = pageNumber;
		this.more = more;
	}
	
	public Integer getCriticality() {
		return criticality;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getLink() {
		return link;
	}
	
	public Boolean getMore() {
		return more;
	}
	
	public Integer getPageNumber() {
		return pageNumber;
	}
	
	public Boolean getRead() {
		return read;
	}
	
	public String getTitle() {
		return title;
	}
	
	public AlertType getType() {
		return type;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setRead(Boolean read) {
		this.read = read;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

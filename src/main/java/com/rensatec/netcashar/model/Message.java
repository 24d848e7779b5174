/*
 * Mutable model of one message: subject, body, priority, send date and its split into years,
 * months, days, hours and minutes, status flags, sender, receivers and attachments. Every value
 * comes from the constructor and most have setters, while the attachments and the thread flag are
 * fixed after construction. Selection is kept separately as a primitive flag that always starts
 * false.
 */
package com.rensatec.netcashar.model;

import java.util.ArrayList;
import java.util.Date;

public class Message {

  private Integer id;
  private String subject;
  private String description;
  private Integer priority;
  private Boolean hasAttachments;
  private Integer origin;
  private Integer threadId;
  private Date sendDate;
  private Integer years;
  private Integer months;
  private Integer days;
  private Integer hours;
  private Integer minutes;
  private Boolean today;
  private Boolean removed;
  private Boolean hasHiddenReceivers;
  private Boolean sent;
  private Boolean read;
  private Boolean noReply;

  private Sender sender;
  private ArrayList<Receiver> receivers;
  /**
   * Primitive, so it is never null; it is not a constructor parameter and changes only through
   * setSelected.
   */
  private boolean selected;
  private ArrayList<Attachment> attachments;
  /**
   * The false initializer is always replaced by the constructor argument, which may be null.
   */
  private Boolean messageOfThread = false;

  /**
   * Stores every argument as given, without copies or checks, so the lists are shared with the
   * caller and any later changes to them show through the getters.
   */
  public Message(Integer id, String subject, String description, Integer priority, Boolean hasAttachments, Integer origin, Integer threadId,
      Date sendDate, Integer years, Integer months, Integer days, Integer hours, Integer minutes, Boolean today, Boolean removed,
      Boolean hasHiddenReceivers, Boolean sent, Boolean read, Boolean noReply, Sender sender, ArrayList<Receiver> receivers,
      ArrayList<Attachment> attachments, Boolean messageOfThread) {
    this.id = id;
    this.subject = subject;
    this.description = description;
    this.priority = priority;
    this.hasAttachments = hasAttachments;
    this.origin = origin;
    this.threadId = threadId;
    this.sendDate = sendDate;
    this.years = years;
    this.months = months;
    this.days = days;
    this.hours = hours;
    this.minutes = minutes;
    this.today = today;
    this.removed = removed;
    this.hasHiddenReceivers = hasHiddenReceivers;
    this.sent = sent;
    this.read = read;
    this.noReply = noReply;
    this.sender = sender;
    this.receivers = receivers;
    // Reset here so every new message starts unselected.
    this.selected = false;
    this.attachments = attachments;
    this.messageOfThread = messageOfThread;
  }

  /**
   * Returns the stored list itself, so changes to it alter this message.
   */
  public ArrayList<Attachment> getAttachments() {
    return attachments;
  }

  public Integer getDays() {
    return days;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Boxed flag that can be null; it is a separate value from the attachments list and is not
   * derived from it.
   */
  public Boolean getHasAttachments() {
    return hasAttachments;
  }

  public Boolean getHasHiddenReceivers() {
    return hasHiddenReceivers;
  }

  public Integer getHours() {
    return hours;
  }

  public Integer getId() {
    return id;
  }

  public Integer getMinutes() {
    return minutes;
  }

  public Integer getMonths() {
    return months;
  }

  public Boolean getNoReply() {
    return noReply;
  }

  public Integer getOrigin() {
    return origin;
  }

  public Integer getPriority() {
    return priority;
  }

  public Boolean getRead() {
    return read;
  }

  /**
   * Returns the stored list itself, so callers can add or remove receivers on this message.
   */
  public ArrayList<Receiver> getReceivers() {
    return receivers;
  }

  public Boolean getRemoved() {
    return removed;
  }

  public Date getSendDate() {
    return sendDate;
  }

  public Sender getSender() {
    return sender;
  }

  public Boolean getSent() {
    return sent;
  }

  public String getSubject() {
    return subject;
  }

  public Integer getThreadId() {
    return threadId;
  }

  /**
   * A stored flag supplied from outside, not computed from sendDate.
   */
  public Boolean getToday() {
    return today;
  }

  public Integer getYears() {
    return years;
  }

  /**
   * Returns a Boolean that is null when the constructor received null, so unboxing it in a
   * condition can throw a NullPointerException.
   */
  public Boolean isMessageOfThread() {
    return this.messageOfThread;
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * The date-part fields are updated independently; nothing here recomputes them from sendDate or
   * checks them against it.
   */
  public void setDays(Integer days) {
    this.days = days;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setHasAttachments(Boolean hasAttachments) {
    this.hasAttachments = hasAttachments;
  }

  public void setHasHiddenReceivers(Boolean hasHiddenReceivers) {
    this.hasHiddenReceivers = hasHiddenReceivers;
  }

  public void setHours(Integer hours) {
    this.hours = hours;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setMinutes(Integer minutes) {
    this.minutes = minutes;
  }

  public void setMonths(Integer months) {
    this.months = months;
  }

  public void setNoReply(Boolean noReply) {
    this.noReply = noReply;
  }

  public void setOrigin(Integer origin) {
    this.origin = origin;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public void setRead(Boolean read) {
    this.read = read;
  }

  public void setReceivers(ArrayList<Receiver> receivers) {
    this.receivers = receivers;
  }

  public void setRemoved(Boolean removed) {
    this.removed = removed;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Does not update years, months, days, hours or minutes.
   */
  public void setSendDate(Date sendDate) {
    this.sendDate = sendDate;
  }

  public void setSender(Sender sender) {
    this.sender = sender;
  }

  public void setSent(Boolean sent) {
    this.sent = sent;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setThreadId(Integer threadId) {
    this.threadId = threadId;
  }

  public void setToday(Boolean today) {
    this.today = today;
  }

  public void setYears(Integer years) {
    this.years = years;
  }
}

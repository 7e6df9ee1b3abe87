/*
 * Message record mapped to and from JSON by Gson through @SerializedName, and Serializable so it
 * can be passed as a whole object. Every mapped field is a String, including the dates and the
 * opened flag. position has no annotation, so Gson uses the field name itself as its key.
 */
package com.pellarex.sincere.hospice.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {
	/**
	 * Each annotation repeats the field name, so the JSON key stays fixed even if the field is
	 * renamed.
	 */
	@SerializedName("msgId")
	private String msgId;

	@SerializedName("agencyId")
	private String agencyId;

	@SerializedName("openedDate")
	private String openedDate;

	/**
	 * sendDate and openedDate are strings with no format enforced; no parsing happens in this
	 * class.
	 */
	@SerializedName("sendDate")
	private String sendDate;

	@SerializedName("userId")
	private String userId;

	@SerializedName("subject")
	private String subject;

	@SerializedName("messageText")
	private String messageText;

	@SerializedName("fromUser")
	private String fromUser;

	@SerializedName("toUser")
	private String toUser;

	/**
	 * isOpened is a string flag, not a boolean, so callers have to compare its text.
	 */
	@SerializedName("isOpened")
	private String isOpened;

	/**
	 * msgIUd is mapped to its own key and kept apart from msgId; the two are never synced.
	 */
	@SerializedName("msgIUd")
	private String msgIUd;

	@SerializedName("fromUserId")
	private String fromUserId;

	/**
	 * position is a plain int that defaults to 0 until it is set.
	 */
	private int position;

	/**
	 * Sets only the sender and the text; every other field stays null and position stays 0.
	 */
	public Message(String sender, String message){
		this.fromUser = sender;
		this.messageText = message;
	}

	/**
	 * Empty constructor that leaves every field at its default, for filling through setters.
	 */
	public Message(){

	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getOpenedDate() {
		return openedDate;
	}

	public void setOpenedDate(String openedDate) {
		this.openedDate = openedDate;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getIsOpened() {
		return isOpened;
	}

	public void setIsOpened(String isOpened) {
		this.isOpened = isOpened;
	}

	public String getMsgIUd() {
		return msgIUd;
	}

	public void setMsgIUd(String msgIUd) {
		this.msgIUd = msgIUd;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}

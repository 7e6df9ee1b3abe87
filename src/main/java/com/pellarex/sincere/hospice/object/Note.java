/*
 * Note record mapped by Gson from five JSON keys, all strings, plus a static helper that adds the
 * visit-note script resource to HTML content.
 */
package com.pellarex.sincere.hospice.object;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pellarex.sincere.hospice.R;

import java.io.Serializable;

public class Note implements Serializable {
	@SerializedName("noteTemplateId")
	private String noteTemplateId;

	@SerializedName("status")
	private String status;

	@SerializedName("noteLabel")
	private String noteLabel;

	/**
	 * pageNo is held as text, so any numeric ordering needs a conversion done elsewhere.
	 */
	@SerializedName("pageNo")
	private String pageNo;

	@SerializedName("htmlContent")
	private String htmlContent;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNoteLabel() {
		return noteLabel;
	}

	public void setNoteLabel(String noteLabel) {
		this.noteLabel = noteLabel;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public String getNoteTemplateId() {
		return noteTemplateId;
	}

	public void setNoteTemplateId(String noteTemplateId) {
		this.noteTemplateId = noteTemplateId;
	}

	/**
	 * Returns htmlContent with the string resource visit_note_javascript appended at its end; the
	 * argument itself is not changed. A null htmlContent makes the StringBuilder constructor throw
	 * a NullPointerException. Context is needed only to read the resource.
	 */
	public static String addJavascript(String htmlContent, final Context context) {
		StringBuilder sb = new StringBuilder(htmlContent);
		sb.append(context.getString(R.string.visit_note_javascript));

		return sb.toString();
	}
}

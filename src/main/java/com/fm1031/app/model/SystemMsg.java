/*
 * ORMLite maps each annotated private field to a column of system_msg. The setters fill an entry
 * before it is stored, and the getters read back cid, type, content and icon.
 */
package com.fm1031.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An entry of the local message list (type 6: a circle I posted in; cid is the circle). Stored
 * with ORMLite and broadcast as an extra.
 */
@DatabaseTable(tableName = "system_msg")
public class SystemMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id is the primary key, so two entries with the same id cannot exist side by side in the
	 * table.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private int cid;
	@DatabaseField
	private int type;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String icon;
	/**
	 * Held as an int, so widen it, for example by multiplying by 1000L, before treating it as a
	 * millisecond time.
	 */
	@DatabaseField
	private int time; // 秒

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTime(int time) {
		this.time = time;
	}
}

/*
 * Holds the id and the display name of one dropdown item as strings, with plain getters and
 * setters.
 */
package com.bralazo.mengwushe.data;

/**
 * 下拉框的一项
 */
public class SpinnerData {
	private String _id;
	private String _name;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}
}

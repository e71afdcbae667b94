/*
 * Holds one color option and whether it is checked. id can be set but has no getter here, so only
 * color and check can be read back.
 */
package com.bralazo.mengwushe.data;

/**
 * 商品颜色
 */
public class ProductColorData {
	private String color;
	private int id;
	private boolean check;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}

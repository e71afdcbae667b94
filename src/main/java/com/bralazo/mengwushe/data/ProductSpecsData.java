/*
 * Holds one spec option and whether it is checked. id can be set but has no getter here, so only
 * spec and check can be read back.
 */
package com.bralazo.mengwushe.data;

/**
 * 商品规格
 */
public class ProductSpecsData {
	private String spec;
	private int id;
	private boolean check;

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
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

/*
 * Holds one product attribute combination: its key, its price as a BigDecimal, which keeps decimal
 * amounts exact, its SKU and its stock count. For example, spec L with color red gives the key
 * "L_red_".
 */
package com.bralazo.mengwushe.data;

import java.math.BigDecimal;

/**
 * 商品属性组合：key为"规格_颜色_"
 */
public class ProductCombinAttrData {
	private String key;
	private BigDecimal price;
	private String sku;
	private int stock;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}
}

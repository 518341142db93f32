/*
 * A Serializable dish record with a category id, name, price, image id, image URL, unit and
 * specialty flag, all strings. Only the category and the specialty flag have setters, so those two
 * can change after loading while the rest stay as built.
 */
package com.drabelio.drabelio_b.common.bean;

import java.io.Serializable;

/**
 * 菜品
 */
public class DishListBean implements Serializable {

	private String cate_id;
	private String id;
	private String name;
	private String price;
	private String img_id;
	private String unit;
	private String is_specialty;
	private String image_url;

	public DishListBean() {
	}

	/**
	 * The parameter order differs from the field order: id comes fifth, after img_id, so
	 * positional calls must follow this signature rather than the field list.
	 */
	public DishListBean(String cate_id, String name, String price, String img_id, String id, String unit, String is_specialty, String image_url) {
		this.cate_id = cate_id;
		this.name = name;
		this.price = price;
		this.img_id = img_id;
		this.id = id;
		this.unit = unit;
		this.is_specialty = is_specialty;
		this.image_url = image_url;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getUnit() {
		return unit;
	}

	public String getIs_specialty() {
		return is_specialty;
	}

	public void setIs_specialty(String is_specialty) {
		this.is_specialty = is_specialty;
	}

	public String getImage_url() {
		return image_url;
	}
}

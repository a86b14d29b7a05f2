package com.lorvanex.dresden.businesspunk.adapter;

/**
 * One entry of an issue's table of contents: its section, its text and the name of its thumbnail
 * image.
 */
public class InhaltDataStructure {

	public String category;
	public String description;
	public String imgUrl;

	/**
	 * The values are stored as given, and callers read the public fields directly.
	 */
	public InhaltDataStructure(String category, String description, String imgUrl) {
		this.category = category;
		this.description = description;
		this.imgUrl = imgUrl;
	}
}

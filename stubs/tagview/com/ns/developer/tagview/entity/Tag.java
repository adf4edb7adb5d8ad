// Stand-in for the TagCloudLinkView library's tag entity (com.ns.developer.tagview).
package com.ns.developer.tagview.entity;

/**
 * One tag: a caller-chosen id and the text shown.
 */
public class Tag {
	private final int id;
	private final String text;

	public Tag(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}

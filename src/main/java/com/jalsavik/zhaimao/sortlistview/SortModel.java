package com.jalsavik.zhaimao.sortlistview;

/**
 * A city of the city picker: {id, name} from GETCITY, plus the first pinyin letter the picker
 * sorts and groups it by.
 */
public class SortModel {
	private String id;
	private String name;
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		return "SortModel [id=" + id + ", name=" + name + ", sortLetters=" + sortLetters + "]";
	}
}

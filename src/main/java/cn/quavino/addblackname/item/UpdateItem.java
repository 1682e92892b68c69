/*
 * Mutable holder for a status code and three text fields. The text fields start as empty strings,
 * so their getters return non-null until a setter stores null, and status starts at 0.
 */
package cn.quavino.addblackname.item;

public class UpdateItem {
	private int status;
	private String title = "";
	private String description = "";
	private String link = "";

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}

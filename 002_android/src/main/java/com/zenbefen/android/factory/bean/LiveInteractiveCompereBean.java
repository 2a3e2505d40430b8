package com.zenbefen.android.factory.bean;

/**
 * The host of a channel's chat, shown above the host chat.
 */
public class LiveInteractiveCompereBean {
	private String username;
	private String brief;
	private Indexpic indexpic;

	public LiveInteractiveCompereBean(String username, String brief, String indexpicUrl) {
		this.username = username;
		this.brief = brief;
		this.indexpic = new Indexpic(indexpicUrl);
	}

	public String getUsername() { return username; }
	public String getBrief() { return brief; }
	public Indexpic getIndexpic() { return indexpic; }

	/** The host's picture. */
	public static class Indexpic {
		private String url;

		public Indexpic(String url) { this.url = url; }
		public String getUrl() { return url; }
	}
}

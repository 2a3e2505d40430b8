package com.zenbefen.android.factory.bean;

/**
 * One chat message: text, an image, a recorded clip and a place, each of them optional.
 */
public class LiveInteractiveMessageBean {
	private int id;
	private String user_name;
	private String create_time;
	private String message;
	private String img_url;
	private String audio_url;
	private String audio_duration;
	private String location;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getUser_name() { return user_name; }
	public void setUser_name(String user_name) { this.user_name = user_name; }
	public String getCreate_time() { return create_time; }
	public void setCreate_time(String create_time) { this.create_time = create_time; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getImg_url() { return img_url; }
	public void setImg_url(String img_url) { this.img_url = img_url; }
	public String getAudio_url() { return audio_url; }
	public void setAudio_url(String audio_url) { this.audio_url = audio_url; }
	public String getAudio_duration() { return audio_duration; }
	public void setAudio_duration(String audio_duration) { this.audio_duration = audio_duration; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
}

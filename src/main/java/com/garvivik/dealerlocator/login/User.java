/*
 * Holds the logged-in user's identity as plain fields with getters and setters, and nothing is
 * checked or derived. The facebookUser flag tells which fields carry meaning: the account fields
 * email and username, or the three facebook fields.
 */
package com.garvivik.dealerlocator.login;

/**
 * The logged-in user. An account user has email and username; a Facebook user has the Facebook
 * id, name and email instead.
 */
public class User {

	private int userid;
	private String email;
	private String username;
	private String facebookid;
	private String facebookname;
	private String facebookemail;
	/**
	 * Chooses which set of fields applies. It defaults to false, so a new User counts as an
	 * account user until it is set.
	 */
	private boolean facebookUser;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFacebookid() {
		return facebookid;
	}

	public void setFacebookid(String facebookid) {
		this.facebookid = facebookid;
	}

	public String getFacebookname() {
		return facebookname;
	}

	public void setFacebookname(String facebookname) {
		this.facebookname = facebookname;
	}

	public String getFacebookemail() {
		return facebookemail;
	}

	public void setFacebookemail(String facebookemail) {
		this.facebookemail = facebookemail;
	}

	public boolean isFacebookUser() {
		return facebookUser;
	}

	public void setFacebookUser(boolean facebookUser) {
		this.facebookUser = facebookUser;
	}
}

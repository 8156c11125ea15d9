/*
 * Immutable holder that pairs a user identifier, profile type, nickname and priority with a
 * QlinkUsrProfile; it only stores and returns what its constructors receive.
 */
package com.tencent.qlink.data;

public class QlinkUsrProfileEx {

	private String uin;
	private int profileType;
	private String nickname;
	private int priority;
	private QlinkUsrProfile profile;
	
	public QlinkUsrProfileEx(String uin, int profileType, String nickname, QlinkUsrProfile profile) {
		this.uin = uin;
		this.profileType = profileType;
		this.nickname = nickname;
		this.profile = profile;
		// Callers that leave out priority get 90, while the five-argument constructor stores
		// whatever priority it is given, unchecked.
		this.priority = 90;		//默认优先级
	}
	
	public QlinkUsrProfileEx(String uin, int profileType, String nickname, int priority ,QlinkUsrProfile profile) {
		this.uin = uin;
		this.profileType = profileType;
		this.nickname = nickname;
		this.priority = priority;
		this.profile = profile;
	}

	public String getUin() {
		return uin;
	}

	public int getProfileType() {
		return profileType;
	}

	public String getNickname() {
		return nickname;
	}
	

	public int getPriority() {
		return priority;
	}

	public QlinkUsrProfile getProfile() {
		return profile;
	}
}

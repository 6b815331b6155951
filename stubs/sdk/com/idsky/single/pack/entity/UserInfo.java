// Stand-in for the Whale SDK's signed-in user, as its channel plug-ins and Whale.UserInfo carry it.
package com.idsky.single.pack.entity;

public class UserInfo {
	public String username;
	public String nickname;
	public String openId;
	public String token;
	public String channelUserId;
	public String channelUserName;
	public String head;
	public String sessionId;
	public String gameId;
	public int loginStatus;
}

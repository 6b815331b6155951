// Stand-in for the Whale SDK's login settings: the login type the next Whale.login uses.
package com.idsky.single.pack.entity;

public class LoginInfo {
	public int loginType;
}

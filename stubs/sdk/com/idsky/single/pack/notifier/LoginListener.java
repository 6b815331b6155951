// Stand-in for the Whale SDK's channel login listener.
package com.idsky.single.pack.notifier;

import com.idsky.single.pack.entity.UserInfo;

public interface LoginListener {
	void onSuccess(UserInfo userInfo);

	void onFailed(int code, String message);

	void onCancel();
}

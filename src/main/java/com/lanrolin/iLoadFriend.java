/*
 * Callback contract taking a list position and the FriendInfo there.
 */
package com.lanrolin;

public interface iLoadFriend {
	void onFriendClick(int position, FriendInfo item);
}

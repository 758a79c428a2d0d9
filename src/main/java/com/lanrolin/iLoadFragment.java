/*
 * Callback contract taking a list position and the FeedItem there.
 */
package com.lanrolin;

public interface iLoadFragment {
	void onItemClick(int position, FeedItem item);
}

/*
 * Callback contract for resetting and decrementing a notification count.
 */
package com.lanrolin;

public interface iNotification {
	void resetNotificationCount();
	void reduceNotificationCount();
}

/*
 * Callback carrying one success flag; Wishlist sends true after each insert.
 */
package com.lanrolin;

public interface iRequestStatus {
	void onComplete(boolean success);
}

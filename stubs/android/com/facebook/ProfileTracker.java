// Stand-in for Facebook's ProfileTracker (only used as a type).
package com.facebook;

public abstract class ProfileTracker {
}

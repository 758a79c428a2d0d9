/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanrolin;

public class NativeAdList {
}

// Stands in for the support library's @ColorInt (ShowcaseView refers to it).
package android.support.annotation;

public @interface ColorInt {}

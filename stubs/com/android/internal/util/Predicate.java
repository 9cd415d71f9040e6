/*
 * Stand-in for the hidden platform interface com.android.internal.util.Predicate, because Fresco
 * 0.12 calls it and the android-all 15 jar Robolectric serves lacks it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

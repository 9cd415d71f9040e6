/*
 * Stand-in for com.b.a.b.d, the parse exception of the maker's small HTTP helper, because that
 * helper library is not served by any registry.
 */
package com.b.a.b;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}

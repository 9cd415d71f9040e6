/*
 * Stand-in for com.b.a.b.e, the answer callback of the maker's small HTTP helper, because that
 * helper library is not served by any registry. Both methods are called on the main thread.
 */
package com.b.a.b;

public interface e {
    /**
     * The parsed response; may be null when the parser returned null.
     */
    void a(Object response);

    void a(Exception e);
}

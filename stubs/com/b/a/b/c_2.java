/*
 * Stand-in for com.b.a.b.c_2, the response parser of the maker's small HTTP helper, because that
 * helper library is not served by any registry. It runs on the okhttp thread.
 */
package com.b.a.b;

import java.io.IOException;

import okhttp3.Response;

public interface c_2<T> {
    T a(Response response) throws d, IOException;
}

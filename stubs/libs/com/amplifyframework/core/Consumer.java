// Stand-in for Amplify's one-value callback (the sign-in service is not rebuilt).
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}

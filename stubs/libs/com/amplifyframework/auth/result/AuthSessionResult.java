// Stand-in for Amplify's session value holder (the sign-in service is not rebuilt).
package com.amplifyframework.auth.result;

public class AuthSessionResult<T> {
    private final T value;

    public AuthSessionResult(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}

// Stand-in for Amplify's no-argument callback (the sign-in service is not rebuilt).
package com.amplifyframework.core;

public interface Action {
    void call();
}

// Stand-in for the AWS mobile client's user states (the sign-in service is not rebuilt).
package com.amazonaws.mobile.client;

public enum UserState {
    SIGNED_IN, SIGNED_OUT
}

// Stand-in for the AWS mobile client's callback (the sign-in service is not rebuilt).
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}

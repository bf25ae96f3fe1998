// Stand-in for the AWS mobile sign-in provider type (the sign-in service is not rebuilt): the provider's display name.
package com.amazonaws.mobile.auth.core;

public interface IdentityProvider {
    String getDisplayName();
}

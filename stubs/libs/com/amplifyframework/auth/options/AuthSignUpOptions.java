// Stand-in for Amplify's sign-up options (the sign-in service is not rebuilt): the user attributes given.
package com.amplifyframework.auth.options;

import com.amplifyframework.auth.AuthUserAttributeKey;

import java.util.HashMap;
import java.util.Map;

public class AuthSignUpOptions {
    private final Map<String, String> userAttributes;

    private AuthSignUpOptions(Map<String, String> userAttributes) {
        this.userAttributes = userAttributes;
    }

    /** The attribute values by key string, e.g. "email". */
    public Map<String, String> getUserAttributes() {
        return userAttributes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, String> userAttributes = new HashMap<>();

        public Builder userAttribute(AuthUserAttributeKey key, String value) {
            userAttributes.put(key.getKeyString(), value);
            return this;
        }

        public AuthSignUpOptions build() {
            return new AuthSignUpOptions(userAttributes);
        }
    }
}

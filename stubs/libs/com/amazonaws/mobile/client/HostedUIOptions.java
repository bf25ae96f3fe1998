// Stand-in for the AWS mobile client's hosted sign-in page options (the sign-in service is not rebuilt): the scopes asked for.
package com.amazonaws.mobile.client;

public class HostedUIOptions {
    private final String[] scopes;

    private HostedUIOptions(String[] scopes) {
        this.scopes = scopes;
    }

    public String[] getScopes() {
        return scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String[] scopes = new String[0];

        public Builder scopes(String... scopes) {
            this.scopes = scopes;
            return this;
        }

        public HostedUIOptions build() {
            return new HostedUIOptions(scopes);
        }
    }
}

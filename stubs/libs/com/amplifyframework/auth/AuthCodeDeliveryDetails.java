// Stand-in for Amplify's code delivery details (the sign-in service is not rebuilt): where a confirmation code went.
package com.amplifyframework.auth;

public class AuthCodeDeliveryDetails {
    public enum DeliveryMedium { EMAIL }

    private final String destination;
    private final DeliveryMedium deliveryMedium;

    public AuthCodeDeliveryDetails(String destination, DeliveryMedium deliveryMedium) {
        this.destination = destination;
        this.deliveryMedium = deliveryMedium;
    }

    public String getDestination() {
        return destination;
    }

    public DeliveryMedium getDeliveryMedium() {
        return deliveryMedium;
    }
}

// Stand-in: the Adyen checkout SDK's environment (which Adyen region a payment is made in). The
// Adyen checkout SDK is not served and Adyen is a billing service, so it is not rebuilt; this holds
// only the environments the app names.
package com.adyen.checkout.core.api;

public final class Environment {
    public static final Environment TEST = new Environment("test");
    public static final Environment EUROPE = new Environment("europe");
    public static final Environment UNITED_STATES = new Environment("united_states");
    public static final Environment AUSTRALIA = new Environment("australia");
    public static final Environment INDIA = new Environment("india");
    public static final Environment APSE = new Environment("apse");

    private final String name;

    private Environment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

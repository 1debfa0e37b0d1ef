/*
 * Stand-in for the User Messaging Platform's ConsentRequestParameters (consent SDK, not served by the
 * registry): an empty parameter set built by its Builder.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

/*
 * Stand-in for the Google Mobile Ads library's AdRequest, written for this project: the ads are
 * offline placeholders, so a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

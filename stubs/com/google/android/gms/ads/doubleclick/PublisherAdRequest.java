/*
 * Stand-in for Google Mobile Ads' doubleclick PublisherAdRequest (an ad service, not rebuilt
 * here): an empty request made by its Builder.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    private PublisherAdRequest() { }

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}

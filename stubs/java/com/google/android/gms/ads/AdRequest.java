// Stand-in for the Google Mobile Ads library's AdRequest; it carries nothing and requests nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

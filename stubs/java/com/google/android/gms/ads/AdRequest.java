// Stand-in for the ads SDK (com.google.android.gms:play-services-ads), which no registry here
// serves: a request for an ad. It carries nothing, as no ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code reported when no ad is served for a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

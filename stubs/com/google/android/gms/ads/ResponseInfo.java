// Stand-in for AdMob's ResponseInfo: the id of the answer that filled an ad.
package com.google.android.gms.ads;

import java.util.UUID;

public final class ResponseInfo {
    private final String id = UUID.randomUUID().toString();

    public String getResponseId() {
        return id;
    }
}

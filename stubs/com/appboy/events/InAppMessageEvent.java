// Stand-in for Braze's InAppMessageEvent: an in-app message to show, published on the Braze stand-in's bus.
package com.appboy.events;

public final class InAppMessageEvent {
    public final Object message;
    public final String userId;

    public InAppMessageEvent(Object message, String userId) {
        this.message = message;
        this.userId = userId;
    }
}

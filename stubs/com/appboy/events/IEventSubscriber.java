// Stand-in for Braze's IEventSubscriber: what subscribes to an event class on the Braze stand-in's event bus.
package com.appboy.events;

public interface IEventSubscriber {
    void trigger(Object event);
}

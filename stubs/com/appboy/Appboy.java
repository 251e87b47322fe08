// Stand-in for Braze's Appboy: there is no Braze server here; events stay in a local list, the user keeps its attributes.
// The SDK's event bus (bus) carries its events to its own subscribers (app.braze.subscribers), which the stand-in
// registers as the SDK does; it publishes the session events, and a data flush hands the stored events to sent.
package com.appboy;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import app.braze.subscribers.CardsUpdatedSubscriber;
import app.braze.subscribers.ContentCardSubscriber;
import app.braze.subscribers.ContentCardUpdateSubscriber;
import app.braze.subscribers.ErrorLogSubscriber;
import app.braze.subscribers.GeofenceConfigSubscriber;
import app.braze.subscribers.InAppMessageSubscriber;
import app.braze.subscribers.NoSessionSubscriber;
import app.braze.subscribers.OpenSessionSubscriber;
import app.braze.subscribers.SessionDataSubscriber;
import app.braze.subscribers.SessionEndSubscriber;
import app.braze.subscribers.SessionEventSubscriber;
import app.braze.subscribers.SessionRefreshSubscriber;
import app.braze.subscribers.SessionStartSubscriber;
import app.braze.subscribers.StorageErrorSubscriber;
import bo.app.a0;
import bo.app.b0;
import bo.app.d0;
import bo.app.e0_2;
import bo.app.e2;
import bo.app.i0_2;
import bo.app.i2;
import bo.app.k0_2;
import bo.app.m0_2;
import bo.app.q;
import bo.app.s0_2;
import bo.app.t0;
import bo.app.t3;
import bo.app.u0;
import bo.app.w0;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Appboy {
    private static Appboy instance;
    private final Context context;
    private final AppboyUser user = new AppboyUser();
    /** The names of the custom events logged, oldest first. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The events the data flushes handed on, oldest first. */
    public final List<e2> sent = new CopyOnWriteArrayList<>();
    public final b0 bus = new b0();
    /** Where the SDK's storage and connectivity work runs, one task at a time. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Braze");
        thread.setDaemon(true);
        return thread;
    });
    public final t3 storage = new t3(executor);
    public final a0 manager;
    public final q sync = new q(bus, executor);
    private i2 session;

    private Appboy(Context context) {
        this.context = context;
        manager = new a0(context, bus, storage);
        bus.subscribe(SessionStarted.class, new SessionStartSubscriber(manager));
        bus.subscribe(SessionStarted.class, new OpenSessionSubscriber(sync));
        bus.subscribe(SessionRefreshed.class, new SessionRefreshSubscriber(manager));
        bus.subscribe(m0_2.class, new SessionEndSubscriber(manager));
        bus.subscribe(m0_2.class, new NoSessionSubscriber(sync));
        bus.subscribe(d0.class, new SessionDataSubscriber(manager));
        bus.subscribe(e0_2.class, new SessionEventSubscriber(manager));
        bus.subscribe(k0_2.class, new GeofenceConfigSubscriber(manager));
        bus.subscribe(u0.class, new CardsUpdatedSubscriber(manager));
        bus.subscribe(s0_2.class, new ContentCardSubscriber(manager));
        bus.subscribe(t0.class, new ContentCardUpdateSubscriber(manager));
        bus.subscribe(i0_2.class, new InAppMessageSubscriber(manager));
        bus.subscribe(Throwable.class, new ErrorLogSubscriber(manager, null));
        bus.subscribe(w0.class, new StorageErrorSubscriber(manager));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        sync.b.a(null, connectivity);
        context.registerReceiver(sync.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The one instance for the application (a new application, as each test has, gets a new one). */
    public static synchronized Appboy getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) instance.executor.shutdown();
            instance = new Appboy(app);
        }
        return instance;
    }

    /** Logs a custom event; an event needs a session, so it opens one or keeps the open one going. */
    public void logCustomEvent(String name, com.appboy.models.outgoing.AppboyProperties properties) {
        events.add(name);
        openSession();
    }

    public AppboyUser getCurrentUser() {
        return user;
    }

    /** Starts a session when none is open, else refreshes the open one. */
    public synchronized void openSession() {
        if (session == null) {
            session = new i2(UUID.randomUUID().toString());
            bus.a(new SessionStarted(session), SessionStarted.class);
        } else {
            bus.a(new SessionRefreshed(session), SessionRefreshed.class);
        }
    }

    /** Ends the open session, if any. */
    public synchronized void closeSession() {
        if (session == null) return;
        i2 ended = session;
        session = null;
        bus.a(new m0_2(ended), m0_2.class);
    }

    /** Sends the stored events: there is no Braze server, so they go to sent and leave the storage. */
    public void requestImmediateDataFlush() {
        List<e2> stored = storage.all();
        sent.addAll(stored);
        storage.remove(stored);
    }

    /** Published when a session starts. */
    public static final class SessionStarted {
        public final i2 session;

        SessionStarted(i2 session) {
            this.session = session;
        }
    }

    /** Published when a session that is open goes on. */
    public static final class SessionRefreshed {
        public final i2 session;

        SessionRefreshed(i2 session) {
            this.session = session;
        }
    }
}

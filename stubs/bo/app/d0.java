// Stand-in for the Braze SDK's internal d0 (its obfuscated name): the event published when a server response arrives.
package bo.app;

public final class d0 {
    public final j3 a;

    public d0(j3 response) {
        a = response;
    }
}

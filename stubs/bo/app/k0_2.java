// Stand-in for the Braze SDK's internal k0_2: the event published when a server config arrives.
package bo.app;

public final class k0_2 {
    public final z2 a;

    public k0_2(z2 serverConfig) {
        a = serverConfig;
    }
}

// Stand-in for the Braze SDK's internal e0_2: the other event published with a server response.
package bo.app;

public final class e0_2 {
    public final j3 a;

    public e0_2(j3 response) {
        a = response;
    }
}

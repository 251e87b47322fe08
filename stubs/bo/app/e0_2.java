// Stand-in for the Braze SDK's internal e0_2 (its obfuscated name): the other event published with a server
// response (the decompiler added "_2" to bo.app.e0).
package bo.app;

public final class e0_2 {
    public final j3 a;

    public e0_2(j3 response) {
        a = response;
    }
}

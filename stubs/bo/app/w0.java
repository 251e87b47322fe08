// Stand-in for the Braze SDK's internal w0 (its obfuscated name): the exception the event storage reports.
package bo.app;

public final class w0 extends Exception {
    public w0(String message) {
        super(message);
    }
}

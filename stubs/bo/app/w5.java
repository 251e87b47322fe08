// Stand-in for the Braze SDK's internal w5 (its obfuscated name): a trigger event (what happened, by name).
package bo.app;

public final class w5 {
    private final String name;

    public w5(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for the Braze SDK's internal v4 (its obfuscated name): a trigger action, known by its id.
package bo.app;

public final class v4 {
    private final String id;

    public v4(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}

// Stand-in for the Braze SDK's internal o2 (its obfuscated name): the config part of a server response, with its flag.
package bo.app;

public final class o2 {
    private final boolean flag;

    public o2(boolean flag) {
        this.flag = flag;
    }

    public boolean z() {
        return flag;
    }
}

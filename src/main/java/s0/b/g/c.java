package s0.b.g;

/**
 * <p>A logger factory which always returns the shared instance of {@link b}.
 *
 */
public class c implements s0.b.a {

    /**
     * The name is ignored, including null. Every call returns the same shared instance b.a.
     */
    @Override
    public s0.b.b a(String name) {
        return b.a;
    }
}

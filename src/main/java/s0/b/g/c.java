package s0.b.g;

/**
 * <p>A logger factory which always returns the shared instance of {@link b}.
 *
 */
public class c implements org.slf4j.ILoggerFactory {

    /**
     * The name is ignored, including null. Every call returns the same shared instance b.a.
     */
    @Override
    public org.slf4j.Logger getLogger(String name) {
        return b.a;
    }
}

package s0.b.g;

/**
 * <p>A logger factory which always returns the shared instance of {@link NOPLogger}.
 *
 */
public class NOPLoggerFactory implements org.slf4j.ILoggerFactory {

    /**
     * The name is ignored, including null. Every call returns the same shared instance NOPLogger.NOP_LOGGER.
     */
    @Override
    public org.slf4j.Logger getLogger(String name) {
        return NOPLogger.NOP_LOGGER;
    }
}

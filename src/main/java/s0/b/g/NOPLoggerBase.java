package s0.b.g;

import java.io.Serializable;

/**
 * Abstract base class for a NOP logger implementation.
 */
public abstract class NOPLoggerBase implements org.slf4j.Logger, Serializable {

    /**
     * Appends "(NOP)" to the runtime class name, for example "s0.b.g.NOPLogger(NOP)".
     */
    @Override
    public String toString() {
        return getClass().getName() + "(NOP)";
    }
}

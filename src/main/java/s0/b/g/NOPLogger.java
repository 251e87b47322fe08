package s0.b.g;

import org.slf4j.Marker;

/**
 * <p>
 * A logger that always ignores log events.
 * This class is used by {@link NOPLoggerFactory}.
 * </p>
 */
public class NOPLogger extends NOPLoggerBase {

	/** The shared instance. */
	public static final NOPLogger NOP_LOGGER = new NOPLogger();

	/**
	 * Always returns the fixed name "NOP", whatever name was requested. Every logger handed out by
	 * NOPLoggerFactory therefore reports the same name, so the name cannot tell callers apart.
	 */
	@Override
	public String getName() {
		return "NOP";
	}

	/**
         * A NOP implementation.
         *
         */
        @Override
	final public void warn(String msg, Object param) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void debug(String msg, Object param1, Object param2) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void error(String msg) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void trace(String msg, Object param1) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void error(String msg, final Throwable t) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void warn(String msg, Object param1, Object param2) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void debug(String msg) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void error(String msg, Object param1, Object param2) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void debug(String msg, Object param1) {
            // NOP
        }


	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void error(String msg, Object param1) {
            // NOP
        }
        
        /**
         * A NOP implementation.
         *
         */
        @Override
        final public void warn(String msg, Throwable t) {
            // NOP
        }
        
        /**
         * A NOP implementation.
         *
         */
        @Override
        final public void debug(String msg, Throwable t) {
            // NOP
        }
        
	/**
         * A NOP implementation.
         *
         */
        @Override
        public final void info(String msg) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        public final void warn(String msg) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        public final void trace(String msg) {
            // NOP
        }

    @Override
    public final boolean isTraceEnabled() {
        return false;
    }

    @Override
    public final void trace(String format, Object arg1, Object arg2) {
        // NOP
    }

    @Override
    public final void trace(String format, Object... arguments) {
        // NOP
    }

    @Override
    public final void trace(String msg, Throwable t) {
        // NOP
    }

    @Override
    public final boolean isTraceEnabled(Marker marker) {
        return false;
    }

    @Override
    public final void trace(Marker marker, String msg) {
        // NOP
    }

    @Override
    public final void trace(Marker marker, String format, Object arg) {
        // NOP
    }

    @Override
    public final void trace(Marker marker, String format, Object arg1, Object arg2) {
        // NOP
    }

    @Override
    public final void trace(Marker marker, String format, Object... arguments) {
        // NOP
    }

    @Override
    public final void trace(Marker marker, String msg, Throwable t) {
        // NOP
    }

    @Override
    public final boolean isDebugEnabled() {
        return false;
    }

    @Override
    public final void debug(String format, Object... arguments) {
        // NOP
    }

    @Override
    public final boolean isDebugEnabled(Marker marker) {
        return false;
    }

    @Override
    public final void debug(Marker marker, String msg) {
        // NOP
    }

    @Override
    public final void debug(Marker marker, String format, Object arg) {
        // NOP
    }

    @Override
    public final void debug(Marker marker, String format, Object arg1, Object arg2) {
        // NOP
    }

    @Override
    public final void debug(Marker marker, String format, Object... arguments) {
        // NOP
    }

    @Override
    public final void debug(Marker marker, String msg, Throwable t) {
        // NOP
    }

    @Override
    public final boolean isInfoEnabled() {
        return false;
    }

    @Override
    public final void info(String format, Object arg) {
        // NOP
    }

    @Override
    public final void info(String format, Object arg1, Object arg2) {
        // NOP
    }

    @Override
    public final void info(String format, Object... arguments) {
        // NOP
    }

    @Override
    public final void info(String msg, Throwable t) {
        // NOP
    }

    @Override
    public final boolean isInfoEnabled(Marker marker) {
        return false;
    }

    @Override
    public final void info(Marker marker, String msg) {
        // NOP
    }

    @Override
    public final void info(Marker marker, String format, Object arg) {
        // NOP
    }

    @Override
    public final void info(Marker marker, String format, Object arg1, Object arg2) {
        // NOP
    }

    @Override
    public final void info(Marker marker, String format, Object... arguments) {
        // NOP
    }

    @Override
    public final void info(Marker marker, String msg, Throwable t) {
        // NOP
    }

    @Override
    public final boolean isWarnEnabled() {
        return false;
    }

    @Override
    public final void warn(String format, Object... arguments) {
        // NOP
    }

    @Override
    public final boolean isWarnEnabled(Marker marker) {
        return false;
    }

    @Override
    public final void warn(Marker marker, String msg) {
        // NOP
    }

    @Override
    public final void warn(Marker marker, String format, Object arg) {
        // NOP
    }

    @Override
    public final void warn(Marker marker, String format, Object arg1, Object arg2) {
        // NOP
    }

    @Override
    public final void warn(Marker marker, String format, Object... arguments) {
        // NOP
    }

    @Override
    public final void warn(Marker marker, String msg, Throwable t) {
        // NOP
    }

    @Override
    public final boolean isErrorEnabled() {
        return false;
    }

    @Override
    public final void error(String format, Object... arguments) {
        // NOP
    }

    @Override
    public final boolean isErrorEnabled(Marker marker) {
        return false;
    }

    @Override
    public final void error(Marker marker, String msg) {
        // NOP
    }

    @Override
    public final void error(Marker marker, String format, Object arg) {
        // NOP
    }

    @Override
    public final void error(Marker marker, String format, Object arg1, Object arg2) {
        // NOP
    }

    @Override
    public final void error(Marker marker, String format, Object... arguments) {
        // NOP
    }

    @Override
    public final void error(Marker marker, String msg, Throwable t) {
        // NOP
    }
}

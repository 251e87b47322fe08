package s0.b.g;

/**
 * <p>
 * A logger that always ignores log events.
 * This class is used by {@link c}.
 * </p>
 */
public class b extends a {

	/** The shared instance. */
	public static final b a = new b();

	/**
	 * Always returns the fixed name "NOP", whatever name was requested. Every logger handed out by
	 * c therefore reports the same name, so the name cannot tell callers apart.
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
	final public void a(String msg, Object param) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void b(String msg, Object param1, Object param2) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void c(String msg) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void d(String msg, Object param1) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void e(String msg, final Throwable t) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void f(String msg, Object param1, Object param2) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void g(String msg) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void h(String msg, Object param1, Object param2) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void i(String msg, Object param1) {
            // NOP
        }


	/**
         * A NOP implementation.
         *
         */
        @Override
        final public void j(String msg, Object param1) {
            // NOP
        }
        
        /**
         * A NOP implementation.
         *
         */
        @Override
        final public void k(String msg, Throwable t) {
            // NOP
        }
        
        /**
         * A NOP implementation.
         *
         */
        @Override
        final public void l(String msg, Throwable t) {
            // NOP
        }
        
	/**
         * A NOP implementation.
         *
         */
        @Override
        public final void m(String msg) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        public final void n(String msg) {
            // NOP
        }

	/**
         * A NOP implementation.
         *
         */
        @Override
        public final void o(String msg) {
            // NOP
        }
}

package s0.b.g;

/**
 * 
 * Static helpers that report messages on standard error.
 *
 */
public final class Util {

    public static ClassContextSecurityManager securityManager;
    public static boolean b;

    /**
     * Adds the "SLF4J: " prefix. report(String, Throwable) does not.
     */
    public static final void report(String msg) {
        System.err.println("SLF4J: "+msg);
    }

    /**
     * The stack trace also goes to standard error. t must be non-null.
     */
    public static final void report(String msg, Throwable t) {
        System.err.println(msg);
        System.err.println("Reported exception:");
        t.printStackTrace();
    }

    /**
     * Makes the protected getClassContext callable from outside the subclass.
     */
    public static final class ClassContextSecurityManager extends SecurityManager {
        @Override
        public Class<?>[] getClassContext() {
            return super.getClassContext();
        }
    }

}

// Stand-in for the Braze SDK's internal z (its obfuscated name): whether a session is open.
package bo.app;

public enum z {
    NO_SESSION,
    OPEN_SESSION
}

// Stand-in for the Braze SDK's internal v (its obfuscated name): the types of event q2 carries.
package bo.app;

public enum v {
    SESSION_START,
    SESSION_END
}

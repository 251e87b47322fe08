// Stand-in for the Braze SDK's internal c0 (its obfuscated name): the event bus as its users see it (b0 is the bus).
package bo.app;

public interface c0 {
}

// Stand-in for the Braze SDK's internal u1 (its obfuscated name): the event dispatcher as its users see it (n1 is the dispatcher).
package bo.app;

public interface u1 {
}

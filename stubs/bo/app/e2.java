// Stand-in for the Braze SDK's internal e2 (its obfuscated name): an event the SDK logs and stores.
package bo.app;

public interface e2 {
}

// Stand-in for the Braze SDK's internal m2 (its obfuscated name): a part of a server response, handed to the device
// cache as it is.
package bo.app;

public final class m2 {
}

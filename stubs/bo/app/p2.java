// Stand-in for the Braze SDK's internal p2 (its obfuscated name): a part of a server response, handed on as it is.
package bo.app;

public final class p2 {
}

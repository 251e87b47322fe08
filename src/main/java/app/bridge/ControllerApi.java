/*
 * An empty interface; Controller implements it, but it declares no methods.
 */
package app.bridge;

public interface ControllerApi {}

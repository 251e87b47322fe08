package app.listeners.product;

/**
 * The SDK's callback for commands and loads; the web controller keeps the last one as MobileController.apiCallback.
 */
public interface ApiCallback {}

package app.listeners.product;

/**
 * The SDK's callback for actions and connections; the web controller keeps the last one as
 * MobileController.productApiCallback.
 */
public interface ProductApiCallback {}

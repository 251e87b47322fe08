package app.listeners.product;

/**
 * Holds the units of an ad product; MobileController.getProductHolder finds it for a product type.
 */
public interface ProductHolder {}

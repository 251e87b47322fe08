package app.listeners;

/**
 * Handed with a product command (AdNotifyTask, ProductCommandTask); the web controller calls none of its members.
 */
public interface ProductListener {}

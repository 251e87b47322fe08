package app.bridge;

/**
 * The ad SDK's callback, handed to Controller and kept by MobileController; nothing here calls a member of it.
 */
public interface ResultCallback {}

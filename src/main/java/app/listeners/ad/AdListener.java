package app.listeners.ad;

/**
 * Handed with an ad load or event (AdLoadTask, JsonEventTask); the web controller calls none of its members.
 */
public interface AdListener {}

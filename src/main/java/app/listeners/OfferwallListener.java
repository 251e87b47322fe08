/*
 * Offerwall failure callbacks, each of which receives the failure message as text.
 */
package app.listeners;

public interface OfferwallListener {
    void onOfferwallInitFail(String message);

    void onGetOWCreditsFailed(String message);
}

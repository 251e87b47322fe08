/*
 * Defers sending a JSON event: run hands the stored payload and ad listener to the owner's web
 * controller through sendJsonEvent.
 */
package app.bridge;

import app.listeners.ad.AdListener;

import org.json.JSONObject;

public class JsonEventTask implements Runnable {
  public final Controller owner;
  public final JSONObject data;
  public final AdListener callback;

  public JsonEventTask(Controller owner, JSONObject data, AdListener callback) {
    this.owner = owner;
    this.data = data;
    this.callback = callback;
  }

  @Override
  public void run() {
    owner.webController.sendJsonEvent(data, callback);
  }
}

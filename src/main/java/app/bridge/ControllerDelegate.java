package app.bridge;

/**
 * Holds the JsCallbacks of the MobileController it was made for.
 */
public class ControllerDelegate {
    public MobileController.JsCallbacks delegate;
}

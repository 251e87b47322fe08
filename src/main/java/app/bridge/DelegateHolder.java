/*
 * Holds a fixed reference to a JsCallbacks instance; it has no behavior of its own.
 */
package app.bridge;

public class DelegateHolder {
    public final MobileController.JsCallbacks jsCallbacks;

    public DelegateHolder(MobileController.JsCallbacks jsCallbacks) {
        this.jsCallbacks = jsCallbacks;
    }
}

/*
 * Lets a type expose a CallbackRegistry to code that claims callbacks.
 */
package video.reface.apA.util

interface HasCallbackRegistry {
    val callbackRegistry: CallbackRegistry
}

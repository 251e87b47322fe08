/*
 * Stores arbitrary callbacks under random UUID strings so they can be handed around by id.
 */
package video.reface.apA.util

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class CallbackRegistry {

    val registry = ConcurrentHashMap<String, Any>()

    fun register(callback: Any) : String {
        val id = UUID.randomUUID().toString()
        registry[id] = callback
        return id
    }

    fun <T> claim(id: String) : T? {
        // Removing the entry means each id can be claimed once; later claims return null.
        return registry.remove(id) as? T
    }
}

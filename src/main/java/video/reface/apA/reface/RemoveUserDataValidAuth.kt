package video.reface.apA.reface

import m0.b.a0.h

class RemoveUserDataValidAuth(
    val reface: Reface
) : h<Any, Any> {
    override fun apply(it: Any): Any {
        // The Boolean is only cast; the result is always reface.validAuth.
        it as Boolean
        return reface.validAuth
    }
}

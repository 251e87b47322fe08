/*
 * Contract for checking connectivity, returning a Single with the result.
 */
package video.reface.apA.reface.connection

import io.reactivex.Single

interface INetworkChecker {

    fun isConnected(): Single<Boolean>

}

/*
 * Error signalled by DefaultNetworkChecker when no network is available.
 */
package video.reface.apA.reface.connection

class NoInternetException : Exception()

/*
 * A concrete RefaceException that carries no message or cause.
 */
package video.reface.apA.reface

class Reface500Exception : RefaceException()

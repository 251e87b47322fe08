/*
 * The base type for Reface errors; subclasses add no fields.
 */
package video.reface.apA.reface

abstract class RefaceException : Exception()

/*
 * Three controller kinds; None is the first constant, ordinal zero.
 */
package app.model;

public enum ControllerType {
    None,
    Device,
    Controller;
}

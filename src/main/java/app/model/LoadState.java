/*
 * Four load states; None is declared first, with ordinal zero.
 */
package app.model;

public enum LoadState {
    None,
    Loaded,
    Ready,
    Failed;
}

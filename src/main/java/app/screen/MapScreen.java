/*
 * An empty marker interface; it declares no methods for map screens.
 */
package app.screen;

public interface MapScreen {
}

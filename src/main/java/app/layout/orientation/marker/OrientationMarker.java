/*
 * Empty marker interface with no members, usable only as a type tag.
 */
package app.layout.orientation.marker;

public interface OrientationMarker {
}

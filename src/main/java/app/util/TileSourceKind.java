/*
 * A single-constant enum for the kind of a tile source.
 */
package app.util;

/**
 * Kind of a tile source; DateLabelFormatter passes unknown as the copyright text.
 */
public enum TileSourceKind {
	unknown
}

package b.b.b;

/**
 * Stand-in for the network library's response type (shrunk name b.b.b.n).
 */
public enum n {
	JSON_OBJECT
}

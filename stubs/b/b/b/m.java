package b.b.b;

/**
 * Stand-in for the network library's request priority (shrunk name b.b.b.m).
 */
public enum m {
	MEDIUM
}

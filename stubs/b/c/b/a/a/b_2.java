package b.c.b.a.a;

/**
 * Plain stand-in for the ads library's ad listener (shrunk name b.c.b.a.a.b_2).
 */
public abstract class b_2 {
	/** The ad was closed. */
	public abstract void f();
}

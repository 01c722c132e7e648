package b.c.b.a.a.o;

/**
 * Plain stand-in for the ads library's start listener (shrunk name b.c.b.a.a.o.c_2).
 */
public interface c_2 {
	void a(b_2 status);
}

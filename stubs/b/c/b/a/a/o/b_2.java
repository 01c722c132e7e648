package b.c.b.a.a.o;

/**
 * Plain stand-in for the ads library's start status (shrunk name b.c.b.a.a.o.b_2).
 */
public class b_2 {
}

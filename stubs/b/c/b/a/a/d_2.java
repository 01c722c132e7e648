package b.c.b.a.a;

/**
 * Plain stand-in for the ads library's ad request (shrunk name b.c.b.a.a.d_2) and its builder.
 */
public class d_2 {
	public static class a_2 {
		/** Builds the request. */
		public d_2 a() {
			return new d_2();
		}
	}
}

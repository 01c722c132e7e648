package b.b.d;

/**
 * Stand-in for the network library's error (shrunk name b.b.d.a_2): the response body and the HTTP
 * code, which is 0 when there is none or when a 2xx body is not JSON.
 */
public class a_2 {
	public String b;
	public int c;

	public a_2(int code, String body) {
		c = code;
		b = body;
	}
}

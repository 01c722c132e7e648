package b.b.f;

import b.b.d.a_2;

import org.json.JSONObject;

/**
 * Stand-in for the network library's JSON object listener (shrunk name b.b.f.d_2).
 */
public interface d_2 {
	void b(JSONObject response);

	void a(a_2 error);
}

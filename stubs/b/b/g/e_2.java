package b.b.g;

import b.b.b.i;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the network library's request queue (shrunk name b.b.g.e_2). Requests run on its
 * threads and answer on the main thread. The system property "standin.server" (such as
 * http://127.0.0.1:8080) points every address at that server, path and query kept; unset, the
 * addresses go out as written.
 */
public class e_2 {
	private static e_2 queue;
	/** The requests under way; read and changed on the main thread only. */
	public final Set<i> a = new LinkedHashSet<>();
	public final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "network");
		thread.setDaemon(true);
		return thread;
	});

	public static synchronized e_2 b() {
		if (queue == null) {
			queue = new e_2();
		}
		return queue;
	}

	public void a(i request) {
		a.add(request);
		executor.execute(request::perform);
	}

	public static String address(String url) {
		String server = System.getProperty("standin.server");
		if (server == null) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return server + (path < 0 ? "/" : url.substring(path));
	}
}

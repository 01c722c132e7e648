/*
 * One row of the playlist listing, holding its name, id and collaborative flag.
 */
package app.core.common;

public class Playlist {
	public String name;
	public String id;
	/** The string form of the JSON flag: "true" or "false". */
	public String collaborative;
	
	public Playlist(String name, String id, String collaborative) {
		this.name = name;
		this.id = id;
		this.collaborative = collaborative;
	}
}

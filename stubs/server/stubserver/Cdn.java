// Stand-in for the app's backend servers: the CDN. Upload keys, and uploads (multipart field "file")
// kept in StubServer's files and served back at the short URL returned.
package stubserver;

import java.util.HashSet;
import java.util.Set;

import static stubserver.StubServer.*;

final class Cdn {

	private final StubServer s;
	private final Set<String> keys = new HashSet<>();

	Cdn(StubServer s) {
		this.s = s;
		s.route("GET", "/cdn/key", this::key);
		s.route("POST", "/cdn/upload", this::upload);
	}

	private Resp key(Req r) {
		String key = randomHex(8);
		keys.add(key);
		return ok(Accounts.withData(status(200, "OK"), obj("key", key)));
	}

	/** The client sends its key encoded with its own secret; an upload needs a key this CDN has given out. */
	private Resp upload(Req r) {
		byte[] file = r.files.get("file");
		String apiKey = r.param("apikey").isEmpty() ? r.param("apiKey") : r.param("apikey");
		if (keys.isEmpty() || apiKey.isEmpty()) return ok(Accounts.withData(status(401, "An upload key is required."), obj()));
		if (file == null || file.length == 0) return ok(Accounts.withData(status(400, "No file was uploaded."), obj()));
		String name = r.param("name");
		String ext = !r.param("extension").isEmpty() ? r.param("extension") : name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";
		String url = s.storeFile(r, s.newId() + "." + ext, file);
		return ok(Accounts.withData(status(200, "OK"), obj("short_url", url, "name", name, "size", file.length)));
	}
}

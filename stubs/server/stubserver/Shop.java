// Stand-in for the app's backend servers: the sticker shop and the themes. The sticker sets and the
// themes on offer, their zips (built in memory, with plain one-colour placeholder images), the order
// of a sticker set (a billing stand-in: it records who ordered what and answers unpaid, unless a test
// has turned payment on), and the address of a sticker sent in a chat.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static stubserver.StubServer.*;

public final class Shop {

	/** A sticker set on sale: its stickers are named prefix + number. */
	static final class StickerSet {
		final String id, group, name, description, prefix, price, updated;
		final int count;
		StickerSet(String id, String group, String name, String description, String prefix, int count, String price, String updated) {
			this.id = id; this.group = group; this.name = name; this.description = description; this.prefix = prefix;
			this.count = count; this.price = price; this.updated = updated;
		}
	}

	/** An order of a sticker set by a user. */
	public static final class Order {
		public final String id, userId, productId, name, price, currency, meta;
		public boolean paid;
		Order(String id, String userId, String productId, String name, String price, String currency, String meta) {
			this.id = id; this.userId = userId; this.productId = productId; this.name = name;
			this.price = price; this.currency = currency; this.meta = meta;
		}
	}

	private final StubServer s;
	final Map<String, StickerSet> stickers = new LinkedHashMap<>();
	final Map<String, Color> themes = new LinkedHashMap<>();     // theme name -> its colour
	public final List<Order> orders = new ArrayList<>();
	/** Whether the billing stand-in takes payment; only tests turn it on. */
	public boolean payments;

	Shop(StubServer s) {
		this.s = s;
		add(new StickerSet("1", "1", "Campus Cats", "Cats around the campus", "cat", 3, "0.00", "2026-01-10 09:00:00"));
		add(new StickerSet("2", "1", "Office Dogs", "Dogs at work", "dog", 2, "15.00", "2026-02-01 09:00:00"));
		themes.put("Ocean Blue", new Color(0x1e6fd9));
		themes.put("Forest", new Color(0x2e8b57));
		s.route("GET", "/content/sticker/list", this::stickerList);
		s.route("POST", "/content/sticker/order", this::order);
		s.route("GET", "/content/sticker/zip/{id}", r -> stickers.containsKey(r.var(0))
				? new Resp(200, stickerZip(stickers.get(r.var(0))), "application/zip") : json(404, err("No such sticker set.")));
		s.route("GET", "/content/sticker/image/{name}", r -> stickerSetOf(r.var(0)) != null
				? new Resp(200, png(colour(r.var(0))), "image/png") : json(404, err("No such sticker.")));
		s.route("GET", "/iotalk/theme/list", this::themeList);
		s.route("GET", "/content/theme/zip/{name}", r -> themes.containsKey(r.var(0))
				? new Resp(200, themeZip(r.var(0)), "application/zip") : json(404, err("No such theme.")));
		s.route("GET", "/content/theme/preview/{name}", r -> themes.containsKey(r.var(0))
				? new Resp(200, png(themes.get(r.var(0))), "image/png") : json(404, err("No such theme.")));
	}

	private void add(StickerSet set) {
		stickers.put(set.id, set);
	}

	/** The sticker sets for a logged-in user of this app, grouped, with their download and prices. */
	private Resp stickerList(Req r) {
		if (!s.sessions.containsKey(r.param("access_token"))) return Accounts.ioError(401, "The access token is not valid.");
		String base = "http://" + r.header("Host") + "/content/sticker/";
		Map<String, List<Object>> byGroup = new LinkedHashMap<>();
		for (StickerSet set : stickers.values()) {
			String zip = base + "zip/" + set.id;
			byGroup.computeIfAbsent(set.group, g -> new ArrayList<>()).add(obj("id", set.id, "product_type", "sticker", "name", set.name,
					"description", set.description, "exclusive", "false", "prefix", set.prefix,
					"icon_image", base + "image/" + set.prefix + "1.png", "preview_image", base + "image/" + set.prefix + "1.png",
					"expired_date", "2030-12-31", "created_at", set.updated, "updated_at", set.updated,
					"os", List.of(obj("download_url", zip), obj("download_url", zip)),
					"price", List.of(obj("id", set.id + "-1", "currency_id", "1", "currency_name", "baht", "amount", set.price))));
		}
		List<Object> data = new ArrayList<>();
		for (Map.Entry<String, List<Object>> g : byGroup.entrySet())
			data.add(obj("group_id", g.getKey(), "group_name", "Stickers", "products", g.getValue()));
		return ok(Accounts.withData(status(200, "OK"), data));
	}

	/** Records the order; the billing stand-in answers unpaid unless payments are on. */
	private Resp order(Req r) {
		User u = userOf(r.param("access_token"));
		if (u == null) return Accounts.ioError(401, "The access token is not valid.");
		String id = r.param("product_id").replaceFirst("^0+(?=.)", "");
		if (!r.param("product_type").equals("sticker") || !stickers.containsKey(id)) return Accounts.ioError(404, "No such product.");
		Order o = new Order(s.newId(), u.id, id, r.param("name"), r.param("price"), r.param("currency"), r.param("meta_data"));
		o.paid = payments;
		orders.add(o);
		return ok(Accounts.withData(o.paid ? status(200, "Paid") : status(402, "Payment required"),
				obj("order_id", o.id, "product_id", r.param("product_id"), "paid", o.paid)));
	}

	/** The themes, each with its preview and, in its fourth os entry, the Android zip. */
	private Resp themeList(Req r) {
		if (!s.sessions.containsKey(r.param("access_token"))) return Accounts.ioError(401, "The access token is not valid.");
		String base = "http://" + r.header("Host") + "/content/theme/";
		List<Object> products = new ArrayList<>();
		for (String name : themes.keySet()) {
			String enc = name.replace(" ", "%20");
			List<Object> os = new ArrayList<>();
			for (String platform : List.of("ios", "ios-2x", "ios-3x")) os.add(obj("os", platform, "download_url", ""));
			os.add(obj("os", "android", "download_url", base + "zip/" + enc));
			products.add(obj("name", name, "preview_image", base + "preview/" + enc, "os", os));
		}
		return ok(Accounts.withData(status(200, "OK"), List.of(obj("products", products))));
	}

	/** The address of a sticker sent as "<name>", for the chat socket to fill in; "" when no set has it. */
	String stickerUrl(String msg) {
		String name = msg.trim().replaceAll("^<|>$", "");
		return stickerSetOf(name + ".png") == null ? "" : "http://127.0.0.1:" + s.port() + "/content/sticker/image/" + name + ".png";
	}

	private StickerSet stickerSetOf(String file) {
		for (StickerSet set : stickers.values())
			for (int i = 1; i <= set.count; i++) if (file.equals(set.prefix + i + ".png")) return set;
		return null;
	}

	private User userOf(String token) {
		Session se = s.sessions.get(token);
		return se == null ? null : s.users.get(se.userId);
	}

	/** A flat zip of the set's stickers. */
	private static byte[] stickerZip(StickerSet set) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 1; i <= set.count; i++) {
				zip.putNextEntry(new ZipEntry(set.prefix + i + ".png"));
				zip.write(png(colour(set.prefix + i + ".png")));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** A theme's zip: one folder with the images the app's widgets look up by name. */
	private byte[] themeZip(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String folder = name.replace(" ", "") + "/";
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(folder));
			zip.closeEntry();
			for (String image : List.of("icon_addgroup")) {
				zip.putNextEntry(new ZipEntry(folder + image + ".png"));
				zip.write(png(themes.get(name)));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static Color colour(String name) {
		return new Color(name.hashCode() & 0xffffff);
	}

	/** A plain 48 x 48 image of one colour. */
	static byte[] png(Color c) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}

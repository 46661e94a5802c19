package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game platform's sign-in and billing server of com.tz.sdk (sdk.example): one POST
 * field "data", Base64 of the request's JSON; the answer is Base64 of {result, msg, datas}, datas a
 * JSON text. It keeps the accounts it was given (register 10002, one-key register 10009) and answers
 * login 10003 from them with a new session; 10001 (update) answers "no update" unless a test set
 * update, then the MD5 it keeps of the asking version's build (builds) and serves that update's file
 * by GET (a Range part with 206), 10011 (role reports) keeps
 * each report, 10010 (pay) keeps each order and answers unpaid unless a test set paid.
 * Account security: 10005 (SMS code: action 1 bind, 2 unbind) and 10007 (retrieve-password code) "send"
 * the code by printing it and keep it in codes (phone -> code) for a test to read; 10006 binds, 10019
 * unbinds, 10004 and 10008 change the password. 10014/10015/10016 page through the games, gifts and
 * notices it makes (12 each); 10017 gives a user a gift's code. GET /down/<name> serves an APK-ish file
 * (Range answered with 206), /icon/<n>.png an icon, /notice/<n> a notice's page.
 * Other protocols: add a case in answer().
 */
public class SdkServer implements HttpHandler {
	/** loginname -> {id, loginname, password, sessionid, systemname, pnumber, ext} */
	public static final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	public static final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();
	public static final List<JSONObject> orders = new CopyOnWriteArrayList<JSONObject>();
	/** set by a test: {version, filepath, file, msg} of a newer version; file (a local path) is served at filepath */
	public static volatile JSONObject update;
	/** version -> the MD5 of that version's build; version 1 (the manifest's) is the APK this build made, which Robolectric installs */
	public static final Map<Integer, String> builds = new ConcurrentHashMap<Integer, String>();
	/** set by a test's own call only: the next orders are paid */
	public static volatile boolean paid;
	private static int next = 100000;
	/** phone -> the SMS code last sent to it */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** "cardid/userid" -> the gift code given */
	public static final Map<String, String> claims = new ConcurrentHashMap<String, String>();
	private static final Random random = new Random();
	static {
		try {
			Properties config = new Properties();
			config.load(SdkServer.class.getResourceAsStream("/com/android/tools/test_config.properties"));
			builds.put(1, md5(config.getProperty("android_resource_apk")));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	/** games, gifts and notices: ITEMS of each */
	public static final int ITEMS = 12;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if ("GET".equals(ex.getRequestMethod())) {
			get(ex, ex.getRequestURI().getPath().replaceAll(".*/", ""));
			return;
		}
		JSONObject answer = new JSONObject();
		try {
			String data = Servers.form(ex).get("data");
			answer(new JSONObject(new String(Base64.getDecoder().decode(data), "UTF-8")), answer);
		} catch (Exception e) {
			Servers.send(ex, 400, String.valueOf(e));
			return;
		}
		Servers.send(ex, 200, Base64.getEncoder().encodeToString(answer.toString().getBytes("UTF-8")));
	}

	private static synchronized void answer(JSONObject req, JSONObject a) throws Exception {
		String name = req.optString("loginname");
		JSONObject user = accounts.get(name);
		a.put("result", 0);
		switch (req.optInt("protocol")) {
		case 10001:
			JSONObject u = update;
			if (u != null && u.optInt("version") > req.optInt("version")) {
				builds.put(u.getInt("version"), md5(u.getString("file")));
				// filemd5: the build of the asking version, for the app to tell a genuine installed build
				a.put("flag", 1).put("filepath", u.get("filepath")).put("filemd5", builds.get(req.optInt("version")))
						.put("msg", u.opt("msg"));
			} else {
				a.put("flag", 0);
			}
			a.put("result", 1);
			return;
		case 10009:
			name = "tz" + (next++);
			// fall through: a one-key account is registered like a named one
		case 10002:
			if (accounts.containsKey(name)) {
				a.put("msg", "账号已存在");
				return;
			}
			user = new JSONObject().put("id", next++).put("loginname", name).put("password", req.getString("password"))
					.put("systemname", name).put("pnumber", "").put("ext", "");
			accounts.put(name, user);
			// fall through: the new account is logged in
		case 10003:
			if (user == null) {
				a.put("msg", "账号不存在");
			} else if (!user.getString("password").equals(req.optString("password"))) {
				a.put("msg", "密码错误");
			} else {
				user.put("sessionid", Long.toHexString(System.nanoTime()));
				JSONObject datas = new JSONObject(user.toString());
				datas.remove("password");
				a.put("result", 1).put("msg", "成功").put("datas", datas.toString());
			}
			return;
		case 10010:
		case 10011:
			if (session(req) == null) {
				a.put("msg", "请先登录");
			} else if (req.optInt("protocol") == 10011) {
				reports.add(req);
				a.put("result", 1);
			} else {
				orders.add(req);
				a.put("result", paid ? 1 : 0).put("msg", paid ? "支付成功" : "未支付");
			}
			return;
		case 10005:
		case 10007:
			if (req.optInt("action") != 1 && (user == null || !user.optString("pnumber").equals(req.optString("pnumber")))) {
				a.put("msg", "账号未绑定该手机号");
			} else {
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(req.getString("pnumber"), code);
				System.out.println("sms to " + req.getString("pnumber") + ": " + code);
				a.put("result", 1);
			}
			return;
		case 10004:
		case 10006:
		case 10008:
		case 10019:
			int p = req.optInt("protocol");
			if (user == null) {
				a.put("msg", "账号不存在");
			} else if (p <= 10006 && !user.getString("password").equals(req.optString("password"))) {
				a.put("msg", "密码错误");
			} else if (p > 10004 && !req.optString("random").equals(codes.get(req.optString("pnumber")))) {
				a.put("msg", "验证码错误");
			} else if (p > 10006 && !user.optString("pnumber").equals(req.optString("pnumber"))) {
				a.put("msg", "账号未绑定该手机号");
			} else {
				codes.remove(req.optString("pnumber"));
				if (p == 10004 || p == 10008) {
					user.put("password", req.getString("newpassword"));
				} else {
					user.put("pnumber", p == 10006 ? req.getString("pnumber") : "");
				}
				a.put("result", 1).put("msg", "成功");
			}
			return;
		case 10014:
		case 10015:
		case 10016:
			JSONArray page = new JSONArray();
			int size = req.getInt("pageSize");
			for (int i = (req.getInt("pageIndex") - 1) * size + 1; i <= ITEMS && page.length() < size; i++) {
				page.put(req.optInt("protocol") == 10014
						? new JSONObject().put("name", "游戏" + i).put("icon", "http://sdk.example/icon/" + i + ".png")
								.put("size", i + "M").put("type_name", "RPG").put("downurl", "http://sdk.example/down/game" + i + ".apk")
						: req.optInt("protocol") == 10015
								? new JSONObject().put("id", i).put("name", "礼包" + i).put("image", "http://sdk.example/icon/" + i + ".png")
										.put("content", "礼包" + i + "：元宝" + i * 10)
								: new JSONObject().put("name", "公告" + i).put("url", "http://sdk.example/notice/" + i)
										.put("content", "公告" + i + "的内容"));
			}
			a.put("result", 1).put("datas", page.toString());
			return;
		case 10017:
			String key = req.optInt("cardid") + "/" + req.optInt("userid");
			if (req.optInt("cardid") < 1 || req.optInt("cardid") > ITEMS || !accounts.values().stream().anyMatch(x -> x.optInt("id") == req.optInt("userid"))) {
				a.put("msg", "礼包不存在");
			} else {
				claims.putIfAbsent(key, Long.toHexString(random.nextLong()).toUpperCase());
				a.put("result", 1).put("code", claims.get(key));
			}
			return;
		default:
			a.put("msg", "unknown protocol");
		}
	}

	/**
	 * GET: the update's file, the APK-ish file of a game, an icon, or a notice's page; a file's
	 * "Range: bytes=a-b" is answered with that part and 206.
	 */
	private static void get(HttpExchange ex, String name) throws IOException {
		String path = ex.getRequestURI().getPath();
		JSONObject u = update;
		if (u != null && path.equals(URI.create(u.optString("filepath")).getPath())) {
			Servers.sendFile(ex, Files.readAllBytes(Paths.get(u.optString("file"))));
		} else if (path.startsWith("/icon/")) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
			Servers.send(ex, 200, png.toByteArray());
		} else if (path.startsWith("/notice/")) {
			Servers.send(ex, 200, "<html><body>公告" + name + "的内容</body></html>");
		} else if (path.startsWith("/down/")) {
			Servers.sendFile(ex, apk(name));
		} else {
			Servers.send(ex, 404, "no " + path);
		}
	}

	private static String md5(String file) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(file)))));
	}

	/** The file served for a game: "PK" and bytes made from its name */
	public static byte[] apk(String name) {
		byte[] apk = new byte[40000];
		new Random(name.hashCode()).nextBytes(apk);
		apk[0] = 'P';
		apk[1] = 'K';
		return apk;
	}

	/** The account whose id and session the request carries, or null. */
	public static JSONObject session(JSONObject req) {
		for (JSONObject user : accounts.values()) {
			if (user.optInt("id") == req.optInt("userid", -1) && user.optString("sessionid").equals(req.optString("sessionid"))) {
				return user;
			}
		}
		return null;
	}
}

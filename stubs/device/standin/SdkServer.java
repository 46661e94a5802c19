package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the game platform's sign-in and billing server of com.tz.sdk (sdk.example): one POST
 * field "data", Base64 of the request's JSON; the answer is Base64 of {result, msg, datas}, datas a
 * JSON text. It keeps the accounts it was given (register 10002, one-key register 10009) and answers
 * login 10003 from them with a new session; 10001 (update) answers "no update" unless a test set
 * update, then it serves that update's file by GET (a Range part with 206), 10011 (role reports) keeps
 * each report, 10010 (pay) keeps each order and answers unpaid unless a test set paid.
 * Other protocols: add a case in answer().
 */
public class SdkServer implements HttpHandler {
	/** loginname -> {id, loginname, password, sessionid, systemname, pnumber, ext} */
	public static final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	public static final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();
	public static final List<JSONObject> orders = new CopyOnWriteArrayList<JSONObject>();
	/** set by a test: {version, filepath, file, msg} of a newer version; file (a local path) is served at filepath, filemd5 is its MD5 */
	public static volatile JSONObject update;
	/** set by a test's own call only: the next orders are paid */
	public static volatile boolean paid;
	private static int next = 100000;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		JSONObject answer = new JSONObject();
		JSONObject u = update;
		if ("GET".equals(ex.getRequestMethod())) {
			if (u == null || !ex.getRequestURI().getPath().equals(URI.create(u.optString("filepath")).getPath())) {
				Servers.send(ex, 404, "no such file");
			} else {
				sendFile(ex, Files.readAllBytes(Paths.get(u.optString("file"))));
			}
			return;
		}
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
				byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(u.getString("file"))));
				a.put("flag", 1).put("filepath", u.get("filepath")).put("filemd5", String.format("%032x", new BigInteger(1, md5)))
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
		default:
			a.put("msg", "unknown protocol");
		}
	}

	/** The file, or the part of it that a "Range: bytes=a-b" header asks for, with 206. */
	private static void sendFile(HttpExchange ex, byte[] file) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			Servers.send(ex, 200, file);
			return;
		}
		String[] ab = range.replace("bytes=", "").split("-");
		int a = Integer.parseInt(ab[0]), b = ab.length > 1 ? Integer.parseInt(ab[1]) : file.length - 1;
		ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + file.length);
		Servers.send(ex, 206, Arrays.copyOfRange(file, a, b + 1));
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

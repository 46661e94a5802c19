package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the union's game server (platform.example, netuser.union.example): user/platlogin
 * gives a union user id for the platform user named in plat_data, order/allplat an order id of its
 * own, and charge_demo/notify answers "fail" (unpaid) unless a test set paid; then "success" for
 * an order it gave out to that user, once. Plain answers that let the channel code run; a login
 * with an empty user name is refused.
 */
public class UnionServer implements HttpHandler {
	public static final Map<String, String> users = new ConcurrentHashMap<String, String>();
	public static final Map<String, String> orders = new ConcurrentHashMap<String, String>();
	/** set by a test's own call only: the demo channel's payments are paid */
	public static volatile boolean paid;
	private static int next = 1000;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = Servers.form(ex);
		String path = ex.getRequestURI().getPath();
		JSONObject answer = new JSONObject();
		try {
			if (path.endsWith("/user/platlogin")) {
				JSONObject plat = new JSONObject(form.get("plat_data"));
				String name = plat.has("user_name") ? plat.getString("user_name") : plat.optString("userid");
				if (name.isEmpty()) {
					answer.put("status", 0).put("msg", "login refused");
				} else {
					if (!users.containsKey(name)) {
						users.put(name, String.valueOf(next++));
					}
					answer.put("status", 1)
							.put("content", new JSONObject().put("uid", users.get(name)).put("user_type", 1)
									.put("user_name", name).put("token", Long.toHexString(System.nanoTime())))
							.put("platform_data", new JSONObject().put("platform_uid", name));
				}
			} else if (path.endsWith("/order/allplat")) {
				String order = "LT" + (next++);
				orders.put(order, form.get("userid"));
				answer.put("status", 1).put("orderId", order).put("gold_name", "元宝").put("gold_rate", "10");
			} else if (path.endsWith("/charge_demo/notify")) {
				String user = orders.get(String.valueOf(form.get("lt_orderid")));
				boolean ok = paid && user != null && user.equals(form.get("lt_userid"))
						&& Integer.parseInt(form.get("money")) > 0;
				if (ok) {
					orders.remove(form.get("lt_orderid"));
				}
				Servers.send(ex, 200, ok ? "success" : "fail");
				return;
			} else {
				Servers.send(ex, 404, "not found");
				return;
			}
		} catch (Exception e) {
			Servers.send(ex, 400, String.valueOf(e));
			return;
		}
		Servers.send(ex, 200, answer.toString());
	}
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the union's init-log server (initlog.example:8100/game/addInitLog): keeps each log
 * posted (app, channel, version, type, device) in {@link #logs} and answers that it took it; a post
 * without versionCode or type is refused (400).
 */
public class InitLogServer implements HttpHandler {
	public static final List<Map<String, String>> logs = new CopyOnWriteArrayList<Map<String, String>>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = Servers.form(ex);
		if (!ex.getRequestURI().getPath().equals("/game/addInitLog")) {
			Servers.send(ex, 404, "not found");
		} else if (form.get("versionCode") == null || form.get("type") == null) {
			Servers.send(ex, 400, "versionCode and type wanted");
		} else {
			logs.add(form);
			Servers.send(ex, 200, "{\"status\":1,\"type\":" + JSONObject.quote(form.get("type")) + "}");
		}
	}
}

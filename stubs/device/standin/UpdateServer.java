package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the game's update server (netcheck.example): apk.php answers reqType=updateCheck from
 * the versions the request carries and the answers in <root>/answers.json ("base" for an app that is
 * up to date; "apk", "res", "so": fields to lay over it, keyed by the version they bring, checked in
 * that order against apkVersion, resVersion, soVersion); other reqTypes are the app's log posts, kept
 * in logs. Any other path is a file under <root>, sent whole or from a "Range: bytes=N-" on (206).
 * Tests may point root at answers and files of their own.
 */
public class UpdateServer implements HttpHandler {
	public static File root = new File("stubs/update");
	public static final List<String> logs = new CopyOnWriteArrayList<String>();

	private static JSONObject check(Map<String, String> form) throws Exception {
		JSONObject all = new JSONObject(new String(Files.readAllBytes(new File(root, "answers.json").toPath()), "UTF-8"));
		JSONObject answer = all.getJSONObject("base");
		String[] kinds = {"apk", "apkVersion", "res", "resVersion", "so", "soVersion"};
		for (int k = 0; k < kinds.length && answer.getInt("updateFlag") == 0; k += 2) {
			JSONObject byVer = all.optJSONObject(kinds[k]);
			int have = Integer.parseInt(form.get(kinds[k + 1])), best = have;
			for (Iterator<String> i = byVer == null ? null : byVer.keys(); i != null && i.hasNext(); ) {
				best = Math.max(best, Integer.parseInt(i.next()));
			}
			if (best > have) {
				JSONObject over = byVer.getJSONObject(String.valueOf(best));
				for (Iterator<String> i = over.keys(); i.hasNext(); ) {
					String key = i.next();
					answer.put(key, over.get(key));
				}
			}
		}
		return answer;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/apk.php")) {
			Map<String, String> form = Servers.form(ex);
			if (!"updateCheck".equals(form.get("reqType"))) {
				logs.add(form.get("reqType"));
				Servers.send(ex, 200, "ok");
				return;
			}
			try {
				Servers.send(ex, 200, check(form).toString());
			} catch (Exception e) {
				throw new IOException(e);
			}
			return;
		}
		File f = new File(root, path);
		if (!f.isFile()) {
			Servers.send(ex, 404, "no file " + path);
			return;
		}
		Servers.sendFile(ex, Files.readAllBytes(f.toPath()));
	}
}

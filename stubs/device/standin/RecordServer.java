package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's voice-message server (record.example, the URLs the engine gives
 * ApkInfo.setRecordUrl): a POST takes the multipart part "file" and keeps it under its file name,
 * a GET serves the file named by the last path segment, or 404 when it holds none.
 */
public class RecordServer implements HttpHandler {
	public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if ("POST".equals(ex.getRequestMethod())) {
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = Servers.read(ex.getRequestBody());
			String text = new String(body, "ISO-8859-1");
			int name = text.indexOf("filename=\"");
			if (!type.contains("boundary=") || name < 0) {
				Servers.send(ex, 400, "no file");
				return;
			}
			String file = text.substring(name + 10, text.indexOf('"', name + 10));
			int start = text.indexOf("\r\n\r\n", name) + 4;
			int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
			files.put(file, Arrays.copyOfRange(body, start, end));
			Servers.send(ex, 200, file);
		} else {
			String path = ex.getRequestURI().getPath();
			byte[] data = files.get(path.substring(path.lastIndexOf('/') + 1));
			Servers.send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
		}
	}
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the share icon server (icons.example:8100): a request for a .png gets a small
 * square PNG it draws, in a colour made from the path asked for; anything else is not found.
 */
public class IconServer implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.endsWith(".png")) {
			Servers.send(ex, 404, "no icon " + path);
			return;
		}
		BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16 * 16; i++) {
			icon.setRGB(i % 16, i / 16, path.hashCode());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		Servers.send(ex, 200, png.toByteArray());
	}
}

package unnamed;

import com.ralletro.shakesfidgetclassic.sfApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The request path to the game server: builds request URLs and fetches their answer text. */
public class HttpUtil
{
	/** "https://<host>/req.php?req=<URL-encoded request>" for sfApplication.gameState's server; request is "<session>|<Cmd>:<params>" */
	public static String buildRequestUrl(String request)
	{
		return buildUrl(sfApplication.gameState.serverName, "/req.php", request);
	}

	/** "https://<host><path>?req=<URL-encoded request>" */
	static String buildUrl(String host, String path, String request)
	{
		try {
			return "https://" + host + path + "?req=" + URLEncoder.encode(request, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the answer text (UTF-8) of a GET of url */
	public static String fetchUrl(URL url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		try {
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			if (in != null) in.close();
			conn.disconnect();
		}
	}
}

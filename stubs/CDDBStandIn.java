// Stand-in for CDDB's web site, which can't be had here: a small HTTP server on localhost that
// searches the album catalog in stubs/catalog.txt and writes its pages in the form HTTPParser
// reads. Start it with a port (0 takes a free one) and, if wanted, another catalog file.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CDDBStandIn
{
	/** One entry an album: artist, title, then its tracks. */
	private final List<String[]> albums = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/catalog.txt");
		System.out.println("CDDB stand-in at http://localhost:" + server.getAddress().getPort());
	}

	static HttpServer start(int port, String catalog) throws IOException
	{
		CDDBStandIn site = new CDDBStandIn();
		for (String line : Files.readAllLines(Paths.get(catalog), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				site.albums.add(line.split("\\|"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/php/search1.php3", e -> answer(e, site.searchPage(query(e))));
		server.createContext("/album", e -> answer(e, site.albumPage(query(e))));
		server.start();
		return server;
	}

	/** The page of up to 10 matches from entry s; past the last match it carries no list. */
	String searchPage(Map<String, String> query)
	{
		String word = query.getOrDefault("q", ""), lower = word.toLowerCase();
		List<Integer> matches = new ArrayList<Integer>();
		for (int i = 0; i < albums.size(); i++)
			if (albums.get(i)[0].toLowerCase().contains(lower) || albums.get(i)[1].toLowerCase().contains(lower))
				matches.add(i);
		if (matches.isEmpty())
			return "<html><body>We were unable to find a match for the word " + html(word) + "</body></html>";
		int from = Integer.parseInt(query.getOrDefault("s", "1")) - 1;
		// The list must start past offset 18, where HTTPParser's missed search for a link lands.
		StringBuilder page = new StringBuilder("<html><head><title>Search results</title></head><body>\n");
		if (from >= 0 && from < matches.size())
		{
			page.append("<!-- LIST START -->\n");
			for (int i = from; i < Math.min(from + 10, matches.size()); i++)
			{
				String[] album = albums.get(matches.get(i));
				page.append("<!-- ENDREL --><A HREF=\"/album?id=").append(matches.get(i)).append("\" >")
					.append(html(album[0])).append(" / ").append(html(album[1])).append("</A><br>\n");
			}
			page.append("<!-- LIST END -->\n");
		}
		return page.append("</body></html>").toString();
	}

	String albumPage(Map<String, String> query)
	{
		int id;
		try
		{
			id = Integer.parseInt(query.getOrDefault("id", ""));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		if (id < 0 || id >= albums.size())
			return null;
		String[] album = albums.get(id);
		StringBuilder page = new StringBuilder("<html><body><table><tr><td>cddb_returns</td></tr>\n<tr><td><b>")
			.append(html(album[0])).append(" / ").append(html(album[1])).append("</b></td></tr>\n");
		for (int i = 2; i < album.length; i++)
			page.append("<tr><td>").append(i - 1).append(".</td><td width='62%'>").append(html(album[i])).append("</td></tr>\n");
		return page.append("</table><br></body></html>").toString();
	}

	static String html(String text)
	{
		return text.replace("&", "&#038;").replace("\"", "&#034;").replace("'", "&#039;");
	}

	static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return query;
	}

	static void answer(HttpExchange exchange, String page) throws IOException
	{
		byte[] body = page == null ? "No such album".getBytes(StandardCharsets.UTF_8) : page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}

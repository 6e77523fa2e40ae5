/*
 * Stand-in for the app's feed server. The tests start it on a port of their own with a data file;
 * it can also be started alone:
 *
 *   java -cp <classes>:<org.json> feedstub.FeedServer [data file] [port]
 *
 * (defaults: stubs/server/sample-data.json and 18093). It reads the whole data file once, keeps it
 * in memory and answers from it the GET requests that the app sends to its kFlux* settings
 * (res/values/strings.xml), in JSON (UTF-8); an unknown path, id or season gets a 404:
 *
 *   /actus/{app}/{before}, /videos/{app}/{before}   {"articles"|"videos": [...]}, newest first, the
 *                                                  items dated before the epoch second {before}
 *                                                  (0: the newest), PAGE_SIZE at most
 *   /site/{app}/{site_id}/{before}                 {"articles": [...]} of that site, paged the same
 *   /article/{id}                                  {"html", "image"} (its html and image_detail)
 *   /competitions/{app}                            {"ligues": [{ligue_id, ligue_nom, ligue_logo, saison_id}]}
 *   /resultats/{saison_id}                         {"classement": [...] by group then position,
 *                                                   "matchs": [the club's, by date],
 *                                                   "journees": [{journee_id, intitule}],
 *                                                   "journee": number of the first matchday not over,
 *                                                              or of the last when all are}
 *   /journee/{journee_id}                          [its matches, by date]
 *   /calendrier/{app}                              [the club's matches of every league, by date]
 *   /sites/{app}                                   [the sites]
 *
 * Data file, one JSON object (every list may be left out):
 *
 * {
 *   "club": "FC Exemple",                         the club's name, picks the club's matches
 *   "sites": [ {"site_id": 1, "site": "Le Quotidien"} ],
 *   "articles": [ {"id", "site_id", "titre", "image", "date", "fournisseur", "lien", "categorie",
 *                  "resume", "html", "image_detail"} ],
 *   "videos": [ {"id", "titre", "image", "date", "fournisseur", "lien", "categorie", "resume"} ],
 *   "ligues": [ {"ligue_id", "ligue_nom", "ligue_logo", "saison_id",
 *                "classement": [ {"equipe_id", "equipe_nom", "equipe_logo", "position", "points",
 *                                 "joues", "gagnes", "nuls", "perdus", "goalaverage", "groupe",
 *                                 "qualification"} ],
 *                "journees": [ {"journee_id", "intitule",
 *                               "matchs": [ {"id", "date", "domicile_nom", "domicile_logo",
 *                                            "domicile_score", "exterieur_nom", "exterieur_logo",
 *                                            "exterieur_score", "journee", "stade", "status",
 *                                            "en_direct", "est_termine",
 *                                            "programmes": [ {"chaine", "type", "chaine_logo"} ]} ]} ]} ]
 * }
 *
 * Dates are "yyyy-MM-dd HH:mm:ss", read in the machine's default time zone as the app reads them.
 * The list items are sent as they are in the file.
 */
package feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedServer
{
	private static final int PAGE_SIZE = 10;

	private final JSONObject data;
	private final HttpServer server;

	private FeedServer(JSONObject data, HttpServer server)
	{
		this.data = data;
		this.server = server;
	}

	public static FeedServer start(File dataFile, int port) throws IOException
	{
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		JSONObject data;
		try
		{
			data = new JSONObject(new JSONTokener(text));
		}
		catch (JSONException e)
		{
			throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
		}

		HttpServer httpServer = HttpServer.create(new InetSocketAddress(port), 0);
		FeedServer feedServer = new FeedServer(data, httpServer);
		httpServer.createContext("/", feedServer::handle);
		httpServer.start();
		return feedServer;
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		String file = args.length > 0 ? args[0] : "stubs/server/sample-data.json";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18093;
		start(new File(file), port);
		System.out.println("Feed server on http://localhost:" + port + "/ serving " + file);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		byte[] body;
		try
		{
			Object answer = answer(exchange.getRequestURI().getPath().split("/"));
			if (answer == null)
			{
				status = 404;
				answer = new JSONObject();
			}
			body = answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		catch (NumberFormatException e)
		{
			status = 404;
			body = "{}".getBytes(StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}

		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/**
	 * The answer to one path, split on "/" (so p[0] is ""), or null for a 404.
	 */
	private Object answer(String[] p) throws JSONException, ParseException
	{
		if (p.length < 3)
		{
			return null;
		}
		String what = p[1];

		if (what.equals("actus") && p.length == 4)
		{
			return page("articles", list(data, "articles"), p[3]);
		}
		if (what.equals("videos") && p.length == 4)
		{
			return page("videos", list(data, "videos"), p[3]);
		}
		if (what.equals("site") && p.length == 5)
		{
			int siteId = Integer.parseInt(p[3]);
			if (find(list(data, "sites"), "site_id", siteId) == null)
			{
				return null;
			}
			List<JSONObject> articles = new ArrayList<>();
			for (JSONObject article : list(data, "articles"))
			{
				if (article.optInt("site_id") == siteId)
				{
					articles.add(article);
				}
			}
			return page("articles", articles, p[4]);
		}
		if (what.equals("article") && p.length == 3)
		{
			JSONObject article = find(list(data, "articles"), "id", Integer.parseInt(p[2]));
			if (article == null)
			{
				return null;
			}
			return new JSONObject()
					.put("html", article.optString("html"))
					.put("image", article.optString("image_detail"));
		}
		if (what.equals("competitions") && p.length == 3)
		{
			JSONArray ligues = new JSONArray();
			for (JSONObject ligue : list(data, "ligues"))
			{
				ligues.put(new JSONObject()
						.put("ligue_id", ligue.opt("ligue_id"))
						.put("ligue_nom", ligue.opt("ligue_nom"))
						.put("ligue_logo", ligue.opt("ligue_logo"))
						.put("saison_id", ligue.opt("saison_id")));
			}
			return new JSONObject().put("ligues", ligues);
		}
		if (what.equals("resultats") && p.length == 3)
		{
			JSONObject ligue = find(list(data, "ligues"), "saison_id", Integer.parseInt(p[2]));
			if (ligue == null)
			{
				return null;
			}
			return resultats(ligue);
		}
		if (what.equals("journee") && p.length == 3)
		{
			int journeeId = Integer.parseInt(p[2]);
			for (JSONObject ligue : list(data, "ligues"))
			{
				JSONObject journee = find(list(ligue, "journees"), "journee_id", journeeId);
				if (journee != null)
				{
					return byDate(list(journee, "matchs"));
				}
			}
			return null;
		}
		if (what.equals("calendrier") && p.length == 3)
		{
			List<JSONObject> matchs = new ArrayList<>();
			for (JSONObject ligue : list(data, "ligues"))
			{
				matchs.addAll(clubMatchs(ligue));
			}
			return byDate(matchs);
		}
		if (what.equals("sites") && p.length == 3)
		{
			return new JSONArray(list(data, "sites"));
		}
		return null;
	}

	private JSONObject resultats(JSONObject ligue) throws JSONException
	{
		// Sorted by position inside each group, the groups in the order they first appear.
		List<JSONObject> classement = list(ligue, "classement");
		List<String> groupes = new ArrayList<>();
		for (JSONObject equipe : classement)
		{
			if (!groupes.contains(equipe.optString("groupe")))
			{
				groupes.add(equipe.optString("groupe"));
			}
		}
		classement.sort(Comparator.comparingInt((JSONObject e) -> groupes.indexOf(e.optString("groupe")))
				.thenComparingInt(e -> e.optInt("position")));

		JSONArray journees = new JSONArray();
		int current = 0;
		List<JSONObject> list = list(ligue, "journees");
		for (int i = 0; i < list.size(); i++)
		{
			JSONObject journee = list.get(i);
			journees.put(new JSONObject()
					.put("journee_id", journee.opt("journee_id"))
					.put("intitule", journee.opt("intitule")));
			if (current == 0)
			{
				for (JSONObject match : list(journee, "matchs"))
				{
					if (!match.optBoolean("est_termine"))
					{
						current = i + 1;
						break;
					}
				}
			}
		}
		if (current == 0)
		{
			current = list.size();
		}

		return new JSONObject()
				.put("classement", new JSONArray(classement))
				.put("matchs", byDate(clubMatchs(ligue)))
				.put("journees", journees)
				.put("journee", current);
	}

	/**
	 * Newest first, only the items dated strictly before the cursor (epoch seconds) unless it is
	 * 0, at most PAGE_SIZE of them.
	 */
	private JSONObject page(String key, List<JSONObject> items, String cursor)
			throws JSONException, ParseException
	{
		long before = Long.parseLong(cursor);
		items.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray result = new JSONArray();
		for (JSONObject item : items)
		{
			if (result.length() == PAGE_SIZE)
			{
				break;
			}
			if (before == 0 || format.parse(item.optString("date")).getTime() / 1000 < before)
			{
				result.put(item);
			}
		}
		return new JSONObject().put(key, result);
	}

	private List<JSONObject> clubMatchs(JSONObject ligue) throws JSONException
	{
		String club = data.optString("club");
		List<JSONObject> matchs = new ArrayList<>();
		for (JSONObject journee : list(ligue, "journees"))
		{
			for (JSONObject match : list(journee, "matchs"))
			{
				if (club.equals(match.optString("domicile_nom")) || club.equals(match.optString("exterieur_nom")))
				{
					matchs.add(match);
				}
			}
		}
		return matchs;
	}

	private static JSONArray byDate(List<JSONObject> matchs)
	{
		matchs.sort(Comparator.comparing((JSONObject o) -> o.optString("date")));
		return new JSONArray(matchs);
	}

	private static JSONObject find(List<JSONObject> items, String key, int value)
	{
		for (JSONObject item : items)
		{
			if (item.optInt(key, Integer.MIN_VALUE) == value)
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * The objects of object.key, in order; empty when the key is missing.
	 */
	private static List<JSONObject> list(JSONObject object, String key) throws JSONException
	{
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = object.optJSONArray(key);
		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
			{
				items.add(array.getJSONObject(i));
			}
		}
		return items;
	}
}

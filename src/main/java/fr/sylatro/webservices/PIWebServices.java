package fr.sylatro.webservices;

import android.content.Context;

import fr.sylatro.R;
import fr.sylatro.models.PIResultFlux;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Calls to the feed server, one HTTP GET each. The server's address comes from the kFlux string
 * resources. Every call returns a PIResultFlux, never null: success with the parsed body, or
 * failure with the status or the exception's message in codeErreur.
 */
public class PIWebServices
{
	public static PIResultFlux getCompetitionsWithHandler(Context context)
	{
		return get(context.getString(R.string.kFluxCompetitions) + context.getString(R.string.kAppId));
	}

	public static PIResultFlux getArticlesForTimestamp(Context context, String url, String timestamp)
	{
		return get(url + "/" + timestamp);
	}

	public static PIResultFlux getArticleDetailForId(Context context, int idArticle)
	{
		return get(context.getString(R.string.kFluxArticle) + idArticle);
	}

	public static PIResultFlux getCalendrier(Context context)
	{
		return get(context.getString(R.string.kFluxCalendrier) + context.getString(R.string.kAppId));
	}

	public static PIResultFlux getSites(Context context)
	{
		return get(context.getString(R.string.kFluxSites) + context.getString(R.string.kAppId));
	}

	public static PIResultFlux getJournee(Context context, int journeeId)
	{
		return get(context.getString(R.string.kFluxJournee) + journeeId);
	}

	public static PIResultFlux getResultatsForSaisonId(Context context, int saisonId)
	{
		return get(context.getString(R.string.kFluxResultats) + saisonId);
	}

	private static PIResultFlux get(String url)
	{
		PIResultFlux resultFlux = new PIResultFlux();

		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				resultFlux.setCodeErreur("" + status);
				return resultFlux;
			}

			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = inputStream.read(buffer)) != -1)
			{
				body.write(buffer, 0, read);
			}
			inputStream.close();

			// A body that is neither an object nor an array is not a feed answer.
			Object json = new JSONTokener(body.toString("UTF-8")).nextValue();
			if (json instanceof JSONArray)
			{
				resultFlux.setResultArray((JSONArray) json);
			}
			else if (json instanceof JSONObject)
			{
				resultFlux.setResultDict((JSONObject) json);
			}
			else
			{
				resultFlux.setCodeErreur("Réponse illisible");
				return resultFlux;
			}

			resultFlux.setSuccess(true);
		}
		catch (Exception e)
		{
			resultFlux.setCodeErreur(e.getMessage());
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		return resultFlux;
	}
}

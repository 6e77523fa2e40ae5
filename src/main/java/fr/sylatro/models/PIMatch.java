/*
 * Holds one match read from a JSON object: teams, scores, venue, status flags and the channels
 * showing it live. Each scalar key is read in its own try block, so a missing or wrongly typed key
 * leaves only that field at 0, null or false. The "programmes" array is then filtered into
 * PIChaine objects, keeping only entries whose type is "direct".
 */
package fr.sylatro.models;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PIMatch
{	
	private String date;
	private String domicileLogo;
	private String domicileNom;
	private int domicileScore;
	private String exterieurLogo;
	private String exterieurNom;
	private int exterieurScore;
	private int idMatch;
	private String journee;
	private String stade;
	private String status;
	private boolean enDirect;
	private boolean estTermine;
	/**
	 * Created by the JSON constructor and left empty when "programmes" is missing, empty or has no
	 * live entry; it is null only if the setter puts null.
	 */
	private ArrayList<PIChaine> arrayOfChaines;
	
	public PIMatch(JSONObject jsonObject, Context context)
	{
		try
		{
			// A missing or non-numeric score leaves 0, the same value as a real score of 0, so
			// enDirect and estTermine are needed to know whether a score is meaningful.
			domicileScore = jsonObject.getInt("domicile_score");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			date = jsonObject.getString("date");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			domicileLogo = jsonObject.getString("domicile_logo");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			domicileNom = jsonObject.getString("domicile_nom");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			exterieurLogo = jsonObject.getString("exterieur_logo");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			exterieurNom = jsonObject.getString("exterieur_nom");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			exterieurScore = jsonObject.getInt("exterieur_score");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			idMatch = jsonObject.getInt("id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			journee = jsonObject.getString("journee");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			stade = jsonObject.getString("stade");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			status = jsonObject.getString("status");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// A missing flag leaves false, so a match without these keys reads as neither live nor
			// over.
			enDirect = jsonObject.getBoolean("en_direct");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			estTermine = jsonObject.getBoolean("est_termine");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		arrayOfChaines = new ArrayList<PIChaine>();
		
		JSONArray chainesArray = null;
		
		try
		{
			chainesArray = jsonObject.getJSONArray("programmes");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Keep only the channels broadcasting the match live
		if (chainesArray!=null && chainesArray.length()>0)
		{	
			// Entries that are not objects or have no "type" are skipped, and the others keep
			// their order from the array.
			for (int i = 0; i < chainesArray.length(); i++)
			{	
				JSONObject secondJsonObject = null;
				
				try
				{
					secondJsonObject = (JSONObject) chainesArray.get(i);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
	
				if (secondJsonObject!=null)
				{
					String type = null;
					
					try
					{
						type = secondJsonObject.getString("type");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
	
					// The test is exact and case-sensitive: for three entries typed "direct",
					// "other" and "direct", two channels are kept, and "Direct" would be dropped.
					if (type!=null && type.equals("direct"))
					{
						// The same JSON object is passed on, so PIChaine reads "chaine", "type"
						// and "chaine_logo" from it.
						PIChaine chaine = new PIChaine(secondJsonObject, context);
						
						arrayOfChaines.add(chaine);
					}
				}
			}
		}
	}
	
	public String getDate()
	{
		return date;
	}
	
	public void setDate(String date)
	{
		this.date = date;
	}

	public String getDomicileLogo()
	{
		return domicileLogo;
	}

	public void setDomicileLogo(String domicileLogo)
	{
		this.domicileLogo = domicileLogo;
	}
	
	public String getDomicileNom()
	{
		return domicileNom;
	}
	
	public void setDomicileNom(String domicileNom)
	{
		this.domicileNom = domicileNom;
	}
	
	public int getDomicileScore()
	{
		return domicileScore;
	}
	
	public void setDomicileScore(int domicileScore)
	{
		this.domicileScore = domicileScore;
	}
	
	public String getExterieurLogo()
	{
		return exterieurLogo;
	}
	
	public void setExterieurLogo(String exterieurLogo)
	{
		this.exterieurLogo = exterieurLogo;
	}
	
	public String getExterieurNom()
	{
		return exterieurNom;
	}
	
	public void setExterieurNom(String exterieurNom)
	{
		this.exterieurNom = exterieurNom;
	}
	
	public int getExterieurScore()
	{
		return exterieurScore;
	}
	
	public void setExterieurScore(int exterieurScore)
	{
		this.exterieurScore = exterieurScore;
	}
	
	public int getIdMatch()
	{
		return idMatch;
	}
	
	public void setIdMatch(int idMatch)
	{
		this.idMatch = idMatch;
	}
	
	public String getJournee()
	{
		return journee;
	}
	
	public void setJournee(String journee)
	{
		this.journee = journee;
	}
	
	public String getStade()
	{
		return stade;
	}
	
	public void setStade(String stade)
	{
		this.stade = stade;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public boolean isEnDirect()
	{
		return enDirect;
	}
	
	public void setEnDirect(boolean enDirect)
	{
		this.enDirect = enDirect;
	}
	
	public boolean isEstTermine()
	{
		return estTermine;
	}
	
	public void setEstTermine(boolean estTermine)
	{
		this.estTermine = estTermine;
	}
	
	public ArrayList<PIChaine> getArrayOfChaines()
	{
		return arrayOfChaines;
	}
	
	public void setArrayOfChaines(ArrayList<PIChaine> arrayOfChaines)
	{
		this.arrayOfChaines = arrayOfChaines;
	}
}

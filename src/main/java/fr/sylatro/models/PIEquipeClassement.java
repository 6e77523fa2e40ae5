/*
 * Holds one team's row of a league table read from a JSON object. Each key is read in its own try
 * block, so a missing or wrongly typed key leaves just that field at 0 or null and the others
 * still load. Counts and positions are ints; goal average, group and qualification stay strings
 * exactly as received.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PIEquipeClassement
{	
	private int equipeId;
	private String logo;
	private String nom;
	private int gagnes;
	/**
	 * Read as a string, so a signed value such as "+5" or "-3" is kept as received and not parsed.
	 */
	private String goalaverage;
	private int joues;
	private int nuls;
	private int perdus;
	private int points;
	private int position;
	private String qualification;
	private String groupe;
	
	public PIEquipeClassement(JSONObject jsonObject, Context context)
	{
		try
		{
			// A missing key leaves 0 here, the same as for the numeric counts below, so a default
			// cannot be told apart from a real zero.
			equipeId = jsonObject.getInt("equipe_id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			logo = jsonObject.getString("equipe_logo");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			nom = jsonObject.getString("equipe_nom");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			gagnes = jsonObject.getInt("gagnes");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// getString returns a numeric value as its text, so a goal average sent as a number is
			// still kept.
			goalaverage = jsonObject.getString("goalaverage");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			groupe = jsonObject.getString("groupe");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			joues = jsonObject.getInt("joues");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			nuls = jsonObject.getInt("nuls");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			perdus = jsonObject.getInt("perdus");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			points = jsonObject.getInt("points");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// Rank in the table as sent; nothing here sorts or checks it against the other rows.
			position = jsonObject.getInt("position");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			qualification = jsonObject.getString("qualification");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getEquipeId()
	{
		return equipeId;
	}
	
	public void setEquipeId(int equipeId)
	{
		this.equipeId = equipeId;
	}
	
	public String getLogo()
	{
		return logo;
	}
	
	public void setLogo(String logo)
	{
		this.logo = logo;
	}
	
	public String getNom()
	{
		return nom;
	}
	
	public void setNom(String nom)
	{
		this.nom = nom;
	}
	
	public int getGagnes()
	{
		return gagnes;
	}
	
	public void setGagnes(int gagnes)
	{
		this.gagnes = gagnes;
	}
	
	public String getGoalaverage()
	{
		return goalaverage;
	}
	
	public void setGoalaverage(String goalaverage)
	{
		this.goalaverage = goalaverage;
	}
	
	public int getJoues()
	{
		return joues;
	}
	
	public void setJoues(int joues)
	{
		this.joues = joues;
	}
	
	public int getNuls()
	{
		return nuls;
	}
	
	public void setNuls(int nuls)
	{
		this.nuls = nuls;
	}
	
	public int getPerdus()
	{
		return perdus;
	}
	
	public void setPerdus(int perdus)
	{
		this.perdus = perdus;
	}
	
	public int getPoints()
	{
		return points;
	}
	
	public void setPoints(int points)
	{
		this.points = points;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	public String getQualification()
	{
		return qualification;
	}
	
	public void setQualification(String qualification)
	{
		this.qualification = qualification;
	}
	
	public String getGroupe()
	{
		return groupe;
	}
	
	public void setGroupe(String groupe)
	{
		this.groupe = groupe;
	}
}

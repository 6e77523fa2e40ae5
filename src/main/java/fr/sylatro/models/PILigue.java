/*
 * Holds one league with its id, logo, name and season id, read from a JSON object. Each key is
 * read in its own try block, so a missing key leaves only that field at 0 or null.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PILigue
{	
	private int ligueId;
	private String logo;
	private String nom;
	private int saisonId;
	
	public PILigue(JSONObject jsonObject, Context context)
	{
		try
		{
			ligueId = jsonObject.getInt("ligue_id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			logo = jsonObject.getString("ligue_logo");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			nom = jsonObject.getString("ligue_nom");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// A missing "saison_id" leaves 0 here.
			saisonId = jsonObject.getInt("saison_id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getLigueId()
	{
		return ligueId;
	}
	
	public void setLigueId(int ligueId)
	{
		this.ligueId = ligueId;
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
	
	public int getSaisonId()
	{
		return saisonId;
	}
	
	public void setSaisonId(int saisonId)
	{
		this.saisonId = saisonId;
	}
}

/*
 * Holds one broadcasting channel of a match, read from a JSON object. Each of the three keys is
 * read in its own try block, so a missing key leaves only that field null.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PIChaine
{	
	private String chaine;
	private String typeChaine;
	private String logoChaine;
	
	public PIChaine(JSONObject jsonObject, Context context)
	{
		try
		{
			chaine = jsonObject.getString("chaine");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// The "type" key is what PIMatch checks to keep only live channels.
			typeChaine = jsonObject.getString("type");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			logoChaine = jsonObject.getString("chaine_logo");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public String getChaine()
	{
		return chaine;
	}

	public void setChaine(String chaine)
	{
		this.chaine = chaine;
	}

	public String getTypeChaine()
	{
		return typeChaine;
	}

	public void setTypeChaine(String typeChaine)
	{
		this.typeChaine = typeChaine;
	}

	public String getLogoChaine()
	{
		return logoChaine;
	}

	public void setLogoChaine(String logoChaine)
	{
		this.logoChaine = logoChaine;
	}
}

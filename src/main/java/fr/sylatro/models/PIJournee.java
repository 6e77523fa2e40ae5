/*
 * Holds one matchday, with its id and label, read from a JSON object. Each key is read separately,
 * so a missing key leaves 0 or null.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PIJournee
{	
	private int journeeId;
	private String intitule;
	
	public PIJournee(JSONObject jsonObject, Context context)
	{
		try
		{
			journeeId = jsonObject.getInt("journee_id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			intitule = jsonObject.getString("intitule");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getJourneeId()
	{
		return journeeId;
	}
	
	public void setJourneeId(int journeeId)
	{
		this.journeeId = journeeId;
	}
	
	public String getIntitule()
	{
		return intitule;
	}
	
	public void setIntitule(String intitule)
	{
		this.intitule = intitule;
	}
}

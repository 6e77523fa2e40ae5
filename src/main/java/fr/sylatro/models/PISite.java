package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Site entry. A missing "site_id" gives 0; a missing "site" leaves the name null.
 */
public class PISite
{	
	private int siteId;
	private String site;
	
	public PISite(JSONObject jsonObject, Context context)
	{
		try
		{
			siteId = jsonObject.getInt("site_id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			site = jsonObject.getString("site");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getSiteId()
	{
		return siteId;
	}
	
	public String getSite()
	{
		return site;
	}
}

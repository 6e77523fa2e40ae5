/*
 * Holds one feed entry read from a JSON object, as listed and opened by the video screens. The
 * JSON constructor reads each key in its own try block, so a missing or wrongly typed key leaves
 * only that field at its default (0 or null) while the rest still load. html, imageDetail and
 * isPub are not read from JSON; only their setters fill them.
 */
package fr.sylatro.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PIArticle
{	
	private int idArticle;
	private String titre;
	private String image;
	private String date;
	private String fournisseur;
	private String lien;
	private String categorie;
	private String html;
	private String resume;
	private String imageDetail;
	private boolean isPub;
	
	/**
	 * Leaves every field at null, 0 or false until its setter is called.
	 */
	public PIArticle()
	{
	}
	
	public PIArticle(JSONObject jsonObject, Context context)
	{
		try
		{
			// A missing "id" leaves 0, which cannot be told apart from a real id of 0.
			idArticle = jsonObject.getInt("id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			titre = jsonObject.getString("titre");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			image = jsonObject.getString("image");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// Kept as the raw string; PIVideosFragment parses it as "yyyy-MM-dd HH:mm:ss" to page
			// the feed, so a different format stops paging from advancing.
			date = jsonObject.getString("date");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			fournisseur = jsonObject.getString("fournisseur");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			lien = jsonObject.getString("lien");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			categorie = jsonObject.getString("categorie");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			resume = jsonObject.getString("resume");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getIdArticle()
	{
		return idArticle;
	}
	
	public void setIdArticle(int idArticle)
	{
		this.idArticle = idArticle;
	}
	
	public String getTitre()
	{
		return titre;
	}
	
	public void setTitre(String titre)
	{
		this.titre = titre;
	}
	
	public String getImage()
	{
		return image;
	}
	
	public void setImage(String image)
	{
		this.image = image;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public void setDate(String date)
	{
		this.date = date;
	}
	
	public String getFournisseur()
	{
		return fournisseur;
	}
	
	public void setFournisseur(String fournisseur)
	{
		this.fournisseur = fournisseur;
	}
	
	public String getLien()
	{
		return lien;
	}
	
	public void setLien(String lien)
	{
		this.lien = lien;
	}
	
	public String getCategorie()
	{
		return categorie;
	}
	
	public void setCategorie(String categorie)
	{
		this.categorie = categorie;
	}
	
	public String getHtml()
	{
		return html;
	}
	
	public void setHtml(String html)
	{
		this.html = html;
	}
	
	public String getResume()
	{
		return resume;
	}
	
	public void setResume(String resume)
	{
		this.resume = resume;
	}
	
	public String getImageDetail()
	{
		return imageDetail;
	}
	
	public void setImageDetail(String imageDetail)
	{
		this.imageDetail = imageDetail;
	}
	
	public boolean isPub()
	{
		return isPub;
	}
	
	public void setPub(boolean isPub)
	{
		this.isPub = isPub;
	}
}

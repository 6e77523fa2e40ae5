/*
 * Holds the outcome of a web service call: a success flag, a body as either a JSON object or a
 * JSON array, and an error code. Until set, success is false and the rest null; PIVideosFragment
 * treats a result as usable only when success is true and resultDict is non-null.
 */
package fr.sylatro.models;

import org.json.JSONArray;
import org.json.JSONObject;

public class PIResultFlux
{	
	private boolean success;
	private JSONObject resultDict;
	private JSONArray resultArray;
	private String codeErreur;
	
	public boolean isSuccess()
	{
		return success;
	}
	
	public void setSuccess(boolean success)
	{
		this.success = success;
	}
	
	public JSONObject getResultDict()
	{
		return resultDict;
	}
	
	public void setResultDict(JSONObject resultDict)
	{
		this.resultDict = resultDict;
	}
	
	public JSONArray getResultArray()
	{
		return resultArray;
	}
	
	public void setResultArray(JSONArray resultArray)
	{
		this.resultArray = resultArray;
	}

	public String getCodeErreur()
	{
		return codeErreur;
	}

	public void setCodeErreur(String codeErreur)
	{
		this.codeErreur = codeErreur;
	}
}

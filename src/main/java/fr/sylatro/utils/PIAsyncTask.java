package fr.sylatro.utils;

import android.os.AsyncTask;

/**
 * Base of every Get… task: the work runs in doInBackground, the views are updated in
 * onPostExecute on the UI thread.
 */
public abstract class PIAsyncTask extends AsyncTask<Void, Void, Void>
{
	public void startTask()
	{
		this.execute();
	}
}

/*
 * Shows each PISite of a list as a row holding its site text, reusing recycled rows through a
 * holder stored in the row's tag.
 */
package fr.sylatro.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.sylatro.R;
import fr.sylatro.models.PISite;

import java.util.List;

public class PISitesAdapter extends ArrayAdapter<PISite> {

	private Activity context;

	public List<PISite> items;

	private LayoutInflater mInflater;

	public PISitesAdapter(Activity context, int textViewResourceId, List<PISite> items) {
		super(context, textViewResourceId, items);
		this.context = context ;
		this.items = items;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means the list has no recycled row to reuse; a reused row already
		// carries its holder, so findViewById runs only once per inflated row.
		if (convertView == null) {

			// Si aucune row n'a été charge alors on la charge
			convertView = this.mInflater.inflate(R.layout.row_site, parent, false);

			// Creation du holder
			holder = new ViewHolder();
			holder.siteTextView = convertView.findViewById(R.id.siteTextView);

			// On lie le holder à la vue
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// On récupère chaque infos
		final PISite site = items.get(position);

		holder.siteTextView.setText( site.getSite() );

		return convertView;
	}


	static class ViewHolder{
		TextView siteTextView;
	}
}

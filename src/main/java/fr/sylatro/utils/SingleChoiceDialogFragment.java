package fr.sylatro.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import fr.sylatro.fragments.PILigueFragment;

import java.util.ArrayList;

/**
 * Lists the arguments' "items" with the "selected" one checked; picking one hands its position to
 * ligueFragment and closes the dialog.
 */
public class SingleChoiceDialogFragment extends DialogFragment
{
	public PILigueFragment ligueFragment;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ArrayList<String> items = this.getArguments().getStringArrayList("items");

		return new AlertDialog.Builder(this.getActivity())
				.setSingleChoiceItems(items.toArray(new String[items.size()]), this.getArguments().getInt("selected"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ligueFragment.selectJournee(which);
						dismiss();
					}
				}).create();
	}
}

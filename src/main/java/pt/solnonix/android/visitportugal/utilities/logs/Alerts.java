/*
 * Shows a message in an AlertDialog with a single neutral button labelled R.string.close. One
 * overload takes the message as a string resource id and the other as text.
 */
package pt.solnonix.android.visitportugal.utilities.logs;

import android.app.AlertDialog;
import android.content.Context;

import pt.solnonix.android.visitportugal.R;

public class Alerts {
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private Alerts(){}
	
	/**
	 * Display a Alert Dialog.
	 * @param context
	 * @param resourceStringMessageToDisplay
	 */
	public static void showDialog(final Context context, final int resourceStringMessageToDisplay)
	{
		// A null listener means the button only dismisses the dialog. The context must be one that
		// can host a dialog, such as an Activity.
		new AlertDialog.Builder(context).setMessage(resourceStringMessageToDisplay)
									    .setNeutralButton(R.string.close, null).show();
	}
	
	/**
	 * Display a Alert Dialog.
	 * @param context
	 * @param resourceStringMessageToDisplay
	 */
	public static void showDialog(final Context context, final String resourceStringMessageToDisplay)
	{
		new AlertDialog.Builder(context).setMessage(resourceStringMessageToDisplay)
									    .setNeutralButton(R.string.close, null).show();
	}
}

/*
 * On click, opens a download link with whatever app handles ACTION_VIEW for it, then dismisses the
 * dialog it was built with.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.AppConfig;

public final class DownloadClickListener implements View.OnClickListener
{
	public final Dialog dialog;
	public final Context context;

	public DownloadClickListener(Context ctx, Dialog d) {
		context = ctx;
		dialog = d;
	}

	@Override
	public void onClick(View view)
	{

		// The link depends on AppConfig.accessLevel: Full gets one package and every other level
		// gets the other.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( AppConfig.accessLevel == AppConfig.AccessLevel.Full?
				                                                     "https://downloads.example/files/app_2.apk" :
				                                                     "https://downloads.example/files/app2_o.apk"));
		context.startActivity(i);
		dialog.dismiss();
	}

}

/*
 * Runs a caller-supplied Task on an AsyncTask background thread while an indeterminate,
 * non-cancelable progress dialog is shown. Afterwards it dismisses the dialog and calls the task's
 * clean step. run is called from doInBackground and clean from onPostExecute, so clean follows
 * run. While the task runs, the static instance points to the dialog so that ProgressHelper can
 * replace its message, and it is set back to null when the task finishes.
 */
package com.fenrario.formap.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ProgressDialogExt extends AsyncTask<Void, Void, Void> {

	public abstract static class Task{
		public Activity context;
		public Task(Activity context){
			this.context = context;
		}
		public abstract void run();
		public abstract void clean();
	}
	
	/**
	 * Reads the static instance, which is non-null only between the start of doInBackground and
	 * onPostExecute.
	 */
	public static class ProgressHelper implements Runnable{
		public static String progressText;
		public ProgressHelper(String text){
			progressText = text;
		}
		public void run() {
			instance.setMessage(progressText);
		}
	}
	
	public static ProgressDialog instance = null;
	
	ProgressDialog progress;
	Task task;
	String message;
	String title;

	public ProgressDialogExt(Context context, Task task, String title, String message){
		progress = new ProgressDialog(context);
		this.task = task;
		this.message = message;
		this.title = title;
		// A title equal to the empty literal is replaced by the default "Formap".
		if(this.title == ""){
			this.title = "Formap";
		}
	}

	  @Override
	  public void onPreExecute() {
		  progress.setMessage(message);
		  progress.setIndeterminate(true);
		  progress.setCancelable(false);
		  progress.show();
	  }

	  @Override
	  public void onPostExecute(Void unused) {
		  instance = null;
		progress.dismiss();
		task.clean();
	  }

	  @Override
	  protected Void doInBackground(Void... params) {
		  instance = progress;
		  task.run();
		  return(null);
	  }
}

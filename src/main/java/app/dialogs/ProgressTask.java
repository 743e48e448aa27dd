/*
 * Runs a TaskCallback's doWork off the main thread behind an indeterminate, non-cancelable
 * progress dialog, then dismisses it and calls onFinished. onPreExecute shows the dialog built in
 * the constructor, doInBackground publishes it in the static progressDialog so MessageUpdater can
 * change its text, and onPostExecute clears that field before dismissing.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ProgressTask extends AsyncTask<Void, Void, Void> {

  public ProgressDialog dialog;
  public String title;
  public String message;
  public TaskCallback callback;
  public static ProgressDialog progressDialog;

  @Override
  public void onPreExecute() {
    dialog.setMessage(message);
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);
    dialog.show();
  }

  @Override
  public Void doInBackground(Void... arg0) {
    progressDialog = dialog;
    callback.doWork();
    return null;
  }

  @Override
  public void onPostExecute(Void result) {
    progressDialog = null;
    dialog.dismiss();
    callback.onFinished();
  }

  public ProgressTask(Context context, TaskCallback callback, String title, String message) {
    dialog = new ProgressDialog(context);
    this.callback = callback;
    this.message = message;
    this.title = title;
    if (this.title.length() == 0)
      this.title = "Formap";
  }

  public abstract static class TaskCallback {

    public Activity activity;

    public abstract void doWork();

    public abstract void onFinished();

    public TaskCallback(Activity activity) {
      this.activity = activity;
    }
  }

  /**
   * Because text and progressDialog are static, run shows the text of the last constructed
   * updater, and progressDialog is null outside a running task.
   */
  public static class MessageUpdater implements Runnable {

    public static String text;

    public MessageUpdater(String txt) {
      text = txt;
    }
    @Override
    public void run() {
      progressDialog.setMessage(text);

    }
  }
}

/*
 * Activity base whose onCreate and setContentView overrides only pass the calls through to the
 * platform Activity.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
}

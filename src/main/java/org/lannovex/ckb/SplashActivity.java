/*
 * Shows the splash layout while DbManager.init runs on an AsyncTask worker thread, then starts
 * VersesPageActivity from that same thread.
 */
package org.lannovex.ckb;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import org.lannovex.ckb.database.DbManager;

public class SplashActivity extends Activity {

	DbManager dbManager = DbManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		new InitTask().execute();
	}

	public class InitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs before startActivity, so the verses screen starts only after init has returned.
			dbManager.init(getApplicationContext());
			startActivity(new Intent(getApplicationContext(), VersesPageActivity.class));

			return null;
		}
	}
}

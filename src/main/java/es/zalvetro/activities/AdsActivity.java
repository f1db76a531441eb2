package es.zalvetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import es.zalvetro.activities.entry.Lite;
import es.solbetor.R;

/**
 * Promotion of the full version, shown instead of remote saving by the lite save screen. Its
 * button opens the store page.
 */
public class AdsActivity extends Activity implements View.OnClickListener {

	private Button btnPlayStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads);

		btnPlayStore = (Button) findViewById(R.id.btn_PlayStore);
		btnPlayStore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnPlayStore) {
			// The same store page the main menu's like item opens; an inactive Lite shows no ad.
			new Lite(this, false).openStorePage();
		}
	}
}

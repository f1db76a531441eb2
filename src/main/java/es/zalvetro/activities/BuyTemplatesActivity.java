package es.zalvetro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import es.zalvetro.Consts;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.util.TextUtil;
import es.zalvetro.vending.billing.util.IabHelper;
import es.zalvetro.vending.billing.util.IabResult;
import es.zalvetro.vending.billing.util.Purchase;
import es.solbetor.R;

/**
 * Offers the templates purchase (SKU Consts.P_TEMPLATES) through in-app billing. Only a confirmed
 * purchase unlocks the templates, with app.setTpts(true); a failure is shown and they stay locked.
 */
public class BuyTemplatesActivity extends Activity implements View.OnClickListener {

	private Button btnBuy;
	private ZalvetroApplication app;

	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_templates);

		app = (ZalvetroApplication) getApplication();

		// The buy button is enabled only once billing is set up.
		btnBuy = (Button) findViewById(R.id.btn_buy_templates);
		btnBuy.setOnClickListener(this);
		btnBuy.setEnabled(false);

		String base64EncodedPublicKey = TextUtil.getMyValue();
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					showDialogBoxOk(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
				} else {
					btnBuy.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper sees results first. Only results it does not handle reach super.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnBuy) {
			mHelper.launchPurchaseFlow(this, Consts.P_TEMPLATES, Consts.requestCode, mPurchaseFinishedListener);
		}
	}

	/**
	 * A confirmed templates purchase sets tpts and closes the screen. A failure leaves tpts as it
	 * was and says so.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				showDialogBoxOk(R.string.cannot_connect_title, R.string.cannot_connect_message);
			} else if (Consts.P_TEMPLATES.equals(purchase.getSku())) {
				app.setTpts(true);
				finish();
			}
		}
	};

	/**
	 * One-button dialog whose OK finishes the activity.
	 */
	private void showDialogBoxOk(int head, int msg) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(head);
		dialog.setMessage(msg);

		dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.show();
	}
}

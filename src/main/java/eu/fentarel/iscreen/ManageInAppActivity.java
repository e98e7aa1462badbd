/*
 * In-app purchase screen. The buy button starts a purchase through BillingManager and closes the
 * activity. When the item is already purchased, onCreate hides the button and feature text and
 * shows the contribution text instead. Dialog ids 1 to 3 build the connection, billing-unsupported
 * and subscriptions-unsupported error dialogs, each with a link to help.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.sku.BillingManager;

import eu.pyrobytestudio.intelliscreen.full.R;

import java.util.Locale;

public class ManageInAppActivity extends Activity implements View.OnClickListener {
	private TextView featuresText;
	private TextView contributionText;
	private Button buyButton;

	/**
	 * Fills %lang% and %region% in the help URL with the lowercase language and country of the
	 * default locale. Locale de_AT, for example, gives "de" and "at". The dialog cannot be
	 * cancelled. OK only dismisses it, while "learn more" passes the help URI to
	 * ViewUriClickListener.
	 */
	private Dialog createErrorDialog(int titleResId, int messageResId) {
		String helpUrl = getString(R.string.help_url);
		// Substitute language and or region if present in string
		if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
			Locale locale = Locale.getDefault();
			helpUrl = helpUrl.replace("%lang%", locale.getLanguage().toLowerCase());
			helpUrl = helpUrl.replace("%region%", locale.getCountry().toLowerCase());
		}
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleResId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageResId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new ViewUriClickListener(this, helpUri));
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		// If purchase throws, the trace is printed and the activity stays open.
		try {
			BillingManager bm = BillingManager.getInstance();

			bm.purchase();

			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.inapp);

		featuresText = (TextView) findViewById(R.id.inAppFeatures);
		contributionText = (TextView) findViewById(R.id.inAppContribution);

		buyButton = (Button) findViewById(R.id.buy_button);
		buyButton.setOnClickListener(this);

		BillingManager m = BillingManager.getInstance();
		if (m.isPurchased()) {
			try {
				buyButton.setVisibility(View.GONE);
				featuresText.setVisibility(View.GONE);
				contributionText.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				DebugLog.info("Gui refresh failed!");
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1, 2 or 3 returns null.
		switch (id) {
		case 1:
			return createErrorDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
		case 2:
			return createErrorDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);

		case 3:
			return createErrorDialog(R.string.subscriptions_not_supported_title,
					R.string.subscriptions_not_supported_message);

		default:
			break;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}

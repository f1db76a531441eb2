/*
 * Wraps ad display for an activity: when constructed active, it replaces the activity's content
 * with the main layout and places a smart banner ad into its ad container, loading one request.
 * The owner destroys adView on teardown, and openStorePage opens the app's store listing.
 */
package es.zalvetro.activities.entry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.solbetor.R;

public class Lite {

	protected AdView adView;
	Activity ctx=null;
	boolean active=false;

	public Lite(Activity pCtx, boolean pActive){

		ctx=pCtx;
		active=pActive;
		
		
		if (active){
			ctx.setContentView(R.layout.mainlite);
			adView = new AdView(ctx);

			FrameLayout.LayoutParams paramsAds=new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT); 
			adView.setLayoutParams(paramsAds);	
			adView.setAdSize(AdSize.SMART_BANNER);
			
			String admobCode = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
			adView.setAdUnitId(admobCode);
			
			
			AdRequest.Builder adBuilder = new AdRequest.Builder();
			
			// The container exists only after the setContentView above, so the layout must be set
			// first.
			LinearLayout layout = (LinearLayout)ctx.findViewById(R.id.main_ad_container);
			layout.addView(adView);
			adView.loadAd(adBuilder.build());


		}
	}

	/**
	 * Always returns false.
	 */
	public boolean btnVotePressed(View v){
		return false;
	}

	public void openStorePage() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=es.zalvetro.beta"));
        ctx.startActivity(intent);
				
	}
}

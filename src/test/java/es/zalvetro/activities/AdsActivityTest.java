/*
 * Checks the full version's offer as reached from the save screen. For both the remote and the
 * connect button, a click finishes the save screen and starts AdsActivity, whose button shows the
 * install label and starts an ACTION_VIEW intent on a market link.
 */
package es.zalvetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.activities.project.ProjectSaveLiteActivity;

/** The full version's offer, shown by the save screen instead of remote saving. */
@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

	@Test
	public void saveScreenRemoteAndConnectShowOfferWhoseButtonOpensStore() throws Exception {
		TestSupport.openSample();
		// Each button gets a fresh save screen, because a click finishes the one it is on.
		for (int button : new int[] {R.id.btn_prj_save_remote, R.id.btn_prj_save_connect}) {
			ProjectSaveLiteActivity save = TestSupport.start(ProjectSaveLiteActivity.class);
			save.findViewById(button).performClick();
			assertTrue(save.isFinishing());
			AdsActivity ads = (AdsActivity) TestSupport.follow(TestSupport.next(save));
			assertEquals(ads.getString(R.string.lbl_clic_to_install),
					((TextView) ads.findViewById(R.id.btn_PlayStore)).getText().toString());

			ads.findViewById(R.id.btn_PlayStore).performClick();
			// Takes the intent that the store button started.
			Intent store = TestSupport.next(ads);
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=es.zalvetro.beta", store.getDataString());
		}
	}
}

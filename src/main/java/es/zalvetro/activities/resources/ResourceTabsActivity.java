/*
 * Hosts the resource editor as two action-bar tabs, general and days off, backed by a ViewPager
 * whose pages come from ResTabsPagerAdapter. Tabs and pages are kept in step by position:
 * selecting a tab moves the pager, and a page change selects the tab. Back is intercepted to show
 * a toast, so the screen is left through the fragment's cancel or done items. The fragment calls
 * onKeyboardOpen and onKeyboardClose, which move the floating window to the top or to the centre
 * and record the state in a static flag.
 */
package es.zalvetro.activities.resources;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

public class ResourceTabsActivity extends FragmentActivity implements ActionBar.TabListener {

	/**
	 * Static, so it is shared by every instance. It is written only by onKeyboardOpen and
	 * onKeyboardClose.
	 */
	public static boolean isKeyboardOpen = false;

	private ViewPager viewPager;
	private ResTabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	private float density;
	/**
	 * The order of the labels fixes the tab positions 0 and 1. These must match the pager's page
	 * indexes, since tabs and pages are linked only by position.
	 */
	private String[] tabs = new String[2];

	@Override
	protected void onCreate(Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		// Same floating-window setup as the resource list, but 600x370 dp. The feature request
		// must come before setContentView.
		if (ScreenUtil.getScreenSize(this)>=Configuration.SCREENLAYOUT_SIZE_LARGE) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.1f;
			params.gravity = Gravity.CENTER;
			getWindow().setAttributes(params); 
			getWindow().setLayout((int)(600*density), (int)(370*density));
		}

		Resources res = getResources();
		String tabTextGeneral = res.getString(R.string.lbl_task_new_tab_general);
		tabs[0] = tabTextGeneral;
		String tabTextDO = res.getString(R.string.lbl_resource_days_off);
		tabs[1] = tabTextDO;

		// Initilization
		setContentView(R.layout.newtasktabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		mAdapter = new ResTabsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(getResources().getText(R.string.lbl_res_new_head));
		actionBar.setIcon(R.drawable.ic_menu_invite);

		// Adding Tabs
		for (String tab_name : tabs) {
			// viewPager must be set before this loop, because adding the first tab selects it and
			// calls onTabSelected, which moves the pager.
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onBackPressed(){
		// Back never closes the screen here. It only shows a centred toast.
		showDialogBoxOk(R.string.msg_close_on_main_tab);
	}

	private boolean showDialogBoxOk(int msg) {
		String text = getString(msg);
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return true;
	}

	public void onKeyboardOpen() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		// Both keyboard methods dim the background at 0.5, more than the 0.1 set in onCreate. Only
		// the gravity differs: top while typing, centre otherwise.
		params.dimAmount = 0.5f;
		params.gravity = Gravity.TOP;
		getWindow().setAttributes(params);
		isKeyboardOpen = true;
	}

	public void onKeyboardClose() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		isKeyboardOpen = false;
	}
}

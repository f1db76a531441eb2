package es.zalvetro.activities.tasks.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import es.solbetor.R;

/**
 * Plays help videos in a WebView. Each options menu item loads a different embedded video and
 * changes the action bar title to match.
 */
public class PlaceholderFragment extends Fragment {
		
		//Videos de youtube
		private static final String screensVideoId = "nGbpk9wJqsk";
		private static final String zoomVideoId = "swyn0bH5YY0";
		private static final String selectVideoId = "RT0JoVLxkV0";
		private static final String resizeVideoId = "txHNmITA8Fc";
		private static final String connectVideoId = "ZyD2GRyEEPA";
		private static final String buttonsVideoId = "JSTiT4AXZ7M";
		private static final String contextVideoId = "ugMUGdnW79Y";
		
		WebView mWebView;
		String videoUrl;
		
		//Este fragment tendrá un webview para cargar los videos de youtube
		//al seleccionar un item en el menu
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			//El primer objeto que se mostrara será el video con la pantalla del diagrama Gantt
			//En el layout task_help_fragment tenemos la webview
			View rootView = inflater.inflate(R.layout.task_help_fragment, container, false);
			//Obtenemos el objeto webview e indicamos el video a reproducir
			mWebView = (WebView) rootView.findViewById(R.id.videoViewHelp);
			// The embedded player runs on JavaScript, so the page does not work without this
			// setting.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebView.loadUrl("http://www.youtube.com/embed/"+screensVideoId+"?autoplay=1&loop=1");
			// A WebChromeClient is set because the WebView's plain default does not handle HTML5
			// video playback.
			mWebView.setWebChromeClient(new WebChromeClient());
			
			// Without this, onCreateOptionsMenu is never called and the video menu does not
			// appear.
			setHasOptionsMenu(true);
			
			//Cambiar el icono menu de la actionBar
			getActivity().getActionBar().setIcon(R.drawable.ic_menu_help);
			
			return rootView;
		}
		
		//Menu que se mostrara con los videos
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.task_help, menu);
		}
		
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	//Obtenemos el id de video segun el item escogido
	    	String videoId = screensVideoId;
	        // Single videos play automatically and loop. The playlist case clears this because its
	        // id already carries a "?list=" query, and a second "?" would break the URL.
	        String autoPlay = "?autoplay=1&loop=1";
	        // The title is the help label, then " - ", then the name of the chosen item.
	        String fragmentTitle = getResources().getString(R.string.mnu_help)+" - ";
	        
	        switch (item.getItemId()) {
	        // The group header only opens its submenu, so nothing is loaded and the title is left
	        // unchanged.
	        case (R.id.menu_help_group):     	
	        	return true;
	        case (R.id.menu_help_screens):
	        	videoId = screensVideoId;
	            fragmentTitle += getResources().getString(R.string.help_screens);
	            break;
	        case (R.id.menu_help_zoom):
	        	videoId = zoomVideoId;
	            fragmentTitle += getResources().getString(R.string.help_zoom);
	            break;
	        case (R.id.menu_help_select):
	        	videoId = selectVideoId;
	        	fragmentTitle += getResources().getString(R.string.help_select);
	            break;
	        case (R.id.menu_help_resize):
	        	videoId = resizeVideoId;
	        	fragmentTitle += getResources().getString(R.string.help_resize);
	            break;
	        case (R.id.menu_help_connect):
	        	videoId = connectVideoId;
	        	fragmentTitle += getResources().getString(R.string.help_connect_tasks);
	            break;
	        case (R.id.menu_help_buttons):
	        	videoId = buttonsVideoId;
	        	fragmentTitle += getResources().getString(R.string.help_buttons_graph);
	            break;
	        case (R.id.menu_help_context):
	        	videoId = contextVideoId;
	        	fragmentTitle += getResources().getString(R.string.help_context_menu);
	            break;
	        case (R.id.menu_help_all):
	        	videoId = "videoseries?list=PLuTJApSs0sukq22AoK9nDi08ZJKc8grYW";
	        	autoPlay = "";
	        	fragmentTitle += getResources().getString(R.string.help_view_all);
	            break;
	        // Any id not listed here, such as the action bar home button, closes the host
	        // activity.
	        default:
	            getActivity().finish();
	            return true;
	        }
	        //Cambiamos el titulo
	        getActivity().getActionBar().setTitle(fragmentTitle);
	        // A new WebChromeClient is set on every selection, just as on first load.
	        mWebView.loadUrl("http://www.youtube.com/embed/"+videoId+autoPlay);
			mWebView.setWebChromeClient(new WebChromeClient());
	        
	      //Devolvemos el valor
	        return true;
	    }
	}

package pt.solnonix.android.visitportugal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.activities.SearchListActivity;
import pt.solnonix.android.visitportugal.activities.WebViewLoginActivity;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.stalker.Stalker;

/**
 * Test support: starts the app from its launcher, as the device does, and lets its background
 * requests (AsyncTasks against the stand-in servers) and the main looper run until both are idle.
 */
public final class AppDriver {

	/** The addresses asked for since the last call of requests(). */
	private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

	/** Part of the addresses whose replies break off, as when the network drops, or null. */
	private static volatile String failing;

	private AppDriver() {
	}

	public static MainActivity start() {
		// a new process: the app's shared lists and the location service start empty
		for (Method getter : ModelsController.class.getMethods()) {
			if (getter.getName().endsWith("List")) {
				try {
					((List<?>) getter.invoke(null)).clear();
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		Stalker.getInstance().resetStalkerReport();
		// The JVM's HTTP connections look every address up in the response cache before sending;
		// this one only takes note of it.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				REQUESTS.add(uri.toString());
				String part = failing;
				return part == null || !uri.toString().contains(part) ? null : new CacheResponse() {
					@Override
					public Map<String, List<String>> getHeaders() {
						return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK"));
					}

					@Override
					public InputStream getBody() {
						return new InputStream() {
							@Override
							public int read() throws IOException {
								throw new IOException("connection dropped");
							}
						};
					}
				};
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		REQUESTS.clear();
		failing = null;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity that {@code from} asked for last, and lets it load. */
	public static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller.get();
	}

	/**
	 * Runs the main looper, its clock moving on so that layout passes and short delays come due, and
	 * waits for the AsyncTask threads, until neither has work left.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && !serialTaskPending()) {
				quiet++;
			} else {
				quiet = 0;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("background work did not end");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps the slide menu entry with the given text and lets the screen load. */
	public static void openMenu(Activity activity, int textId) {
		ListView menu = (ListView) activity.findViewById(R.id.slide_menu_frame).findViewById(android.R.id.list);
		String text = activity.getString(textId);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (findText(row, text) != null) {
				menu.performItemClick(row, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + text);
	}

	/** The first TextView under root that shows exactly this text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Signs in on the stand-in's login page that this login screen shows: the form is sent for the
	 * name, and the address the server sends the browser on to reaches the screen's WebView client.
	 */
	public static void signIn(WebViewLoginActivity login, String name) {
		WebView webView = (WebView) login.findViewById(R.id.login_webview);
		try {
			HttpURLConnection form = (HttpURLConnection) new URL(login.getIntent().getDataString()
					+ "?name=" + URLEncoder.encode(name, "UTF-8")).openConnection();
			form.setInstanceFollowRedirects(false);
			String next = form.getHeaderField("Location");
			form.disconnect();
			shadowOf(webView).getWebViewClient().onPageStarted(webView, next, null);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	/** Logs a new user in from the user-account screen of the menu. */
	public static void logIn(MainActivity main, String name) {
		openAccountEntry(main, 0);
		signIn(startNext(main, WebViewLoginActivity.class), name);
	}

	/** Turns the device's network off or back on, as the screens' connectivity check sees it. */
	public static void setNetwork(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (on) {
			shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					android.net.NetworkInfo.State.CONNECTED));
		} else {
			shadowOf(manager).setActiveNetworkInfo(null);
		}
	}

	/**
	 * Opens the user-account screen of the menu and taps its entry at this position (0 log in or
	 * out, 1 language, 2 reset, 3 my comments): the list's row on a phone, the grid cell's button on
	 * a tablet.
	 */
	public static void openAccountEntry(MainActivity main, int position) {
		openMenu(main, R.string.userAccount);
		View account = main.findViewById(R.id.activity_main);
		ListView list = (ListView) account.findViewById(R.id.contaUserList);
		if (list != null) {
			list.performItemClick(list.getChildAt(position), position, position);
		} else {
			((GridView) account.findViewById(R.id.contaUserGrid)).getChildAt(position)
					.findViewById(R.id.contaUser_button).performClick();
		}
		settle();
	}

	/**
	 * Brings back an activity whose screen another one covered, once that one has finished: it
	 * pauses and resumes with its fragments, as on the device.
	 */
	public static void resume(Activity activity) {
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		settle();
	}

	/** Makes the replies to the addresses that contain this part break off, until called with null. */
	public static void failRequests(String part) {
		failing = part;
	}

	/** The addresses that the app has asked for over HTTP since start() or the last call, in order. */
	public static List<String> requests() {
		synchronized (REQUESTS) {
			List<String> asked = new ArrayList<>(REQUESTS);
			REQUESTS.clear();
			return asked;
		}
	}

	/**
	 * Downloads, from the offline screen of the menu, the bundle of the region at this position of
	 * its spinner (any category), confirming the size that it shows.
	 */
	public static void downloadBundle(MainActivity main, int region) {
		openMenu(main, R.string.offlineContent);
		((Spinner) main.findViewById(R.id.regioes_spinner)).setSelection(region);
		main.findViewById(R.id.disponibilizarOffline).performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
		settle();
	}

	/**
	 * Searches this text from the search screen of the menu and opens the first result, a place, on
	 * a phone (SearchListActivity) or on a tablet (the results grid).
	 */
	public static PertoMimDetailActivity openPlace(MainActivity main, String text) {
		openMenu(main, R.string.search);
		((EditText) main.findViewById(R.id.search_text)).setText(text);
		main.findViewById(R.id.search_button).performClick();
		settle();
		Activity results = main;
		if (main.getResources().getBoolean(R.bool.portrait_only)) {
			results = startNext(main, SearchListActivity.class);
		}
		AdapterView<?> list = (AdapterView<?>) results.findViewById(R.id.search_results_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return startNext(results, PertoMimDetailActivity.class);
	}

	/** Gives the device a GPS fix at this place (accurate to 10 m, taken now) and lets the app use it. */
	public static void giveFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		settle();
	}

	/**
	 * Draws the window this many times, as the display would (Robolectric draws nothing itself),
	 * letting the work that each frame starts run before the next one.
	 */
	public static void drawFrames(Activity activity, int frames) {
		View window = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < frames; i++) {
			window.draw(canvas);
			settle();
		}
	}

	/** The view of the fragment that the main screen shows in its content area. */
	public static View content(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.activity_main).getView();
	}

	/** Picks the entry with this text in a spinner under root, and lets what that starts load. */
	public static void select(View root, int spinnerId, String text) {
		Spinner spinner = (Spinner) root.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/**
	 * Searches from the search form under root: clears it, picks the choices (spinner id, entry,
	 * and so on), types the text, taps Search and lets the search run.
	 */
	public static void search(View form, String text, Object... choices) {
		form.findViewById(R.id.cancel_button).performClick();
		settle();
		for (int i = 0; i < choices.length; i += 2) {
			select(form, (Integer) choices[i], (String) choices[i + 1]);
		}
		((TextView) form.findViewById(R.id.search_text)).setText(text);
		form.findViewById(R.id.search_button).performClick();
		settle();
	}

	/** The texts that the rows of a list, grid or spinner show in their view textId, in order. */
	public static List<String> rowTexts(AdapterView<?> list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Whether AsyncTask's serial executor still holds a task: the pool hands a task to a thread
	 * through a queue that is always empty, and counts it active only once that thread has taken it.
	 */
	private static boolean serialTaskPending() {
		try {
			Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
			active.setAccessible(true);
			return active.get(AsyncTask.SERIAL_EXECUTOR) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the place that a search for this text finds first and taps "add to my contents" on it. */
	public static void addToMyContents(MainActivity main, String text) {
		shadowOf(openPlace(main, text)).clickMenuItem(R.id.addConteudos);
		settle();
	}

	/** The row, on screen, of a list or grid that shows this text. */
	public static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (findText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}
}

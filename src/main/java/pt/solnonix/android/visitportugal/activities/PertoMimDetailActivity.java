/*
 * Shows the detail screen for one point of interest and lets the user call, browse, email, share,
 * get directions, save it to a personal list and post comments. onCreate first fills the views
 * from intent extras through populatedatafromlist. It then either sends a detail request and a
 * token check when online, or loads the point and its comments from the local database when
 * offline; both paths end in populatePoiData. Network results come back through the receiver
 * methods, which store the point, its images, its tabs and its comments in a fixed chain. The
 * saved token, the login flag, the shared dialog fields and the see-more and menu flags are state
 * shared across these callbacks.
 */
package pt.solnonix.android.visitportugal.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.BaseRequesterReceiver;
import pt.solnonix.android.visitportugal.interfaces.ComentariosReceiver;
import pt.solnonix.android.visitportugal.interfaces.InsertPoiImageOnDBReceiver;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.interfaces.UserIsLoggedReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiDetailReceiver;
import pt.solnonix.android.visitportugal.models.AddToMyContentsResult;
import pt.solnonix.android.visitportugal.models.Comentario;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Video;
import pt.solnonix.android.visitportugal.parsers.AddToMyContentsParser;
import pt.solnonix.android.visitportugal.parsers.ComentariosParser;
import pt.solnonix.android.visitportugal.parsers.PontoInteresseParser;
import pt.solnonix.android.visitportugal.requesters.BaseRequester;
import pt.solnonix.android.visitportugal.requesters.ComentariosRequester;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;
import pt.solnonix.android.visitportugal.requesters.InsertComentariosOnDB;
import pt.solnonix.android.visitportugal.requesters.PoiDetailRequester.InsertPoiImagesOnDB;
import pt.solnonix.android.visitportugal.requesters.PoiDetailRequester.InsertPoiTabOnDB;
import pt.solnonix.android.visitportugal.requesters.PontoInteresseDetailRequester;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.requesters.UserIsLoggedRequester;
import pt.solnonix.android.visitportugal.stalker.Stalker;
import pt.solnonix.android.visitportugal.stalker.interfaces.IStalkerReport;
import pt.solnonix.android.visitportugal.utilities.MathHelper;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;
import pt.solnonix.android.visitportugal.utilities.http.HttpClient;

/**
 * Implements every requester callback itself, so each request started below reports back into this
 * same instance through the receiver methods in the lower half of the class.
 */
public class PertoMimDetailActivity extends FragmentActivity implements IStalkerReport, BaseRequesterReceiver, poiDetailReceiver, InsertPoiImageOnDBReceiver, ComentariosReceiver, SugestoesReceiver, UserIsLoggedReceiver
{
	/**
	 * Kept as a field so the many anonymous listeners below can reach the activity as a Context
	 * without qualifying this.
	 */
	private Context mContext = this;

	//==============================================
	//		Callbacks
	//==============================================
	private InsertPoiImageOnDBReceiver mInsertPoiImageOnDBCallback = this;
	/**
	 * All these callback fields hold this same instance; they are handed to the requesters so
	 * results come back to the matching receiver methods here.
	 */
	private SugestoesReceiver mSugestoescallback = this;
	private BaseRequesterReceiver mBaseCallback = this;
	private poiDetailReceiver mPoiCallback = this;
	private ComentariosReceiver mCommentCallback = this;
	private UserIsLoggedReceiver mUserIsLoggedCallback = this;
	//==============================================

	private ArrayList<Comentario> mComments = new ArrayList<Comentario>();
	/**
	 * Starts as an empty object and is replaced by the parsed response or by the database copy;
	 * share, directions and the gallery listeners read whatever value it holds at the moment they
	 * run.
	 */
	private PontoInteresse mPontoInteresse = new PontoInteresse();

	/**
	 * The preferences file "preffs" holds the saved token, the user and the language code; the
	 * editor is only created when a failed add request clears the login.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor mEditor;

	private TextView mDetail_title;
	private TextView mDetail_type;
	private TextView mDetail_address;
	private TextView mDetail_description;
	private TextView mDetail_distance;
	private TextView mDetailPhotosNumber;
	private TextView mDetailVideosNumber;
	private TextView email_text;
	private TextView comment_label;

	private TextView mDetail_text_seeMore;
	/**
	 * Toggle for the description text: 0 means collapsed, 1 means expanded; expand_seeMore is the
	 * only method that flips it.
	 */
	private int mSeeMoreExpand = 0;

	/**
	 * An empty string means no logged-in user; the add menu item and the my-comments button check
	 * for it before calling the server, and it is reset to empty when the add request fails.
	 */
	private String token; // user token
	/**
	 * Holds the last computed distance in metres as text, which is parsed back into a double
	 * before it is formatted for display.
	 */
	private String distance = ""; //Distance from poi to me.

	/**
	 * Fallback position for distance calculations when the locator has no current fix; it is set
	 * in onCreate and updated by locationReceivedFromStalker.
	 */
	private Location myLoc;
	/**
	 * Set in onCreate before populatedatafromlist runs, because that method reads all its extras
	 * from this field.
	 */
	private Intent intent; // Intent to receive from PertoMim Activity
	private ImageView mDetail_image;
	/**
	 * URL of the main image; when it is empty the image gets no full-screen click listener.
	 */
	private String mDetailImageUrl = "";

	private LinearLayout mEmailLayout, row_emails;
	private LinearLayout mTelefoneLayout, row_telefones;
	private LinearLayout mWebsiteLayout, row_sites;
	private LinearLayout mDetail_photos_layout;
	private LinearLayout mDetail_videos_layout;
	private LinearLayout comment;
	private LinearLayout mDetail_description_seeMore;
	private ImageView mImage_see_more;
	private LinearLayout mDetail_ver_meus_comentarios_layout;
	private LinearLayout mDetail_ver_todos_comentarios_layout;
	private LinearLayout mDistanceLayout;
	private LinearLayout mDirectionLayout;
	private LinearLayout mDetailTabsLayout;
	private EditText comentar_edit_text;

	private String poi_id;
	/**
	 * These arrays are filled by splitting the intent or point fields and are read later by the
	 * row click listeners, which use the clicked row's index in its container to pick the matching
	 * entry.
	 */
	private String[] emails;
	private String[] sites;

	private ProgressDialog mProgressDialog;
	/**
	 * Remembered so the back button and the home item can cancel an add-to-list request that is
	 * still running.
	 */
	private BaseRequester add_to_my_contents_requester = null;

	/**
	 * One dialog and one content view are shared by every info dialog in this class; each dialog's
	 * button clears the view field and dismisses the dialog.
	 */
	private AlertDialog alertD;
	private View alertDialog;

	private LayoutInflater layoutInflater;

	private DatabaseHelper db; // Database
	/**
	 * Changed only by the token check callbacks; the comment field arms its send action only while
	 * this is true.
	 */
	private boolean mUser_is_logued = false;
	
	/**
	 * Set to false when an add-to-list request starts and set back to true by both
	 * baseRequestSucceeded and baseRequestFailed.
	 */
	private boolean mActionMenuStatus = true; // Variable that's necessary to block other activation of the menu, after the first one.
	
	/**
	 * Setup runs in a fixed order: orientation, analytics, action bar, database, location updates,
	 * token and id, view lookups, then intent data. Only after populatedatafromlist has filled the
	 * views does it choose between the online requests and the offline database load, so the
	 * intent data stays visible while a request is pending.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Screen orientation depends on the portrait_only setting.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perto_mim_detail);
		// Orientation comes from a boolean resource, so it is fixed per device configuration and
		// never follows the sensor.
		if (getResources().getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		//Google Analytics tracker
		Tracker t = ((AndroidApplication) getApplication()).getTracker();
		// Sends one screen-view hit each time the activity is created.
		t.setScreenName("Poi detail");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// Action bar setup
		getActionBar().setCustomView(R.layout.actionbar_custom);
		getActionBar().setIcon(R.drawable.action_menu_back_perto_selection);
		getActionBar().setTitle(mContext.getResources().getString(R.string.title_activity_detalhe));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		// This second call overrides the earlier true, so the home icon shows without the up
		// indicator.
		getActionBar().setDisplayHomeAsUpEnabled(false);

		//create Database.
		db = new DatabaseHelper(mContext);

		// Inform Localizator (Stalker) we want his location
		Stalker.getInstance().askStalkerToReportUpdates(mContext, this);

		// Get DefaultLocation
		if (Stalker.getInstance().getCurrentLocation() == null)
			myLoc = Stalker.getInstance().getDefaultStalkerLocation();

		//		================================
		//		User token
		//		================================
		settings = mContext.getSharedPreferences("preffs", 0);
		// Reads the saved token, defaulting to an empty string when none has been stored.
		token = settings.getString("token", "");
		//		================================
		//		Intent
		//		================================
		intent = getIntent();
		// poi_id is assigned only when the "id" extra is present; otherwise it stays null.
		if (intent.getStringExtra("id") != null) poi_id = intent.getStringExtra("id");
		// ================================
		// Objects definition
		// ================================
		mDetail_title = (TextView) findViewById(R.id.detail_title);
		mDetail_type = (TextView) findViewById(R.id.detail_type);
		mDetail_address = (TextView) findViewById(R.id.detail_address);
		mDetail_description = (TextView) findViewById(R.id.detail_description);
		mDetail_distance = (TextView) findViewById(R.id.detail_distance);
		mDetailPhotosNumber = (TextView) findViewById(R.id.photos_number);
		mDetailVideosNumber = (TextView) findViewById(R.id.videos_number);
		mDetail_image = (ImageView) findViewById(R.id.detail_image);
		mEmailLayout = (LinearLayout) findViewById(R.id.email_container);
		mTelefoneLayout = (LinearLayout) findViewById(R.id.telefone_container);
		mWebsiteLayout = (LinearLayout) findViewById(R.id.website_container);
		mDetail_photos_layout = (LinearLayout) findViewById(R.id.photos_layout);
		mDetail_videos_layout = (LinearLayout) findViewById(R.id.videos_layout);
		mImage_see_more = (ImageView) findViewById(R.id.image_seeMore);
		mDetail_text_seeMore = (TextView) findViewById(R.id.text_seeMore);
		mDetail_description_seeMore = (LinearLayout) findViewById(R.id.detail_description_seeMore);
		mDetail_ver_meus_comentarios_layout = (LinearLayout) findViewById(R.id.ver_meus_comentarios_layout);
		mDetail_ver_todos_comentarios_layout = (LinearLayout) findViewById(R.id.ver_todos_comentarios_layout);
		mDetailTabsLayout = (LinearLayout) findViewById(R.id.tabs_layout);

		// Must run after the views above are looked up, because it writes into them, and before
		// the offline branch, which may overwrite the same views with database data.
		populatedatafromlist(); // Populate Data from Perto Mim Activity.
		mDistanceLayout = (LinearLayout) findViewById(R.id.distanceLayout);
		mDirectionLayout = (LinearLayout) findViewById(R.id.direction_layout);
		comentar_edit_text = (EditText) findViewById(R.id.comentar_edit_text);
		comment = (LinearLayout) findViewById(R.id.comments);
		comment.setBackgroundResource(R.color.main_bg);
		comment.setVisibility(View.GONE);
		comment_label = (TextView) findViewById(R.id.comment_label);
		mDetail_image.setClickable(true);
		// Starts out as not logged in; only a 200 response to the token check below sets it to
		// true.
		mUser_is_logued = false;
		/*
		 *  Selection verification: If connection found -> make request
		 * 	else -> get data from database.
		 */
		if (HttpClient.isNetworkAvailable(mContext))
		{
			// The progress dialog cannot be cancelled by the user; it stays until
			// poiDetailRequestSucceeded or poiDetailRequestFailed dismisses it.
			mProgressDialog = ProgressDialog.show(mContext, mContext.getText(R.string.request), "", true);
			mProgressDialog.setCancelable(false);
			// The detail URL is the base URL, the language segment, a fixed path and the id; the
			// response arrives in poiDetailRequestSucceeded.
			new PontoInteresseDetailRequester(mContext, mPoiCallback, mContext.getResources().getString(R.string.urlVisit)	+ mContext.getResources().getString(R.string.language) + "/api-pesquisa/node-detail/" + poi_id).execute();
			// The token check runs alongside the detail request, and its result goes to the
			// userIsLogged callbacks, which enable or lock the comment field. With an empty token
			// the URL simply ends in "token-expired/".
			new UserIsLoggedRequester(mContext, mUserIsLoggedCallback, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/token-expired/" + token).execute();
		}
		else
		{
			// The offline path reads the point and comments that earlier online visits stored in
			// the database.
			mPontoInteresse = db.getPoiById(poi_id);
			mComments = db.getAllComentarios(poi_id);
			// The all-comments link appears only when the cache holds at least one comment;
			// onResume then fills in the latest one.
			if (!mComments.isEmpty())
				mDetail_ver_todos_comentarios_layout.setVisibility(View.VISIBLE);

			if (mPontoInteresse != null)
			{
				// Videos are replaced with an empty list so populatePoiData can take its size; the
				// video count reads 0 while offline.
				mPontoInteresse.setVideos(new ArrayList<Video>());
				populatePoiData();
			}
			else
			{
				// With no cached copy the screen closes; the toast uses the application context
				// because this activity is finishing.
				finish();
				Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.detail_unavailable_offline), Toast.LENGTH_LONG).show();
			}
		}

		// Tapping the field either arms the send action, when logged in, or shows the
		// login-required dialog.
		comentar_edit_text.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mUser_is_logued)
				{
					// The send listener is attached here, on a tap and as soon as the token check
					// succeeds, since a first tap on the field only focuses it.
					comentar_edit_text.setOnEditorActionListener(new OnEditorActionListener()
					{

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
						{
							boolean handled = false;
							// Only the keyboard's send action posts the comment; any other action
							// falls through untouched.
							if (actionId == EditorInfo.IME_ACTION_SEND)
							{
								try
								{
									// The text is URL-encoded and each '+' that the encoder
									// produced for a space becomes %20, because the text is placed
									// in a path segment. For example, "bom dia" becomes "bom+dia"
									// and then "bom%20dia"; a literal plus was already encoded as
									// %2B and is left alone. The result arrives in
									// sugestoesRequestSucceeded.
									new SugestaoRequester(mContext, mSugestoescallback, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/comments/add/" + token + "/" + poi_id + "/" + 10 + "/" + URLEncoder.encode(comentar_edit_text.getText().toString(), "UTF-8").replace("+", "%20")).execute();
								}
								catch (Resources.NotFoundException e)
								{
									e.printStackTrace();
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}
							// Always false, so the event is not marked as consumed and the
							// editor's default handling still runs.
							return handled;
						}
					});
				}
				else
				{
					layoutInflater = LayoutInflater.from(mContext);
					// The same dialog layout serves every info dialog in this class; only the
					// description text and visible parts change.
					alertDialog = layoutInflater.inflate(R.layout.apagar_meus_comentarios_alert_dialog, null, false);

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					alertD = builder.create();
					TextView title = (TextView) alertDialog.findViewById(R.id.title);
					TextView description = (TextView) alertDialog.findViewById(R.id.description);

					// Neutral Button
					Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
					RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
					neutral_button.setBackgroundResource(R.drawable.perto_mim_detail_layout_selection);

					title.setText(mContext.getResources().getString(R.string.conta_expirada));
					// The title text is set but then hidden, so only the description is visible.
					title.setVisibility(View.GONE);
					description.setText(mContext.getResources().getString(R.string.please_login));
					neutralLayout.setVisibility(View.VISIBLE);
					neutral_button.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Clears the shared view reference before dismissing; every new dialog
							// inflates its own view anyway.
							alertDialog = null;
							alertD.dismiss();
						}
					});

					alertD.setView(alertDialog);
					alertD.show();
				}
			}
		});

	}

	/**
	 * Each time the screen returns to the front, this reapplies the saved language and refreshes
	 * the latest comment, so a comment added on another screen shows up on return.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reports an app activation event to the Facebook SDK on every resume.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebookAppId));
		
		/*
		 * ----------- Verify Preferences here --------------
		 */
		SharedPreferences getPrefs = getSharedPreferences("preffs", 0);
		// A value of -1 means no language has been chosen; any other value is used as an index
		// into idiomaList_supr and must lie within that array.
		int language_code = getPrefs.getInt("language_code", -1);

		if (language_code != -1)
		{
			Locale locale = new Locale(getResources().getStringArray(R.array.idiomaList_supr)[language_code]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Updates the base context's resources so strings looked up after this point use the
			// chosen locale; views that are already filled keep their text.
			getBaseContext().getResources().updateConfiguration(config,	getBaseContext().getResources().getDisplayMetrics());
		}

		// Connection Verification
		if (HttpClient.isNetworkAvailable(mContext))
		{
			// The URL ends in "/a" plus the current time in milliseconds, so every call uses a
			// distinct URL; the results go to comentariosRequestSucceeded.
			new ComentariosRequester(mContext, mCommentCallback, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/comments/" + poi_id + "/a" + new Date().getTime(), false).execute();
		}
		else
		{
			// When offline, this shows the first cached comment, which onCreate loaded.
			if (!mComments.isEmpty())
			{
				comment.setVisibility(View.VISIBLE);
				comment_label.setVisibility(View.VISIBLE);
				comment_label.setText(mContext.getResources().getString(R.string.last_comment));
				comment_label.setTextColor(mContext.getResources().getColor(R.color.perto_de_mim));
				comment.setBackgroundResource(R.color.main_bg);
				comment.setPadding(0, 0, 0, 0);
				TextView comment_user_name = (TextView) findViewById(R.id.comment_user_name);
				comment_user_name.setText(mComments.get(0).getNome());
				TextView comment_date = (TextView) findViewById(R.id.comment_date);

				// Date
				final String format = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat formatter = new SimpleDateFormat(format, new Locale("pt", "PT"));
				// The changed value is taken as seconds since the epoch and multiplied by 1000L,
				// so the arithmetic is done in long and gives milliseconds; for example, 1 becomes
				// 1000 ms. The pattern uses the pt-PT locale and the device's default time zone.
				String dateAsText = formatter.format(new Date(Integer.valueOf(mComments.get(0).getChanged()) * 1000L));

				comment_date.setText(" " + mContext.getResources().getString(R.string.a_preposition) + " " + dateAsText);
				TextView comment_description = (TextView) findViewById(R.id.comment_description);
				comment_description.setText(mComments.get(0).getBody());
			}
			else
			{
				comment_label.setVisibility(View.GONE);
				comment.setVisibility(View.GONE);
				mDetail_ver_todos_comentarios_layout.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onPause()
	{
		// Only delegates to the superclass; there is no pause-specific work.
		super.onPause();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Starts the analytics activity session; it is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		//close database.
		db.closeDB();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Menu items are added in code with group 1 and orders 1 and 2, so share comes before
		// add-to-list; both are always shown in the action bar.
		MenuItem shareOptionItem = menu.add(1, R.id.share, 1, getResources().getString(R.string.sahre));
		shareOptionItem.setIcon(R.drawable.action_menu_share_perto_selection);
		shareOptionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); //Always in the ActionBar

		shareOptionItem = menu.add(1, R.id.addConteudos, 2, getResources().getString(R.string.addConteudos));
		shareOptionItem.setIcon(R.drawable.action_menu_addconteudos_selection);
		shareOptionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every case falls through to the superclass call at the end, so its return value is what
		// the framework receives.
		switch (item.getItemId())
		{

		case android.R.id.home:
			// After navigating back, any add-to-list request still pending is cancelled.
			super.onBackPressed(); // Voltar para trás na stack das activities.
			if (add_to_my_contents_requester != null)
				add_to_my_contents_requester.CancelRequest();
			break;
		case R.id.share:
			// Shares the point's name as the subject and its URL as the text through a chooser, so
			// the user picks the target app.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			// Add data to the intent, the receiving app will decide what to
			// do with it.
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mPontoInteresse.getTs_poi_nome());
			sharingIntent.putExtra(Intent.EXTRA_TEXT, mPontoInteresse.getUrl());

			startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.share_via)));
			break;
		case R.id.addConteudos:

			// Add-to-list checks connectivity first, then the token, and only then sends; the two
			// dialogs share one layout and differ only in their message.
			if (!HttpClient.isNetworkAvailable(mContext))
			{
				layoutInflater = LayoutInflater.from(mContext);
				alertDialog = layoutInflater.inflate(R.layout.apagar_meus_comentarios_alert_dialog, null, false);

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				alertD = builder.create();
				TextView title = (TextView) alertDialog.findViewById(R.id.title);
				TextView description = (TextView) alertDialog.findViewById(R.id.description);

				// Neutral Button
				Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
				RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
				neutral_button.setBackgroundResource(R.drawable.perto_mim_detail_layout_selection);
				title.setVisibility(View.GONE);
				description.setText(mContext.getResources().getString(R.string.noConnectionFoundNotification));
				neutralLayout.setVisibility(View.VISIBLE);
				neutral_button.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						alertDialog = null;
						alertD.dismiss();
					}
				});

				alertD.setView(alertDialog);
				alertD.show();
			}
			else if ("".equals(token))
			{
				layoutInflater = LayoutInflater.from(mContext);
				alertDialog = layoutInflater.inflate(R.layout.apagar_meus_comentarios_alert_dialog, null, false);

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				alertD = builder.create();
				TextView title = (TextView) alertDialog.findViewById(R.id.title);
				TextView description = (TextView) alertDialog.findViewById(R.id.description);

				// Neutral Button
				Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
				RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
				neutral_button.setBackgroundResource(R.drawable.perto_mim_detail_layout_selection);

				title.setText(mContext.getResources().getString(R.string.conta_expirada));
				title.setVisibility(View.GONE);
				description.setText(mContext.getResources().getString(R.string.please_login));
				neutralLayout.setVisibility(View.VISIBLE);
				neutral_button.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						alertDialog = null;
						alertD.dismiss();
					}
				});

				alertD.setView(alertDialog);
				alertD.show();
			}
			else
			{
				// This guard means a second tap while the first request is running sends nothing.
				// For example, two quick taps produce one request, and the flag is restored only
				// when that request reports back.
				if (mActionMenuStatus)
				{
					// The URL carries the token and the point id; the result goes to
					// baseRequestSucceeded or baseRequestFailed.
					add_to_my_contents_requester = new BaseRequester(mContext, mBaseCallback, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/trip-planner/add/" + token + "/" + poi_id);
					add_to_my_contents_requester.execute();
					mActionMenuStatus = false;
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens a maps URL that runs from the current fix, or from the locator's default location when
	 * there is none, to the point's coordinates, in the form saddr=lat,lon&daddr=lat,lon. The
	 * layout calls it with the tapped view, which this method does not use.
	 */
	public void obterDireccoes(View view)
	{
		if (Stalker.getInstance().getCurrentLocation() != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr="
							+ Stalker.getInstance().getCurrentLocation().getLatitude()
							+ ","
							+ Stalker.getInstance().getCurrentLocation().getLongitude()
							+ "&daddr="
							+ mPontoInteresse.getLatitude()
							+ ","
							+ mPontoInteresse.getLongitude()));
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr="
							+ Stalker.getInstance().getDefaultStalkerLocation().getLatitude()
							+ ","
							+ Stalker.getInstance().getDefaultStalkerLocation().getLongitude()
							+ "&daddr="
							+ mPontoInteresse.getLatitude()
							+ ","
							+ mPontoInteresse.getLongitude()));
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back, like the home item, also cancels a pending add-to-list request after the
		// superclass handles navigation.
		super.onBackPressed();
		if (add_to_my_contents_requester != null)
			add_to_my_contents_requester.CancelRequest();
	}

	/**
	 * Re-enables the menu item, parses the result and shows a dialog; if parsing throws, the
	 * freshly created empty result object is used instead and the generic added message is shown.
	 */
	@Override
	public void baseRequestSucceeded(String response)
	{
		//Make the action menu item active again.
		mActionMenuStatus = true;
		
		AddToMyContentsResult addToMyContents = new AddToMyContentsResult();
		try
		{
			AddToMyContentsParser parser = new AddToMyContentsParser(response);
			addToMyContents = parser.getResult();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		layoutInflater = LayoutInflater.from(mContext);
		alertDialog = layoutInflater.inflate(R.layout.apagar_meus_comentarios_alert_dialog, null, false);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		alertD = builder.create();
		TextView title = (TextView) alertDialog.findViewById(R.id.title);
		TextView description = (TextView) alertDialog.findViewById(R.id.description);

		// Neutral Button
		Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
		RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
		neutral_button.setBackgroundResource(R.drawable.perto_mim_detail_layout_selection);

		title.setText(mContext.getResources().getString(R.string.poi_adicionado));
		// Compares the server's result text with a fixed message to choose the already-in-list
		// text; any other result counts as newly added.
		if("NID j\ufffd existe no trip planner".equals(addToMyContents.getResult()))
		{
			description.setText(mContext.getResources().getString(R.string.pois_ja_existe));
		}
		else
		{
			description.setText(mContext.getResources().getString(R.string.poi_adicionado_to_conteudos));
		}
		neutralLayout.setVisibility(View.VISIBLE);
		neutral_button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alertDialog = null;
				alertD.dismiss();
			}
		});
		alertD.setView(alertDialog);
		alertD.show();
	}

	/**
	 * Any failure of the add request clears the saved token and user and resets the local token,
	 * so the next add or my-comments tap shows the login dialog instead of calling the server.
	 */
	@Override
	public void baseRequestFailed(int requestStatusCode)
	{
		mEditor = settings.edit();
		mEditor.putString("token", "");
		mEditor.putString("user", "");
		mEditor.commit();
		token = settings.getString("token", "");
		//Make the action menu item active again.
		mActionMenuStatus = true;
		Toast.makeText(mContext, mContext.getResources().getString(R.string.erro_adicionar_poi_to_conteudos), Toast.LENGTH_LONG).show();
	}

	/**
	 * For example, the first tap, with the flag at 0, removes the ellipsis and line limit and sets
	 * the flag to 1; the next tap restores two ellipsized lines and sets it back to 0.
	 */
	public void expand_seeMore(View view)
	{
		if (mSeeMoreExpand == 0)
		{
			mDetail_description.setEllipsize(null);
			mDetail_description.setMaxLines(Integer.MAX_VALUE);
			mSeeMoreExpand++;
			mDetail_text_seeMore.setText(mContext.getResources().getString(R.string.lerMenos));
			mImage_see_more.setBackgroundResource(R.drawable.poi_detail_seta_up_selection);
		}
		else if (mSeeMoreExpand == 1)
		{
			mDetail_description.setEllipsize(TextUtils.TruncateAt.END);
			mDetail_description.setMaxLines(2);
			mSeeMoreExpand--;
			mDetail_text_seeMore.setText(mContext.getResources().getString(R.string.lerMais));
			mImage_see_more.setBackgroundResource(R.drawable.poi_detail_seta_down_selection);
		}
	}

	/**
	 * Hands the point id to the all-comments screen; no connectivity or token check happens here.
	 */
	public void go_to_all_comments(View view)
	{
		Intent intent = new Intent(mContext, TodosComentariosActivity.class);
		intent.putExtra("poi_id", poi_id);
		startActivity(intent);
	}

	/**
	 * Uses the same connectivity-then-token checks as the add menu item; the my-comments screen is
	 * started without any extras.
	 */
	public void go_to_my_comments(View view)
	{
		if (!HttpClient.isNetworkAvailable(mContext))
		{
			layoutInflater = LayoutInflater.from(mContext);
			alertDialog = layoutInflater.inflate(R.layout.apagar_meus_comentarios_alert_dialog, null, false);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			alertD = builder.create();

			TextView title = (TextView) alertDialog.findViewById(R.id.title);
			TextView description = (TextView) alertDialog.findViewById(R.id.description);

			// Neutral Button
			Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
			RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
			neutral_button.setBackgroundResource(R.drawable.perto_mim_detail_layout_selection);

			title.setVisibility(View.GONE);
			description.setText(mContext.getResources().getString(R.string.noConnectionFoundNotification));
			neutralLayout.setVisibility(View.VISIBLE);

			neutral_button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertDialog = null;
					alertD.dismiss();
				}
			});

			alertD.setView(alertDialog);
			alertD.show();
		}
		else if ("".equals(token))
		{
			layoutInflater = LayoutInflater.from(mContext);
			alertDialog = layoutInflater.inflate(R.layout.apagar_meus_comentarios_alert_dialog, null, false);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			alertD = builder.create();

			TextView title = (TextView) alertDialog.findViewById(R.id.title);
			TextView description = (TextView) alertDialog.findViewById(R.id.description);

			// Neutral Button
			Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
			RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
			neutral_button.setBackgroundResource(R.drawable.perto_mim_detail_layout_selection);

			title.setText(mContext.getResources().getString(R.string.conta_expirada));
			title.setVisibility(View.GONE);
			description.setText(mContext.getResources().getString(R.string.please_login));
			neutralLayout.setVisibility(View.VISIBLE);

			neutral_button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertDialog = null;
					alertD.dismiss();
				}
			});

			alertD.setView(alertDialog);
			alertD.show();
		}
		else
		{
			Intent intent = new Intent(mContext, MeusComentariosActivity.class);
			startActivity(intent);
		}
	}

	//==============================================
	//		Implementação do IStalkerReport
	//==============================================
	@Override
	public void locationReceivedFromStalker(Location location)
	{
		// A null fix falls back to the default location. For a non-null fix inside the bounds, the
		// locator's current location is stored rather than the passed object. For example, a
		// longitude of -40.0 is below -31.390, so the default is used.
		if (location == null)
		{
			myLoc = Stalker.getInstance().getDefaultStalkerLocation();
			return;
		}

		if ((location.getLongitude() < -31.390 || location.getLongitude() > -5.008) || (location.getLatitude() < 32.287 || location.getLatitude() > 43.351))
		{
			myLoc = Stalker.getInstance().getDefaultStalkerLocation();
		}
		else
		{
			myLoc = Stalker.getInstance().getCurrentLocation();
		}
	}

	private boolean isTelephonyEnabled()
	{
		// Only SIM_STATE_READY counts; a missing service, an absent SIM or a locked SIM all give
		// false, and the phone rows then ignore taps.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		if (tm != null)
		{
			int simState = tm.getSimState();
			switch (simState)
			{
			case TelephonyManager.SIM_STATE_READY:
				return true;

			}
		}
		return false;
	}

	/**
	 * Fills the views from intent extras so the screen has content before the detail request
	 * returns; when fromSugestions is "yes", only the title and type are set. Rows added here are
	 * removed by populatePoiData before it rebuilds the contact lists.
	 */
	public void populatedatafromlist()
	{
		mDetail_title.setText(intent.getStringExtra("name"));
		mDetail_type.setText(intent.getStringExtra("bundle_name"));

		// Telephone
		if ("yes".equals(intent.getStringExtra("fromSugestions")))
		{

		}
		else
		{
			if ("".equals(intent.getStringExtra("telefone")) || "".equals(intent.getStringExtra("telefone")))
			{
				mTelefoneLayout.setVisibility(View.GONE);
			}
			else
			{
				// Phone numbers are split on '-', so "123-456" becomes two rows; the array is
				// final so each row's listener can capture it.
				final String[] telefones = intent.getStringExtra("telefone").split("-");
				layoutInflater = LayoutInflater.from(mContext);
				for (int j = 0; j < telefones.length; ++j)
				{
					row_telefones = (LinearLayout) layoutInflater.inflate(R.layout.telefone_layout, null, false);
					TextView telefone_text = (TextView) row_telefones.findViewById(R.id.telefone_text);
					telefone_text.setText(telefones[j]);
					mTelefoneLayout.addView(row_telefones);

					row_telefones.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Only dial when the SIM is ready.
							if (isTelephonyEnabled())
							{
								Intent intent = new Intent(Intent.ACTION_DIAL);
								// get the position of the telephone selected in the layout
								intent.setData(Uri.parse("tel:" + telefones[mTelefoneLayout.indexOfChild(v)]));
								startActivity(intent);
							}
						}
					});
				}
			}
			// Sites
			if ("".equals(intent.getStringExtra("website")) || "".equals(intent.getStringExtra("website")))
			{
				mWebsiteLayout.setVisibility(View.GONE);
			}
			else
			{
				// Sites are split on ';' and each displayed entry is trimmed.
				sites = intent.getStringExtra("website").split(";");
				layoutInflater = LayoutInflater.from(mContext);
				for (int j = 0; j < sites.length; ++j)
				{
					row_sites = (LinearLayout) layoutInflater.inflate(R.layout.sites_layout, null, false);
					TextView website_text = (TextView) row_sites.findViewById(R.id.website_text);
					website_text.setText(sites[j].trim());
					mWebsiteLayout.addView(row_sites);

					row_sites.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent browserIntent = new Intent();
							if (!sites[mWebsiteLayout.indexOfChild(v)].startsWith("http://")
									&& !sites[mWebsiteLayout.indexOfChild(v)].startsWith("https://"))
							{

								browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://"
												+ sites[mWebsiteLayout.indexOfChild(v)].trim()));
							}
							else
							{
								browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(sites[mWebsiteLayout
												.indexOfChild(v)]));
							}
							startActivity(browserIntent);
						}
					});
				}
			}
			// Emails
			if ("".equals(intent.getStringExtra("email")) || "".equals(intent.getStringExtra("email")))
			{
				mEmailLayout.setVisibility(View.GONE);
			}
			else
			{
				// Emails
				emails = intent.getStringExtra("email").split(";");
				layoutInflater = LayoutInflater.from(mContext);
				// Emails are split on ';', giving one row per address, and the matching address is
				// chosen by the tapped row's index.
				for (int j = 0; j < emails.length; ++j)
				{
					row_emails = (LinearLayout) layoutInflater.inflate(R.layout.email_layout, null, false);
					email_text = (TextView) row_emails.findViewById(R.id.email_text);
					email_text.setText(emails[j]);
					mEmailLayout.addView(row_emails);
					// click action to email
					row_emails.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Intent to open Emails applications in the device.
							// Dialog will be show, asking what application to open.
							Intent email = new Intent(Intent.ACTION_SEND);
							// The message/rfc822 type limits the chooser to mail-capable apps;
							// when none is installed, the catch below shows a toast instead.
							email.setType("message/rfc822");
							email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emails[mEmailLayout.indexOfChild(v)] });
							try
							{
								startActivity(Intent.createChooser(email, mContext.getResources().getString(R.string.send_email)));
							}
							// If not email apps found of sent a toast message is presented stating the fact;
							catch (ActivityNotFoundException ex)
							{
								Toast.makeText(
										mContext,
										mContext.getResources().getString(R.string.noEmailClient),
										Toast.LENGTH_SHORT).show();
							}

						}
					});

				}

			}
			// Case none presented, hide the Containers Label
			if (mEmailLayout.getVisibility() == View.GONE && mWebsiteLayout.getVisibility() == View.GONE && mTelefoneLayout.getVisibility() == View.GONE)
			{
				// The contacts separator is hidden only when all three contact containers are
				// gone.
				RelativeLayout contact_separator = (RelativeLayout) findViewById(R.id.contacts_separator);
				contact_separator.setVisibility(View.GONE);
			}
			// Description

			if (mDetail_description.getVisibility() == View.GONE)
			{
				// Visibility is read at this point, before the description branch below, which
				// hides the separator itself along with an empty description.
				RelativeLayout description_separator = (RelativeLayout) findViewById(R.id.descricao_separator);
				description_separator.setVisibility(View.GONE);
			}

			if (!"".equals(intent.getStringExtra("morada")))
			{
				// A bold label is parsed from HTML, and the address extra is appended as plain
				// text after it.
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(Html.fromHtml("<b>" + mContext.getResources().getString(R.string.address) + "</b> "));
				builder.append(intent.getStringExtra("morada"));
				mDetail_address.setText(builder);
			}
			else
			{
				mDetail_address.setVisibility(View.GONE); // If not 'morada'. Dont show it.
			}

			if (!"".equals(intent.getStringExtra("description")))
			{
				SpannableStringBuilder spann_description = new SpannableStringBuilder();
				spann_description.append(Html.fromHtml("<b>" + mContext.getResources().getString(R.string.description) + "</b> "));
				// The description extra itself is parsed as HTML, so tags in it become styling
				// rather than visible text.
				spann_description.append(Html.fromHtml(intent.getStringExtra("description")));
				mDetail_description.setText(spann_description);
			}
			else
			{
				mDetail_description_seeMore.setVisibility(View.GONE);
				mDetail_description.setVisibility(View.GONE);
				findViewById(R.id.descricao_separator).setVisibility(View.GONE);
			}

			// Distancia
			float[] results = new float[4];

			// Distance is measured from the current fix, or from myLoc when there is none, to the
			// coordinates in the extras, which must parse as doubles.
			if (!"".equals(intent.getStringExtra("latitude")) && !"".equals(intent.getStringExtra("longitude")))
			{
				Location.distanceBetween(
						Stalker.getInstance().getCurrentLocation() != null ? Stalker.getInstance()
								.getCurrentLocation().getLatitude() : myLoc.getLatitude(),
						Stalker.getInstance().getCurrentLocation() != null ? Stalker.getInstance()
								.getCurrentLocation().getLongitude() : myLoc.getLongitude(),
						Double.valueOf(intent.getStringExtra("latitude")),
						Double.valueOf(intent.getStringExtra("longitude")), results);
			}

			// results[0] stays 0 when either coordinate was empty, which passes this test, so 0 is
			// what gets formatted. A distance of 4,000,000 metres or more hides both the label and
			// the value.
			if (results[0] < 4000000)
			{
				// Originamente em metros
				distance = String.valueOf(results[0]);
				
				String dist = MathHelper.Compass.getBestStringForDistance(Double.valueOf(distance), false);
				mDetail_distance.setText(dist);
			}
			else
			{
				TextView distance_label = (TextView) findViewById(R.id.detail_distance_label);
				distance_label.setVisibility(View.GONE);
				mDetail_distance.setVisibility(View.GONE);
			}
			//==============================
			// ImageRequester - sized to the ImageView
			//==============================
			mDetailImageUrl = intent.getStringExtra("image_url");
			// ImageRequester is configured through static setters that DisplayImage then uses, so
			// these calls must come first; the width and height come from the image view's layout
			// params.
			ImageRequester.setContext(mContext);
			ImageRequester.setMaxWidth(mDetail_image.getLayoutParams().width);
			ImageRequester.setMaxHeight(mDetail_image.getLayoutParams().height);
			ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
			ImageRequester.DisplayImage(mDetailImageUrl, mDetail_image);

			// Only a non-empty image URL makes the image open full screen when tapped.
			if (!"".equals(mDetailImageUrl))
				mDetail_image.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(mContext, FullScreenImageActivity.class);
						intent.putExtra("image_url", mDetailImageUrl);
						startActivity(intent);
					}
				});

		}

	}

	/**
	 * Rebuilds the screen from mPontoInteresse after a successful detail response or on the
	 * offline path. It needs the image, video and tab lists and the string fields to be non-null.
	 */
	public void populatePoiData()
	{
		/*
		 * Photos n videos
		 */
		mDetailPhotosNumber.setText("" + mPontoInteresse.getImagens().size());

		// Counts are turned into text by concatenating them with an empty string.
		mDetailVideosNumber.setText("" + mPontoInteresse.getVideos().size());

		mDetail_title.setText(mPontoInteresse.getTs_poi_nome());
		mDetail_type.setText(mPontoInteresse.getBundle_name());

		// Telephone
		if (!isTelephonyEnabled()) 
		{
		}

		if ("".equals(mPontoInteresse.getTs_poi_telefone()) || "".equals(mPontoInteresse.getTs_poi_telefone()))
		{
			mTelefoneLayout.setVisibility(View.GONE);
		}
		else
		{
			// Rows left by populatedatafromlist are removed first, so each row's index in the
			// container again matches the new array.
			mTelefoneLayout.removeAllViews();
			final String[] telefones = mPontoInteresse.getTs_poi_telefone().split("-");
			layoutInflater = LayoutInflater.from(mContext);
			for (int j = 0; j < telefones.length; ++j)
			{
				row_telefones = (LinearLayout) layoutInflater.inflate(R.layout.telefone_layout, null, false);
				TextView telefone_text = (TextView) row_telefones.findViewById(R.id.telefone_text);
				telefone_text.setText(telefones[j]);
				mTelefoneLayout.addView(row_telefones);

				row_telefones.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Only dial when the SIM is ready.
						if (isTelephonyEnabled())
						{
							Intent intent = new Intent(Intent.ACTION_DIAL);
							// get the position of the telephone selected in the layout
							intent.setData(Uri.parse("tel:" + telefones[mTelefoneLayout.indexOfChild(v)]));
							startActivity(intent);
						}
					}
				});
			}
		}
		// Sites
		if ("".equals(mPontoInteresse.getTs_poi_website()) || "".equals(mPontoInteresse.getTs_poi_website()))
		{
			mWebsiteLayout.setVisibility(View.GONE);
		}
		else
		{
			mWebsiteLayout.removeAllViews();
			// The sites field is reassigned here, and the listeners created below read this new
			// array.
			sites = mPontoInteresse.getTs_poi_website().split(";");
			layoutInflater = LayoutInflater.from(mContext);
			for (int j = 0; j < sites.length; ++j)
			{
				row_sites = (LinearLayout) layoutInflater.inflate(R.layout.sites_layout, null, false);
				TextView website_text = (TextView) row_sites.findViewById(R.id.website_text);
				website_text.setText(sites[j].trim());
				mWebsiteLayout.addView(row_sites);

				row_sites.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent browserIntent = new Intent();
						if (!sites[mWebsiteLayout.indexOfChild(v)].startsWith("http://")
								&& !sites[mWebsiteLayout.indexOfChild(v)].startsWith("https://"))
						{

							browserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://"
											+ sites[mWebsiteLayout.indexOfChild(v)].trim()));
						}
						else
						{
							browserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(sites[mWebsiteLayout
											.indexOfChild(v)]));
						}
						startActivity(browserIntent);
					}
				});
			}
		}
		// Emails
		if ("".equals(mPontoInteresse.getTs_poi_email()) || "".equals(mPontoInteresse.getTs_poi_email()))
		{
			// The container is hidden when the point has no email; if all three contact containers
			// end up hidden, the separator goes too.
			mEmailLayout.setVisibility(View.GONE);
		}
		else
		{
			mEmailLayout.removeAllViews();
			// Emails
			emails = mPontoInteresse.getTs_poi_email().split(";");
			layoutInflater = LayoutInflater.from(mContext);
			for (int j = 0; j < emails.length; ++j)
			{
				row_emails = (LinearLayout) layoutInflater.inflate(R.layout.email_layout, null, false);
				email_text = (TextView) row_emails.findViewById(R.id.email_text);
				email_text.setText(emails[j]);
				mEmailLayout.addView(row_emails);
				// click action to email
				row_emails.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Intent to open Emails applications in the device.
						// Dialog will be show, asking what application to open.
						Intent email = new Intent(Intent.ACTION_SEND);
						email.setType("message/rfc822");
						email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emails[mEmailLayout.indexOfChild(v)] });
						try
						{
							startActivity(Intent.createChooser(email, mContext.getResources().getString(R.string.send_email)));
						}
						// If not email apps found of sent a toast message is presented stating the fact;
						catch (ActivityNotFoundException ex)
						{
							Toast.makeText(
									mContext,	mContext.getResources().getString(R.string.noEmailClient),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		// Case none presented, hide the Containers Label
		if (mEmailLayout.getVisibility() == View.GONE && mWebsiteLayout.getVisibility() == View.GONE && mTelefoneLayout.getVisibility() == View.GONE)
		{
			RelativeLayout contact_separator = (RelativeLayout) findViewById(R.id.contacts_separator);
			contact_separator.setVisibility(View.GONE);
		}
		// Description

		if (mDetail_description.getVisibility() == View.GONE)
		{
			RelativeLayout description_separator = (RelativeLayout) findViewById(R.id.descricao_separator);
			description_separator.setVisibility(View.GONE);
		}

		if (!mPontoInteresse.getTs_poi_morada().equals(""))
		{
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(Html.fromHtml("<b>" + mContext.getResources().getString(R.string.address) + "</b> "));
			// Unlike the intent path, the address is parsed as HTML here.
			builder.append(Html.fromHtml(mPontoInteresse.getTs_poi_morada()));
			mDetail_address.setText(builder);
		}
		else
		{
			mDetail_address.setVisibility(View.GONE); // If not 'morada'. Dont show it.
		}
		//Tabs
		if(mPontoInteresse.getTabs().size() > 0)
		{
			// Each tab with a non-empty value adds one row of the form bold key, " :", value, with
			// both key and value parsed as HTML. The container becomes visible when the first such
			// row is added; tabs with empty values are skipped.
			for (int i=0;i < mPontoInteresse.getTabs().size();i++)
			{
				if(!"".equals(mPontoInteresse.getTabs().get(i).getValue()))
				{
					mDetailTabsLayout.setVisibility(View.VISIBLE);
					SpannableStringBuilder builder = new SpannableStringBuilder();
					builder.append(Html.fromHtml("<b>" + mPontoInteresse.getTabs().get(i).getKey() + "</b> :"));
					builder.append(Html.fromHtml(mPontoInteresse.getTabs().get(i).getValue()));

					// This local inflater shadows the field of the same name; it is used only for
					// tab rows.
					LayoutInflater layoutInflater = LayoutInflater.from(mContext);
					LinearLayout tabs_layout;
					tabs_layout = (LinearLayout) layoutInflater.inflate(
							R.layout.row_tabs_layout, null, false);
					TextView text = (TextView) tabs_layout.findViewById(R.id.text);

					text.setText(builder);
					mDetailTabsLayout.addView(tabs_layout);
				}
			}
		}

		if (!mPontoInteresse.getTs_poi_descritivo().equals(""))
		{
			SpannableStringBuilder spann_description = new SpannableStringBuilder();
			spann_description.append(Html.fromHtml("<b>" + mContext.getResources().getString(R.string.description) + "</b> "));
			spann_description.append(Html.fromHtml(mPontoInteresse.getTs_poi_descritivo()));
			mDetail_description.setText(spann_description);
		}
		else
		{
			mDetail_description_seeMore.setVisibility(View.GONE);
			mDetail_description.setVisibility(View.GONE);
			findViewById(R.id.descricao_separator).setVisibility(View.GONE);
		}

		// Distancia
		float[] results = new float[4];

		// An empty latitude or longitude leaves results[0] at 0; unlike populatedatafromlist, no
		// upper limit hides the distance here.
		if (!mPontoInteresse.getLatitude().equals("") && !mPontoInteresse.getLongitude().equals(""))
		{
			Location.distanceBetween(
					Stalker.getInstance().getCurrentLocation() != null ? Stalker.getInstance()
							.getCurrentLocation().getLatitude() : myLoc.getLatitude(),
					Stalker.getInstance().getCurrentLocation() != null ? Stalker.getInstance()
							.getCurrentLocation().getLongitude() : myLoc.getLongitude(),
							Double.valueOf(mPontoInteresse.getLatitude()),
							Double.valueOf(mPontoInteresse.getLongitude()), results);
		}

		// Originamente em metros
		distance = String.valueOf(results[0]);
		
		String dist = MathHelper.Compass.getBestStringForDistance(Double.valueOf(distance), false);
		mDetail_distance.setText(dist);
		//==============================
		// ImageRequester - sized to the ImageView
		//==============================

		mDetailImageUrl = mPontoInteresse.getSs_imagem_destaque();
		ImageRequester.setContext(mContext);
		ImageRequester.setMaxWidth(mDetail_image.getLayoutParams().width);
		ImageRequester.setMaxHeight(mDetail_image.getLayoutParams().height);
		ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
		ImageRequester.DisplayImage(mDetailImageUrl, mDetail_image);


		if (!mDetailImageUrl.equals(""))
			mDetail_image.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, FullScreenImageActivity.class);
					intent.putExtra("image_url", mDetailImageUrl);
					startActivity(intent);
				}
			});

		/*
		 * --------------------------------------- - Click listeners - Photos i videos
		 * ---------------------------------------
		 */

		mDetail_photos_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The gallery opens only when at least one image exists, and the image list is
				// passed whole as an extra.
				if (mPontoInteresse.getImagens().size() > 0)
				{
					Intent intent = new Intent(mContext, GaleriaImagensListActivity.class);
					intent.putExtra("images", mPontoInteresse.getImagens());
					startActivity(intent);
				}
				else
				{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.noImageGallery), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mDetail_videos_layout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Videos need a connection. The video list is split into two parallel lists, so
				// index i in the thumbnail list and in the URL list refer to the same video.
				if (!HttpClient.isNetworkAvailable(mContext))
				{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.noConnectionFoundNotification), Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (mPontoInteresse.getVideos().size() > 0)
					{
						Intent intent = new Intent(mContext, GaleriaVideosListActivity.class);
						ArrayList<String> thumbs = new ArrayList<String>();
						ArrayList<String> urls = new ArrayList<String>();
						for (int i = 0; i < mPontoInteresse.getVideos().size(); ++i)
						{
							thumbs.add(mPontoInteresse.getVideos().get(i).getThumbnail());
							urls.add(mPontoInteresse.getVideos().get(i).getUrl());
						}
						intent.putExtra("videos_thumbs", thumbs);
						intent.putExtra("videos_urls", urls);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.noVideoGallery), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	//====================================================================
	//		poiDetailReceiver interface implementation
	//====================================================================
	@Override
	public void poiDetailRequestSucceeded(String response)
	{
		// On a JSONException the earlier object stays in mPontoInteresse and is still saved and
		// shown. The point row is written first; then the images start a background insert whose
		// success callback writes the tabs.
		try
		{
			PontoInteresseParser parser = new PontoInteresseParser(response);
			mPontoInteresse = parser.getItem();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		//Insert on database
		db.createPoiDetail(mPontoInteresse);
		// Images are stored under the point's entity id, while the tabs are later stored under
		// poi_id from the intent.
		new InsertPoiImagesOnDB(db, mInsertPoiImageOnDBCallback, mPontoInteresse.getEntity_id(), mPontoInteresse.getImagens()).execute();

		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			// The progress dialog is dismissed before the screen is rebuilt from the new data.
			mProgressDialog.dismiss();
		}
		populatePoiData();
	}

	@Override
	public void poiDetailRequestFailed(int requestStatusCode)
	{
		// On failure only the progress dialog is dismissed; the screen keeps the data taken from
		// the intent.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}

	//====================================================================
	//		comentariosReceiver interface implementation
	//====================================================================
	@Override
	public void comentariosRequestSucceeded(String response)
	{
		// A JSONException leaves the views and the stored comments as they were, as a failed
		// request does.
		try
		{
			// faz a limpeza toda dos comentários
			mComments.clear();
			ComentariosParser parser = new ComentariosParser(response);
			mComments.addAll(parser.getItems());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}

		if (!mComments.isEmpty())
		{
			comment_label.setText(mContext.getResources().getString(R.string.last_comment));
			comment_label.setTextColor(mContext.getResources().getColor(R.color.perto_de_mim));
			mDetail_ver_todos_comentarios_layout.setVisibility(View.VISIBLE);
			comment_label.setVisibility(View.VISIBLE);
			comment.setVisibility(View.VISIBLE);
			comment.setBackgroundResource(R.color.main_bg);
			comment.setPadding(0, 0, 0, 0);
			TextView comment_user_name = (TextView) findViewById(R.id.comment_user_name);
			// The first parsed comment is the one shown under the last-comment label.
			comment_user_name.setText(mComments.get(0).getNome());
			TextView comment_date = (TextView) findViewById(R.id.comment_date);

			// Date
			final String format = "yyyy-MM-dd HH:mm";
			SimpleDateFormat formatter = new SimpleDateFormat(format, new Locale("pt", "PT"));
			String dateAsText = formatter.format(new Date(Integer.valueOf(mComments.get(0).getChanged()) * 1000L));

			comment_date.setText(" " + mContext.getResources().getString(R.string.a_preposition) + " " + dateAsText);
			TextView comment_description = (TextView) findViewById(R.id.comment_description);
			comment_description.setText(mComments.get(0).getBody());
		}
		else
		{
			comment_label.setVisibility(View.GONE);
			comment.setVisibility(View.GONE);
			mDetail_ver_todos_comentarios_layout.setVisibility(View.GONE);
		}
		//recebemos os comentários, apagamos os existentes e inserimos os novos;
		new InsertComentariosOnDB(db, mComments, poi_id).execute();
	}

	/**
	 * A failed comments request changes nothing, so the views keep whatever they showed before.
	 */
	@Override
	public void comentariosRequestFailed(int requestStatusCode)
	{

	}

	//====================================================================
	//		sugestoesReceiver interface implementation
	//====================================================================
	@Override
	public void sugestoesRequestSucceeded(String response)
	{
		// After a post succeeds, the field is cleared and the comments are fetched again, so the
		// new comment can appear as the latest.
		Toast.makeText(mContext, mContext.getResources().getString(R.string.comentario_adicionado), Toast.LENGTH_LONG).show();
		comentar_edit_text.setText("");
		new ComentariosRequester(mContext, mCommentCallback, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/comments/" + poi_id + "/a" + new Date().getTime(), false).execute();

	}

	@Override
	public void sugestoesRequestFailed(int requestStatusCode)
	{
	}

	//====================================================================
	//		user_is_logued interface implementation
	//====================================================================

	@Override
	public void userIsLoggedRequestSucceeded(int requestStatusCode, String response)
	{
		// Only status 200 marks the user as logged in; any other code passed here leaves the
		// current state unchanged.
		if (requestStatusCode == 200)
		{
			mUser_is_logued = true;
			comentar_edit_text.setFocusable(true);
			// arms the send action without waiting for a tap
			comentar_edit_text.callOnClick();
			mDetail_ver_meus_comentarios_layout.setVisibility(View.VISIBLE);
			comentar_edit_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void userIsLoggedRequestFailed(int requestStatusCode)
	{
		// Failure makes the field unfocusable but still shows it and the my-comments link, whose
		// tap checks the token on its own; the latest-comment block is hidden.
		mUser_is_logued = false;
		comentar_edit_text.setFocusable(false);
		mDetail_ver_meus_comentarios_layout.setVisibility(View.VISIBLE);
		comentar_edit_text.setVisibility(View.VISIBLE);
		comment.setVisibility(View.GONE);
		comment_label.setVisibility(View.GONE);
	}

	@Override
	public void nullLocationReceivedFromStalker()
	{
		// Only shows a toast; myLoc keeps its earlier value.
		Toast.makeText(mContext, mContext.getResources().getString(R.string.nullLocation), Toast.LENGTH_LONG).show();
	}

	//====================================================================
	//		insertPoiImageOnDBReceiver interface implementation
	//====================================================================
	@Override
	public void insertPoiImagesOnDBSucceeded()
	{
		// Now insert the tabs values into the database.
		new InsertPoiTabOnDB(db, poi_id, mPontoInteresse.getTabs()).execute();
	}

	/**
	 * When the image insert fails, the tab insert is never started.
	 */
	@Override
	public void insertPoiImagesOnDBFailed()
	{
	}
}

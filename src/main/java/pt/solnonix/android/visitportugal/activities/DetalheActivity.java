/*
 * Shows one suggestion's detail screen: a title, an HTML description, a tappable main image, a
 * list of related-link rows, a share action and a bar that scrolls back to the top. onCreate reads
 * the intent extras and picks a content source from the "fromSugestionDetail" extra. The source is
 * either a network fetch (or the local database when offline) that ends in populateSugestaoData,
 * or the related links held by ModelsController, or the suggestion at "position" in
 * ModelsController's list. Tapping a related row opens either PertoMimDetailActivity or another
 * DetalheActivity set up to fetch by id. Fields filled during loading, such as mUrl, name_sugestao
 * and string_to_share, are read later by the click and menu handlers.
 */
package pt.solnonix.android.visitportugal.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.classes.ExtendedScrollView;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.ScrollViewListener;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.RelatedLink;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.parsers.SugestaoParser;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;
import pt.solnonix.android.visitportugal.utilities.http.HttpClient;

public class DetalheActivity extends FragmentActivity implements ScrollViewListener, SugestoesReceiver {

	private Context mContext;
	private TextView mDetail_title, mDetail_description, mRelated_links_text_view;
	private String title, description;
	private String id;
	private String mUrl;
	private ImageView mDetail_image, mImage_see_more;
	private LayoutInflater layoutInflater;
	private LinearLayout mRelatedLinkRow, mRelatedLinksView;
	/**
	 * Loop counter shared by all the row-building loops. Click handlers never read it, because by
	 * the time a row is tapped it equals the list size; they find the row's index with
	 * indexOfChild instead.
	 */
	private int i;
	private DatabaseHelper db;
	/**
	 * Passed to SugestaoRequester so the request result comes back to sugestoesRequestSucceeded or
	 * sugestoesRequestFailed on this activity.
	 */
	private SugestoesReceiver mSugestaoCallback = this;
	private Sugestao mSugestao;
	/**
	 * Sent as EXTRA_TEXT by the share action. It starts empty and is filled from the "url" extra
	 * or from the loaded suggestion's URL.
	 */
	private String string_to_share = "";
	private String name_sugestao  = "";
	/**
	 * Index into ModelsController.getSugestoesList(), used only by the default branch of onCreate.
	 * It is 0 when the extra is absent.
	 */
	private int position;
	private TextView mDetail_text_seeMore;
	/**
	 * Holds 0 while the description is collapsed and 1 while it is expanded; expand_seeMore
	 * switches between the two.
	 */
	private int mSeeMoreExpand = 0;
	private RelativeLayout layout;
	private ExtendedScrollView mDetail_scrool;
	/**
	 * Compared against COME_FROM ordinals. A missing extra gives 0, which is OTHER.
	 */
	private int fromSugestaoDetail;
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
	 * 27.5 + 0.5 = 28.0, so 28 px.
	 */
	public int convert_dp_to_px(int padding_in_dp){
		
		final float scale = getResources().getDisplayMetrics().density;
		int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
		return padding_in_px;
		
	};
	
	/**
	 * Only the ordinals are used: OTHER = 0, SUGESTAO = 1, MY_CONTENTS = 2, matching the integer
	 * "fromSugestionDetail" extra. Reordering the constants changes which branch an existing
	 * caller reaches.
	 */
	private enum COME_FROM {OTHER,SUGESTAO, MY_CONTENTS}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalhe);
		// ActionBar
		getActionBar().setCustomView(R.layout.actionbar_custom);
		getActionBar().setIcon(R.drawable.action_menu_back_home_selection);
		getActionBar().setTitle(getResources().getString(R.string.title_activity_detalhe));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		
		// Overrides the true set two lines above, so the final state has the up affordance off
		// while the home icon stays shown.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		
		// Sends a screen view on creation. onStart sends another under a different screen name, so
		// a fresh launch records two hits.
		Tracker t = ((AndroidApplication) getApplication()).getTracker();
		t.setScreenName("Suggestion Detail");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Variables
		mContext = this;
		db = new DatabaseHelper(mContext);
		layoutInflater = LayoutInflater.from(mContext);
		
		// Lock screen
		if (mContext.getResources().getBoolean(R.bool.portrait_only)) 
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else 
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// To UP text view
		TextView view =(TextView) findViewById(R.id.toUp);
		// A failure while setting the background is only logged, and layout setup continues.
		try {
			view.setBackgroundResource(R.drawable.pull_up_text_color_home_selection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mDetail_title = (TextView) findViewById(R.id.detail_title);
		mDetail_description = (TextView) findViewById(R.id.detail_description);
		mRelated_links_text_view = (TextView) findViewById(R.id.RelatedLinks);
		mDetail_scrool = (ExtendedScrollView) findViewById(R.id.detail_scrool);
		mDetail_image = (ImageView) findViewById(R.id.detail_image);
		layout = (RelativeLayout) findViewById(R.id.layout_up);
		mRelatedLinksView = (LinearLayout) findViewById(R.id.related_linksView);
		mImage_see_more = (ImageView) findViewById(R.id.image_seeMore);
		mDetail_text_seeMore = (TextView) findViewById(R.id.text_seeMore);
		
		// Get all information
		Intent intent = getIntent();
				
		position = intent.getIntExtra("position", 0);
		
		id = intent.getStringExtra("id");
		
		if(intent.getStringExtra("title") != null) {
			title = intent.getStringExtra("title");
			name_sugestao = title;
		}
		
		if(intent.getStringExtra("description") != null)
			description = intent.getStringExtra("description");
		
		if(intent.getStringExtra("image_url") != null)
			mUrl = intent.getStringExtra("image_url");
		
		if(intent.getStringExtra("url") != null)
			string_to_share = intent.getStringExtra("url");

		fromSugestaoDetail = intent.getIntExtra("fromSugestionDetail", 0);
		
		// On the SUGESTAO path the content comes from the server or the local database rather than
		// from extras, and it is shown asynchronously through populateSugestaoData. Related rows
		// that are suggestions reopen this activity with this value, so they always take this
		// path.
		if(fromSugestaoDetail == COME_FROM.SUGESTAO.ordinal()) {
			if(HttpClient.isNetworkAvailable(mContext)){
				// The URL is built as urlVisit + language + "/api-pesquisa/node-detail/" + id, and
				// the response arrives in sugestoesRequestSucceeded.
				new SugestaoRequester(mContext, mSugestaoCallback,
						mContext.getResources().getString(R.string.urlVisit) + 
						mContext.getResources().getString(R.string.language) +
						"/api-pesquisa/node-detail/" + id).execute();
			} else {
				// Offline
				mSugestao = db.getSugestaoById(id);
				if (mSugestao!=null)
					populateSugestaoData();
				else {
					// The toast uses the application context, which stays valid after this
					// activity finishes.
					finish();
					Toast.makeText(getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.detail_unavailable_offline), Toast.LENGTH_LONG).show();	
				}
			}
		} else if (fromSugestaoDetail == COME_FROM.MY_CONTENTS.ordinal()){
			
			// Get info from MyContents
			// Layout detail
			mDetail_scrool.setScrollViewListener(this);
			// On the MY_CONTENTS path the title, description and image come from intent extras.
			// The related links come from ModelsController.getRelatedLinksList() rather than from
			// a suggestion object.
			mDetail_title.setText(title);
			// Strips U+FFFD replacement characters before parsing the HTML. description is
			// dereferenced directly, so the "description" extra must be present on this path.
			mDetail_description.setText(Html.fromHtml(description.replaceAll("\ufffd", "")));

			mDetail_image.setClickable(true);
			mDetail_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FullScreenImageActivity.class);
					intent.putExtra("image_url", mUrl);
					startActivity(intent);
				}
			});


			// The ImageRequester setters are static calls, so they configure the requester as a
			// whole and must run before DisplayImage. The size limits come from the image view's
			// layout params.
			ImageRequester.setContext(mContext);
			ImageRequester.setMaxWidth(mDetail_image.getLayoutParams().width);
			ImageRequester.setMaxHeight(mDetail_image.getLayoutParams().height);
			ImageRequester.setPlaceholder(R.drawable.no_photo_principal);

			ImageRequester.DisplayImage(mUrl,  mDetail_image);

			// With no links, the related-links header is hidden and the loop below adds no rows.
			if (ModelsController.getRelatedLinksList().isEmpty()){
				mRelated_links_text_view.setVisibility(View.GONE);
			}

			// Layout related links
			for(i=0;i<ModelsController.getRelatedLinksList().size();i++) {
				// Each row is inflated with a null parent and added explicitly below. A row's
				// position in mRelatedLinksView matches its list index because rows are appended
				// in list order.
				mRelatedLinkRow = (LinearLayout) layoutInflater.inflate(R.layout.row_related_link, null, false);

				TextView text = (TextView) mRelatedLinkRow.findViewById(R.id.poi_name);

				text.setText(ModelsController.getRelatedLinksList().get(i).getTs_poi_nome());

				mRelatedLinksView.addView(mRelatedLinkRow);
				mRelatedLinkRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Recovers the row's list index with indexOfChild. Entries whose bundle is
						// not "sugestoes" open PertoMimDetailActivity; the rest open a new
						// DetalheActivity with fromSugestionDetail 1, so it fetches that id.
						if (!"sugestoes".equals(ModelsController.getRelatedLinksList().get(mRelatedLinksView.indexOfChild(v)).getBundle())){
							Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
							intent.putExtra("id", ModelsController.getRelatedLinksList().get(mRelatedLinksView.indexOfChild(v)).getEntity_id());
							intent.putExtra("fromSugestions", "yes");
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, DetalheActivity.class);
							intent.putExtra("position", mRelatedLinksView.indexOfChild(v));
							intent.putExtra("id", ModelsController.getRelatedLinksList().get(mRelatedLinksView.indexOfChild(v)).getEntity_id());
							intent.putExtra("fromSugestionDetail", 1);
							startActivity(intent);
						}
					}
				});
			}
			
		} else {
			// The default (OTHER) path uses the same layout as MY_CONTENTS, but reads related
			// links from the suggestion at position in ModelsController.getSugestoesList(). That
			// list must hold an entry at that index.
			mDetail_scrool.setScrollViewListener(this);
			// Layout detail
			mDetail_title.setText(title);
			mDetail_description.setText(Html.fromHtml(description.replaceAll("\ufffd", "")));
			
			mDetail_image.setClickable(true);
			mDetail_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FullScreenImageActivity.class);
					intent.putExtra("image_url", mUrl);
					startActivity(intent);
				}
			});
			
			
			ImageRequester.setContext(mContext);
			ImageRequester.setMaxWidth(mDetail_image.getLayoutParams().width);
			ImageRequester.setMaxHeight(mDetail_image.getLayoutParams().height);
			ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
			
			ImageRequester.DisplayImage(mUrl,  mDetail_image);
			
			if (ModelsController.getSugestoesList().get(position).getRelatedLinks().size()==0){
				mRelated_links_text_view.setVisibility(View.GONE);
			}
			
			// Layout related links
			for(i=0;i<ModelsController.getSugestoesList().get(position).getRelatedLinks().size();i++) {
				mRelatedLinkRow = (LinearLayout) layoutInflater.inflate(R.layout.row_related_link, null, false);
				
				TextView text = (TextView) mRelatedLinkRow.findViewById(R.id.poi_name);
				
				text.setText(ModelsController.getSugestoesList().get(position).getRelatedLinks().get(i).getTs_poi_nome());
			
				mRelatedLinksView.addView(mRelatedLinkRow);
				mRelatedLinkRow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Routes taps the same way as the MY_CONTENTS rows, but reads links from
						// the suggestion at position. Here position is this activity's field, not
						// the tapped row's index.
						if (!"sugestoes".equals(ModelsController.getSugestoesList().get(position).getRelatedLinks().get(mRelatedLinksView.indexOfChild(v)).getBundle())){
							Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
							intent.putExtra("id", ModelsController.getSugestoesList().get(position).getRelatedLinks().get(mRelatedLinksView.indexOfChild(v)).getEntity_id());
							intent.putExtra("fromSugestions", "yes");
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, DetalheActivity.class);
							// The new activity receives the link index as "position", but the
							// SUGESTAO path it takes reads only "id".
							intent.putExtra("position", mRelatedLinksView.indexOfChild(v));
							intent.putExtra("id", ModelsController.getSugestoesList().get(position).getRelatedLinks().get(mRelatedLinksView.indexOfChild(v)).getEntity_id());
							intent.putExtra("fromSugestionDetail", 1);
							startActivity(intent);
						}
					}
				});
			}
		}
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Activates Facebook app-event logging every time the screen resumes.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebookAppId));
		
		// Select the right language idiom
		SharedPreferences language_pref = getSharedPreferences ("preffs", 0);
		// language_code indexes R.array.idiomaList_supr. The value -1 means no language was saved,
		// and the current locale is left untouched.
		int language_code = language_pref.getInt("language_code", -1);
		
		if (language_code!=-1){
			Locale locale = new Locale(getResources().getStringArray(R.array.idiomaList_supr)[language_code]);
			// Sets both the JVM default locale and the base context's resource configuration.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources()
					.updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		
		// Smooth scroll
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the top bar scrolls the content to its top. onScrollChanged then hides
				// the bar once scrollY is back to 0.
				mDetail_scrool.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Drops the image drawable before the database helper is closed and the activity is
		// destroyed.
		mDetail_image.setImageDrawable(null);
		
		db.closeDB();
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item reads name_sugestao and string_to_share when tapped, not when the menu is
		// built. Values filled in later by populateSugestaoData are therefore the ones shared.
		MenuItem shareOptionItem = menu.add(mContext.getResources().getString(R.string.sahre));
		shareOptionItem.setIcon(R.drawable.action_menu_share_home_selection);

		shareOptionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		shareOptionItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				// Sends the share as plain-text ACTION_SEND through a chooser, with the suggestion
				// name as the subject.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, name_sugestao);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, string_to_share);
				startActivity(Intent.createChooser(sharingIntent,mContext.getResources().getString(R.string.share_via)));

				
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button acts like back, and the call still falls through to super afterwards.
		case android.R.id.home:
			// Cancel detail
			super.onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScrollChanged(ExtendedScrollView scrollView, int x, int y,	int oldx, int oldy) {
		
		// Reads the view's current scrollY rather than the y argument. Any scroll away from the
		// top shows the back-to-top bar and pads the bottom by the bar's height; returning to 0
		// hides the bar and removes the padding.
		if (mDetail_scrool.getScrollY()>0) {
			layout.setVisibility(View.VISIBLE);
			mDetail_scrool.setPadding(0, 0, 0, layout.getHeight());
		} else {
			layout.setVisibility(View.GONE);
			mDetail_scrool.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Fills the screen from mSugestao, which must be non-null; it is called from onCreate's
	 * offline branch or after a successful fetch. It also updates mUrl, name_sugestao and
	 * string_to_share, so the image tap and the share action use the loaded item.
	 */
	public void populateSugestaoData() {
		mDetail_title.setText(mSugestao.getTs_poi_nome());
		mDetail_description.setText(Html.fromHtml(mSugestao.getTs_poi_descritivo()));
		
		name_sugestao = mSugestao.getTs_poi_nome();
		
		mUrl = mSugestao.getImageUrl();
		string_to_share = mSugestao.getUrl();
		
		mDetail_image.setClickable(true);
		mDetail_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FullScreenImageActivity.class);
				intent.putExtra("image_url", mUrl);
				startActivity(intent);
			}
		});
		
		ImageRequester.setContext(mContext);
		ImageRequester.setMaxWidth(mDetail_image.getLayoutParams().width);
		ImageRequester.setMaxHeight(mDetail_image.getLayoutParams().height);
		ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
		
		ImageRequester.DisplayImage(mUrl,  mDetail_image);

		// Rows are built only when links exist; otherwise only the header is hidden.
		if (mSugestao.getRelatedLinks().isEmpty()){
			mRelated_links_text_view.setVisibility(View.GONE);
		} else {
			
			for(i=0;i<mSugestao.getRelatedLinks().size();i++) {
				mRelatedLinkRow = (LinearLayout) layoutInflater.inflate(R.layout.row_related_link, null, false);

				TextView text = (TextView) mRelatedLinkRow.findViewById(R.id.poi_name);

				text.setText(mSugestao.getRelatedLinks().get(i).getTs_poi_nome());

				mRelatedLinksView.addView(mRelatedLinkRow);
				mRelatedLinkRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Routes taps the same way as the rows in onCreate, but reads mSugestao's
						// links by the row's child index.
						if (!mSugestao.getRelatedLinks().get(mRelatedLinksView.indexOfChild(v)).getBundle().equals("sugestoes")){
							Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
							intent.putExtra("id", mSugestao.getRelatedLinks().get(mRelatedLinksView.indexOfChild(v)).getEntity_id());
							intent.putExtra("fromSugestions", "yes");
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, DetalheActivity.class);
							intent.putExtra("position", mRelatedLinksView.indexOfChild(v));
							intent.putExtra("id", mSugestao.getRelatedLinks().get(mRelatedLinksView.indexOfChild(v)).getEntity_id());
							intent.putExtra("fromSugestionDetail", 1);
							startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * Parses the response into mSugestao. A JSONException is only logged, and mSugestao keeps its
	 * previous value.
	 */
	@Override
	public void sugestoesRequestSucceeded(String response) {
		try {
			SugestaoParser parser = new SugestaoParser(response);
			mSugestao = parser.getItem();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Nothing to store or show if the response could not be parsed
		if (mSugestao == null)
			return;
		
		// Writes the item to db before showing it. The offline branch of onCreate reads
		// suggestions back from db by id.
		db.createSugestao(mSugestao, 0);
		
		populateSugestaoData();
	}

	@Override
	public void sugestoesRequestFailed(int requestStatusCode) {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    
		Tracker t = ((AndroidApplication) getApplication()).getTracker();
		t.setScreenName("/SugestaoDetail");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();

	}
	
	/**
	 * Toggles the description between two lines ending in an ellipsis and unlimited lines. It
	 * swaps the label between lerMais and lerMenos and the arrow icon to match. A mSeeMoreExpand
	 * value other than 0 or 1 does nothing.
	 */
	public void expand_seeMore(View view){
		if (mSeeMoreExpand==0) {
			mDetail_description.setEllipsize(null);
			mDetail_description.setMaxLines(Integer.MAX_VALUE);
			mSeeMoreExpand++;
			mDetail_text_seeMore.setText(mContext.getResources().getString(R.string.lerMenos));
			mImage_see_more.setBackgroundResource(R.drawable.poi_detail_seta_up_selection);
		}else if(mSeeMoreExpand ==1) {
			mDetail_description.setEllipsize(TextUtils.TruncateAt.END);
			mDetail_description.setMaxLines(2);
			mSeeMoreExpand--;
			mDetail_text_seeMore.setText(mContext.getResources().getString(R.string.lerMais));
			mImage_see_more.setBackgroundResource(R.drawable.poi_detail_seta_down_selection);
		}
	}
}

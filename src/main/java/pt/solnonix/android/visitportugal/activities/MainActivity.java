/*
 * Sets up the app's home screen and hosts the content fragments that other screens swap in. On
 * creation it records a screen view and locks the orientation from a resource flag. It then
 * applies the saved language, or saves the device language if it is supported, and asks the user
 * to pick one when neither is usable. The menu list is shown either as a sliding drawer or as a
 * fixed panel, depending on the layout. Back presses pop the fragment back stack first; at the
 * root, two presses within two seconds exit and clear the shared model lists.
 */
package pt.solnonix.android.visitportugal.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Arrays;
import java.util.Locale;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.fragments.ContaUtilizadorFragment;
import pt.solnonix.android.visitportugal.fragments.HomeFragment;
import pt.solnonix.android.visitportugal.fragments.SlideMenuListFragment;
import pt.solnonix.android.visitportugal.interfaces.AppNavigationDispatcher;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

/**
 * Implements AppNavigationDispatcher so fragments can ask this activity to start another activity
 * or replace the main content fragment.
 */
public class MainActivity extends SlidingFragmentActivity implements AppNavigationDispatcher
{
	/**
	 * Fragment shown in R.id.activity_main. onCreate takes it from the saved state or creates a
	 * HomeFragment, and dispatchFragment replaces it.
	 */
	private Fragment mMainFragmentContent;

	/**
	 * Set by a first back press at the root and reset by a timer 2000 ms later; a second press
	 * while it is true exits.
	 */
	private boolean mDoubleBackToExitPressedOnce = false;

	private Menu menu;

    /**
     * Assigned in onCreate to this activity's sliding menu, so it holds the menu of the most
     * recently created MainActivity, until onDestroy of that activity clears it.
     */
    public static SlidingMenu theSlideMenu;
    public static String theTitleString;
    private boolean login = true;

	private Spinner mLanguageSpinner;
	private View ll;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

		Tracker t = ((AndroidApplication) this.getApplication()).getTracker();
		t.setScreenName("/MainActivity");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
        if(getResources().getBoolean(R.bool.portrait_only))
        {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
        
        // change language code according to language set on mobile device
        SharedPreferences settings = getSharedPreferences("preffs", Context.MODE_PRIVATE);
        // -1 means no language has been stored yet; any other value is an index into
        // idiomaList_supr.
        int language_code = settings.getInt("language_code", -1);
    	SharedPreferences.Editor editor = settings.edit();
    	
		if (language_code != -1)
		{
			String lang;
			// The stored value is used directly as an array index, so it must stay within the
			// bounds of idiomaList_supr.
			lang = getResources().getStringArray(R.array.idiomaList_supr)[language_code];
	    	Locale locale = new Locale(lang);
		    // Both the JVM default locale and the base context configuration are changed, so
		    // resource strings read after this point come in the chosen language.
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getBaseContext().getResources().updateConfiguration(
		        config,
		        getBaseContext().getResources().getDisplayMetrics());
		}
    	else
    	{

			Resources res = getResources();
			String[] langs = res.getStringArray(R.array.idiomaList_supr);
			// Stores the index of the entry that matches the device language, e.g. 2 if the third
			// entry matches. If nothing matches, nothing is stored and the key stays -1, so this
			// search runs again on the next launch.
			for(int l=0; l<langs.length; l++)
			{
				if (langs[l].equals(Locale.getDefault().getLanguage()))
				{
					editor.putInt("language_code", l);
					editor.commit();
				}
			}
    	
		}
    	
    	// verify if language is already supported or not
    	String [] locs=getResources().getStringArray(R.array.idiomaList_supr);
    	// Locale.getDefault() already reflects any saved language applied above. The dialog
    	// therefore appears only when neither the saved choice nor the device language is in the
    	// supported list.
    	if(!Arrays.asList(locs).contains(Locale.getDefault().getLanguage()))
    	{

    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		
    		LayoutInflater inflater = (LayoutInflater) this
 				   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		 
    		 // Inflate the custom layout/view
    		 ll = inflater.inflate(
    		      R.layout.choose_language_dialog,null);

			builder.setView(ll);

   		  
   		  builder.setTitle(getResources().getString(R.string.idioma_not_supported));
   		  // Not cancelable, so the user has to confirm a language.
   		  builder.setCancelable(false);
   		  
	      builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
       	  {
			    public void onClick(DialogInterface dialog, int id)
			    {
			    	
			    	// The spinner position is saved as language_code and later used to index
			    	// idiomaList_supr, so the spinner entries must be in the same order as that
			    	// array.
			    	mLanguageSpinner = (Spinner)ll.findViewById(R.id.chooseLanguageSpinner);
			    	int pos = mLanguageSpinner.getSelectedItemPosition();
			    	String s =  getResources().getStringArray(R.array.idiomaList_supr)[pos];
			    	      
			        SharedPreferences settings = getSharedPreferences("preffs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("language_code", pos);
					editor.commit();
					
					// Relaunches MainActivity with CLEAR_TOP so that onCreate runs again and
					// applies the newly saved index.
					Intent intent = new Intent(getApplicationContext(),MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					return;
			    			    
			    }
       	  });
	      
	      
	      AlertDialog alert = builder.create();
          
        	alert.show();
    		
    	}
    	
    	
    	
        // Without slide_menu_frame in the main layout, the menu goes behind the content as a
        // sliding drawer. With it, the menu is shown in place, and an empty view with sliding
        // disabled fills the behind slot.
        if(findViewById(R.id.slide_menu_frame) == null)
        {
			setBehindContentView(R.layout.slide_menu);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);	
			//Always display the nav drawer icon as up
        	getActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			View v= new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

        if (savedInstanceState != null)
            mMainFragmentContent = getFragmentManager().getFragment(savedInstanceState, "mMainFragmentContent");
        if(mMainFragmentContent == null)
        	mMainFragmentContent = new HomeFragment();

        // Content and menu are committed in two separate transactions; the menu list fills
        // slide_menu_frame in whichever layout supplied it.
        getFragmentManager().beginTransaction().replace(R.id.activity_main, mMainFragmentContent).commit();
        getFragmentManager().beginTransaction().replace(R.id.slide_menu_frame, new SlideMenuListFragment()).commit();

     // set custom actionbar layout
	     getActionBar().setCustomView(R.layout.actionbar_custom);
		getActionBar().setCustomView(R.layout.actionbar_custom);
        getActionBar().setDisplayShowTitleEnabled(true);
       getActionBar().setDisplayHomeAsUpEnabled(false);
       
       theSlideMenu = getSlidingMenu();	
       
		// Portrait devices slide the action bar with the content and use the phone offset; others
		// keep the action bar fixed and use the tablet width.
		if(getResources().getBoolean(R.bool.portrait_only))
	    {
			setSlidingActionBarEnabled(true);
			theSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		} else {
			setSlidingActionBarEnabled(false);
			theSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_width_tablet);
		}
	    
	    // Applies margin touch mode in both layouts, replacing the TOUCHMODE_NONE chosen above for
	    // the fixed panel; whether sliding is enabled stays as set earlier.
	    theSlideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	    theSlideMenu.setShadowWidthRes(R.dimen.shadow_width);
	    theSlideMenu.setBehindScrollScale(0.35f);
	    theSlideMenu.setFadeDegree(0.35f);
        
        // if called from login change to user account fragement
        Intent intent = getIntent();
        // A missing extra defaults to true, so only an explicit false opens the account screen.
        // MeusComentariosActivity sends false after an expired session.
        boolean login = intent.getBooleanExtra("login", true);
        
        if(!login)
        {
        	getFragmentManager().beginTransaction().replace(R.id.activity_main, new ContaUtilizadorFragment()).commit();
        }
        
        
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // onCreate takes the content back from here when the activity is recreated
        if (mMainFragmentContent.isAdded())
            getFragmentManager().putFragment(outState, "mMainFragmentContent", mMainFragmentContent);
    }

    public void onRetoreInstanceState(Bundle inState)
    {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.menu = menu;

        MenuItem shareOptionItem;

          // Adds a search item in group 1, order 1, always shown in the action bar.
          shareOptionItem = menu.add(1, R.id.action_search, 1, getResources().getString(R.string.search));
          shareOptionItem.setIcon(R.drawable.action_menu_pesquisa_home_selection);
          shareOptionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
	        case android.R.id.home:
	            // With an empty back stack the home button toggles the drawer. Otherwise it pops
	            // one entry and resets the title and icon to those of the home screen.
	            if(getFragmentManager().getBackStackEntryCount() < 1)
	            toggle();
	        	else{
	        		 super.getFragmentManager().popBackStack();
	        		 getActionBar().setTitle(getResources().getString(R.string.title_activity_home_fragment));
				     getActionBar().setIcon(R.drawable.menu_home_selection);
	        		
	        	}
	        	break;

        	default: break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dispatchActivity(Intent intent)
    {
    	startActivity(intent);
    }

    @Override
    public void dispatchFragment(Fragment fragment)
    {
        // The replace is not added to the back stack, so Back from here goes straight to the root
        // double-press logic.
        this.mMainFragmentContent = fragment;
        
       
        
        getFragmentManager().beginTransaction().replace(R.id.activity_main, fragment).commit();
        
        Handler h=new Handler();
        // close the slide menu shortly after replacing the content
      
              h.postDelayed(new Runnable()
              {
                  public void run()
                  {
                     
                	  getSlidingMenu().showContent();
                	  
                  }
              }, 50);    
       
    }

    @Override
    protected void onDestroy()
    {
        // Lets this activity go; a newer MainActivity may already have set its own menu here.
        if (theSlideMenu == getSlidingMenu())
            theSlideMenu = null;
        super.onDestroy();
    }

    @Override
	public void onResume() 
    {
		super.onResume();
		
		// Reports app activation to the Facebook SDK on every resume, using the app id from
		// resources.
		AppEventsLogger.activateApp(MainActivity.this, getResources().getString(R.string.facebookAppId));
       
	}
    
   @Override
   public void onStart() {
       super.onStart();
   
   }

   @Override
   public void onStop() {
       super.onStop();
   }
    
    @Override
    public void onBackPressed() {
        
    	// Same pop-and-reset behaviour as the action bar home button when fragments are on the
    	// back stack.
    	if(getFragmentManager().getBackStackEntryCount() >= 1){

   		 super.getFragmentManager().popBackStack();
   		 getActionBar().setTitle(getResources().getString(R.string.title_activity_home_fragment));
	     getActionBar().setIcon(R.drawable.menu_home_selection);
   		
   	}
    	else
	    {
	    	if (mDoubleBackToExitPressedOnce)
			{
	    		// Finishes the activity and then empties the six ModelsController lists, so their
	    		// data is not kept after the user exits.
	    		super.onBackPressed();
	    	
	    	
	    	//clear lists
	    	ModelsController.getCategoriasList().clear();
	    	ModelsController.getLocalidadesList().clear();
	    	ModelsController.getPontosInteresseList().clear();
	    	ModelsController.getRegioesList().clear();
	    	ModelsController.getExperienciasList().clear();
	    	ModelsController.getMeusConteudosList().clear();
	    	
	    	return;
			}

			// First press at the root: arm the flag, show the exit warning, and disarm it after
			// 2000 ms.
			this.mDoubleBackToExitPressedOnce = true;
			Toast.makeText(this, getResources().getString(R.string.exitWarning), Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
			mDoubleBackToExitPressedOnce=false;                       
			}
			}, 2000);
	    	
	    }
    	
    	
    	
        
    }

  
    
    
}

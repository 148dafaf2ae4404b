/*
 * Shows the results of a text search as a list of points of interest and suggestions, read from
 * the remote search API when the device is online and from the local database when it is not.
 * onCreate builds the views and starts the first load. Results come back through the
 * SugestoesReceiver, PoisFromDB and PoiWithIdsFromDB callbacks, which fill mPoiSugestionList and
 * set a new SearchListAdapter over it. The distance and A–Z buttons reset paging and reload in a
 * new order. The load-more footer asks for the next page and appends it. Online results are also
 * split into the shared ModelsController lists and written to the database.
 */
package pt.solnonix.android.visitportugal.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.SearchListAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.PoiWithIdsFromDB;
import pt.solnonix.android.visitportugal.interfaces.PoisFromDB;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.parsers.Poi_SuggestionParser;
import pt.solnonix.android.visitportugal.requesters.InsertMeusConteudosPoisAndSuggestionsToDB;
import pt.solnonix.android.visitportugal.requesters.SearchRequester.getPoi_SugestionFromDB;
import pt.solnonix.android.visitportugal.requesters.SearchRequester.getPoi_SugestionWithIdsFromDB;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.stalker.Stalker;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;
import pt.solnonix.android.visitportugal.utilities.http.HttpClient;

//classe que mostra os resultados da pesquisa
public class SearchListActivity extends FragmentActivity implements SugestoesReceiver, PoisFromDB, PoiWithIdsFromDB, poiToDBReceiver
{
    /**
     * Rows of this list line up one to one with mPoiSugestionList. The load-more button is added
     * only as a footer after the last row, so a row position can index the list directly.
     */
    private ListView mSearchList;
    /**
     * These callback fields all point at this activity. The requesters and database tasks report
     * back through them.
     */
    private SugestoesReceiver mCallback = this;
    private Intent intent;
    /**
     * Overwritten in onCreate from the intent extras. "0" means no filter was chosen for that
     * dimension.
     */
    private String mCurrentCategoriaChecked = "0", mCurrentRegiaoChecked = "0", mCurrentLocalidadeChecked = "0"; //variaveis para guardar que alternativas estão true
    private DatabaseHelper db;
    private Context mContext;
    private PoisFromDB mPoisCallback=this;  //interface
    private PoiWithIdsFromDB mPoisWidIdsCallback=this;     //interface
    /**
     * A bar that scrolls the list back to the top when tapped. It is shown only while the first
     * row is scrolled out of view.
     */
    private RelativeLayout layout;
    private Button mDistance, mAZ, btnLoadMore;
    private ProgressBar mProgress;
    /**
     * Holds the URL of the last load-more request. The sort methods build their own local URL
     * instead.
     */
    private String mUrl;
    /**
     * Page number sent as the offset segment by load more. It is incremented before each request,
     * so the first load-more asks for page 2. Both sort methods reset it to 1.
     */
    private int page = 1;
    private TextView noResults;
    /**
     * Search text made safe for a URL path segment. Spaces become %20 rather than the + that
     * URLEncoder produces.
     */
    private String texto_a_pesquisar = "";

    /**
     * Read by the load-more URL to choose "dist" or "alf", so the next page keeps the order of the
     * current list.
     */
    private int mState=0;	//guarda o estado da ordenação (0 distancia, 1 alfabetico)

    private SearchListAdapter mAdapter;

    /**
     * Online responses are appended to this list, so it grows by one page per load-more. The
     * database callbacks and both online sort paths clear it before refilling.
     */
    private ArrayList<Poi_Suggestion> mPoiSugestionList=new ArrayList<Poi_Suggestion>();	//lista com todos os poi e sugestoes criadas
    /**
     * Filled in onCreate. It holds either "0" alone or the non-"0" filter ids, and the offline
     * sort paths reuse it.
     */
    private ArrayList<String> ids_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        getActionBar().setCustomView(R.layout.actionbar_custom);
        getActionBar().setIcon(R.drawable.action_menu_back_pesquisa_selection);
        getActionBar().setTitle(getResources().getString(R.string.title_activity_search_list));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // The intent must carry "text_to_search", "categoria", "regiao", "localidade", "ids" and
        // "url" as strings. The code below calls methods on them without checking for null.
        intent = this.getIntent();
        //google analytics
        Tracker t = ((AndroidApplication) this.getApplication()).getTracker();
        t.setScreenName("Search list");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        mContext = this;
        mSearchList = (ListView)findViewById(R.id.search_results_list);
        layout = (RelativeLayout) findViewById(R.id.layout_up);
        mDistance = (Button)findViewById(R.id.distance_button);
        mAZ = (Button)findViewById(R.id.az_button);
        //óbjecto DataBase
        db = new DatabaseHelper(mContext);
        mProgress = (ProgressBar)findViewById(R.id.search_list_progress);
        noResults = (TextView)findViewById(R.id.noResults);
        mDistance.setBackgroundResource(R.color.pesquisa);
        TextView toUp = (TextView)findViewById(R.id.toUp);
        try
        {
            toUp.setBackgroundResource(R.drawable.pull_up_text_color_pesquisa_selection);
        }
        catch(Exception e){e.printStackTrace();}
        //cria o botao para o load more, que só aparece quando for necessário
        btnLoadMore = new Button(this);
        btnLoadMore.setText(mContext.getResources().getString(R.string.loadMore));
        //texto a pesquisar
        try
        {
            // URLEncoder.encode throws NullPointerException when the extra is missing. Only the
            // encoding exception is caught here.
            texto_a_pesquisar = URLEncoder.encode(intent.getStringExtra("text_to_search"), "UTF-8").replace("+", "%20").replace("+", "%20");
        } catch (UnsupportedEncodingException e1){e1.printStackTrace();}
        //evento no botão do load more
        btnLoadMore.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                double lon, lat;
                // The user's current location is used when known. Otherwise the location falls
                // back to the Stalker default, so the URL always has numeric coordinates.
                if(Stalker.getInstance().getCurrentLocation() != null)
                    lon = Stalker.getInstance().getCurrentLocation().getLongitude();
                else
                    lon = Stalker.getInstance().getDefaultStalkerLocation().getLongitude();
                if(Stalker.getInstance().getCurrentLocation() != null)
                    lat = Stalker.getInstance().getCurrentLocation().getLatitude();
                else
                    lat = Stalker.getInstance().getDefaultStalkerLocation().getLatitude();
                // Incremented before the URL is built. The request therefore asks for the page
                // after the last one appended to mPoiSugestionList.
                page++;
                mUrl = "";
                // Path layout: base, language, /api-pesquisa/pois/, ids, user 0, text, lon, lat (0
                // and 0 for suggestions, as the sorts send), 999999, page, 0, order. For example,
                // ids "12", text "porto velho", lon -8.6, lat 41.1 and page 2 give
                // …/api-pesquisa/pois/12/0/porto%20velho/-8.6/41.1/999999/2/0/dist.
                mUrl=mContext.getResources().getString(R.string.urlVisit);
                //idioma
                mUrl+=mContext.getResources().getString(R.string.language);
                //adiciona o path
                mUrl+="/api-pesquisa/pois/";
                //adiciona os IDS's
                mUrl+=intent.getStringExtra("ids");
                //adiciona o user id
                mUrl+="/"+"0";
                //adiciona o texto a pesquisar, que tem de ser alterado de acordo com o separador dos espaços
                mUrl+="/"+texto_a_pesquisar;
                //adiciona a longitude
                if(!intent.getBooleanExtra("sugestion", false))
                {
                    mUrl+="/"+lon;
                    //adiciona a latitude
                    mUrl+="/"+lat;
                }
                else
                {
                    mUrl+="/"+0;
                    //adiciona a latitude
                    mUrl+="/"+0;
                }
                //adiciona o valor da distancia, segundo o qual se vai procurar os poi's
                mUrl+="/"+999999;
                //adiciona o offset
                mUrl+="/"+page;
                //adiciona o tamanho da que vem para tras
                mUrl+="/"+"0";
                //adiciona se a ordenação é por distancia ou alfabetico
                mUrl = mUrl+"/"+(mState==0?"dist":"alf");
                //lança o request
                SugestaoRequester sr = new SugestaoRequester(mContext, mCallback, mUrl);
                // The response reaches sugestoesRequestSucceeded through mCallback and is appended
                // to the rows already shown.
                sr.execute();
            }

        });
        //ids das categorias
        mCurrentCategoriaChecked=intent.getStringExtra("categoria");
        //ids das regiões
        mCurrentRegiaoChecked=intent.getStringExtra("regiao");
        //id da localidade
        mCurrentLocalidadeChecked=intent.getStringExtra("localidade");
        // The filters are turned into ids for a database query, used offline here and by the
        // sort buttons when they find no network. When no filter is chosen, the single id "0" is
        // used. Otherwise only the chosen filters are collected, in the order category, region,
        // locality. For example, categoria "5", regiao "0" and localidade "9" give ["5", "9"].
        if(mCurrentCategoriaChecked.equals("0") && mCurrentRegiaoChecked.equals("0") && mCurrentLocalidadeChecked.equals("0"))
            ids_list.add("0");
        else
        {
            if(!mCurrentCategoriaChecked.equals("0"))
                ids_list.add(mCurrentCategoriaChecked);
            if(!mCurrentRegiaoChecked.equals("0"))
                ids_list.add(mCurrentRegiaoChecked);
            if(!mCurrentLocalidadeChecked.equals("0"))
                ids_list.add(mCurrentLocalidadeChecked);
        }
        // Online, the first page comes from the ready-made "url" extra.
        if(NetworkConnection.isNetworkConnected(mContext))
        {
            SugestaoRequester sr = new SugestaoRequester(mContext, this, intent.getStringExtra("url"));
            sr.execute();
            Log.d("#####", "---> " + intent.getStringExtra("url"));
        }
        else
        {
            mProgress.setVisibility(View.VISIBLE);
            // More than one id needs the multi-id query. A single id, including the "0"
            // placeholder, uses the single-id query. The last argument 0 asks for distance order,
            // matching the initial mState.
            if(ids_list.size()>1)
            {
                getPoi_SugestionWithIdsFromDB getPoi_Sugestion = new getPoi_SugestionWithIdsFromDB(db, mPoisWidIdsCallback, ids_list, intent.getStringExtra("text_to_search"), 0);
                getPoi_Sugestion.execute();
            }
            else
            {
                getPoi_SugestionFromDB getPoi_Sugestion = new getPoi_SugestionFromDB(db, mPoisCallback, ids_list.get(0), intent.getStringExtra("text_to_search"), 0);
                getPoi_Sugestion.execute();
            }
        }
        layout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mSearchList.setSelection(0);

            }
        });
        //adiciona o pull up para cima
        mSearchList.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // lastItem is one past the last visible row. When it equals totalItemCount, the
                // list is scrolled to its end.
                int lastItem = firstVisibleItem + visibleItemCount;
                //se não estiver no top
                if(firstVisibleItem != 0)
                {
                    layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    layout.setVisibility(View.GONE);
                    mSearchList.setPadding(0, 0, 0, 0);
                }
                // At the end of the list, bottom padding equal to the bar height plus 2 is added
                // so the last row can scroll clear of the bar. With a 48-pixel bar the padding is
                // 50. A layout that has not been measured yet reports height 0, which gives
                // padding of 2.
                if(lastItem == totalItemCount)
                    mSearchList.setPadding(0, 0, 0, layout.getHeight()+2);
            }
        });
        mSearchList.setClickable(true);
        //evento no clicar na lista
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //intent
                Intent intent = new Intent();

                //é uma sugestão
                if("sugestoes".equals(mPoiSugestionList.get(position).getBundle()))
                {
                    //cria o intent para a sugestão, e passa os dados
                    intent = new Intent(mContext, DetalheActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("id", mPoiSugestionList.get(position).getEntity_id());
                    intent.putExtra("title", mPoiSugestionList.get(position).getTs_poi_nome());
                    intent.putExtra("description", mPoiSugestionList.get(position).getTs_poi_descritivo());
                    intent.putExtra("url", mPoiSugestionList.get(position).getUrl());
                    intent.putExtra("image_url", mPoiSugestionList.get(position).getSs_imagem_destaque());
                    intent.putExtra("fromSugestionDetail", 2);
                    // The shared related-links list is cleared before it is filled. This keeps the
                    // detail screen from showing links left over from an earlier selection.
                    ModelsController.getRelatedLinksList().clear();
                    ModelsController.getRelatedLinksList().addAll(mPoiSugestionList.get(position).getRelated_links());
                }
                //é um poi
                else
                {
                    //cria o intent para o poi, e passa os dados
                    intent = new Intent(mContext, PertoMimDetailActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("id", mPoiSugestionList.get(position).getEntity_id());
                    intent.putExtra("distance", mPoiSugestionList.get(position).getDistance());
                    intent.putExtra("name", mPoiSugestionList.get(position).getTs_poi_nome());
                    intent.putExtra("description", mPoiSugestionList.get(position).getTs_poi_descritivo());
                    intent.putExtra("bundle", mPoiSugestionList.get(position).getBundle());
                    intent.putExtra("latitude", mPoiSugestionList.get(position).getLatitude());
                    intent.putExtra("longitude", mPoiSugestionList.get(position).getLongitude());

                    intent.putExtra("image_url", mPoiSugestionList.get(position).getSs_imagem_destaque());
                    intent.putExtra("telefone", mPoiSugestionList.get(position).getTs_poi_telefone());
                    intent.putExtra("website", mPoiSugestionList.get(position).getTs_poi_website());
                    intent.putExtra("email", mPoiSugestionList.get(position).getTs_poi_email());
                    intent.putExtra("morada", mPoiSugestionList.get(position).getTs_poi_morada());
                    intent.putExtra("imagens", mPoiSugestionList.get(position).getImagens());

                }

                //chama a activity dos detalhes
                startActivity(intent);
            }
        });
    }



    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebookAppId));
    }

    @Override
    public void onStart() {
        super.onStart();

        //google analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        //google analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy()
    {
        //fecha a base de dados
        db.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_list, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home icon acts as the back button, returning to the search screen instead of
                // navigating up.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the distance button. It resets paging and the adapter, then reloads the first page
     * in distance order, from the API when online or from the database when offline.
     */
    public void sortByDistance(View view)
    {
        mState = 0;
        page = 1;
        mAdapter = null;
        try
        {
            texto_a_pesquisar = URLEncoder.encode(intent.getStringExtra("text_to_search"), "UTF-8").replace("+", "%20").replace("+", "%20");
        } catch (UnsupportedEncodingException e){e.printStackTrace();}
        // Network availability is checked here with HttpClient, while onCreate uses
        // NetworkConnection.
        if(HttpClient.isNetworkAvailable(mContext))
        {
            double lon, lat;
            if(Stalker.getInstance().getCurrentLocation() != null)
                lon = Stalker.getInstance().getCurrentLocation().getLongitude();
            else
                lon = Stalker.getInstance().getDefaultStalkerLocation().getLongitude();
            if(Stalker.getInstance().getCurrentLocation() != null)
                lat = Stalker.getInstance().getCurrentLocation().getLatitude();
            else
                lat = Stalker.getInstance().getDefaultStalkerLocation().getLatitude();
            String mUrl=mContext.getResources().getString(R.string.urlVisit);
            //idioma
            mUrl+=mContext.getResources().getString(R.string.language);
            //adiciona o path
            mUrl+="/api-pesquisa/pois/";
            //adiciona os IDS's
            mUrl+=intent.getStringExtra("ids");
            //adiciona o user id
            mUrl+="/"+"0";
            //adiciona o texto a pesquisar, que tem de ser alterado de acordo com o separador dos espaços
            mUrl+="/"+texto_a_pesquisar;
            //adiciona a longitude
            if(!intent.getBooleanExtra("sugestion", false))
            {
                mUrl+="/"+lon;
                //adiciona a latitude
                mUrl+="/"+lat;
            }
            else
            {
                mUrl+="/"+0;
                //adiciona a latitude
                mUrl+="/"+0;
            }

            //adiciona o valor da distancia, segundo o qual se vai procurar os poi's
            mUrl+="/"+999999;
            //adiciona o offset
            mUrl+="/"+0;
            //adiciona o tamanho da que vem para tras
            mUrl+="/"+"0";
            //adiciona se a ordenação é por distancia ou alfabetico
            mUrl+="/"+"dist";
            // The old rows are dropped before the request starts. The append in
            // sugestoesRequestSucceeded then holds only the new order.
            mPoiSugestionList.clear();
            mSearchList.setAdapter(null);
            //lança o request
            SugestaoRequester sr = new SugestaoRequester(mContext, mCallback, mUrl);
            sr.execute();
        }
        else
        {
            mProgress.setVisibility(View.VISIBLE);
            // ids_list, filled in onCreate, holds at least one id.
            if(ids_list.size()>1)
            {
                getPoi_SugestionWithIdsFromDB getPoi_Sugestion = new getPoi_SugestionWithIdsFromDB(db, mPoisWidIdsCallback, ids_list, intent.getStringExtra("text_to_search"), 0);
                getPoi_Sugestion.execute();
            }
            else
            {
                getPoi_SugestionFromDB getPoi_Sugestion = new getPoi_SugestionFromDB(db, mPoisCallback, ids_list.get(0), intent.getStringExtra("text_to_search"), 0);
                getPoi_Sugestion.execute();
            }
            // mAdapter was set to null above, so this empties the list until a database callback
            // sets a new adapter.
            mSearchList.setAdapter(mAdapter);
        }
        mDistance.setBackgroundResource(R.color.pesquisa);
        mAZ.setBackgroundResource(R.color.white);
    }


    /**
     * Does the same as sortByDistance but sends "alf" to the API, or order flag 1 to the database
     * tasks, and highlights the A–Z button instead.
     */
    public void sortByAZ(View view)
    {
        mState = 1;
        page = 1;
        mAdapter = null;
        try
        {
            texto_a_pesquisar = URLEncoder.encode(intent.getStringExtra("text_to_search"), "UTF-8").replace("+", "%20").replace("+", "%20");
        } catch (UnsupportedEncodingException e){e.printStackTrace();}
        if(HttpClient.isNetworkAvailable(mContext))
        {
            double lon, lat;
            if(Stalker.getInstance().getCurrentLocation() != null)
                lon = Stalker.getInstance().getCurrentLocation().getLongitude();
            else
                lon = Stalker.getInstance().getDefaultStalkerLocation().getLongitude();
            if(Stalker.getInstance().getCurrentLocation() != null)
                lat = Stalker.getInstance().getCurrentLocation().getLatitude();
            else
                lat = Stalker.getInstance().getDefaultStalkerLocation().getLatitude();
            String mUrl=mContext.getResources().getString(R.string.urlVisit);
            //idioma
            mUrl+=mContext.getResources().getString(R.string.language);
            //adiciona o path
            mUrl+="/api-pesquisa/pois/";
            //adiciona os IDS's
            mUrl+=intent.getStringExtra("ids");
            //adiciona o user id
            mUrl+="/"+"0";
            //adiciona o texto a pesquisar, que tem de ser alterado de acordo com o separador dos espaços
            mUrl+="/"+texto_a_pesquisar;
            //adiciona a longitude
            if(!intent.getBooleanExtra("sugestion", false))
            {
                mUrl+="/"+lon;
                //adiciona a latitude
                mUrl+="/"+lat;
            }
            else
            {
                mUrl+="/"+0;
                //adiciona a latitude
                mUrl+="/"+0;
            }

            //adiciona o valor da distancia, segundo o qual se vai procurar os poi's
            mUrl+="/"+999999;
            //adiciona o offset
            mUrl+="/"+0;
            //adiciona o tamanho da que vem para tras
            mUrl+="/"+"0";
            //adiciona se a ordenação é por distancia ou alfabetico
            mUrl+="/"+"alf";
            mPoiSugestionList.clear();
            mSearchList.setAdapter(null);
            SugestaoRequester sr = new SugestaoRequester(mContext, mCallback, mUrl);
            sr.execute();
        }
        else
        {
            mProgress.setVisibility(View.VISIBLE);
            if(ids_list.size()>1)
            {
                // Order flag 1 asks the database query for alphabetical order, against 0 for
                // distance.
                getPoi_SugestionWithIdsFromDB getPoi_Sugestion = new getPoi_SugestionWithIdsFromDB(db, mPoisWidIdsCallback, ids_list, intent.getStringExtra("text_to_search"), 1);
                getPoi_Sugestion.execute();
            }
            else
            {
                getPoi_SugestionFromDB getPoi_Sugestion = new getPoi_SugestionFromDB(db, mPoisCallback, ids_list.get(0), intent.getStringExtra("text_to_search"), 1);
                getPoi_Sugestion.execute();
            }
            mSearchList.setAdapter(mAdapter);
        }
        mDistance.setBackgroundResource(R.color.white);
        mAZ.setBackgroundResource(R.color.pesquisa);
    }


    /**
     * Handles the JSON from both the first load and load more. Each response is appended to
     * mPoiSugestionList and the whole list is shown again.
     */
    @Override
    public void sugestoesRequestSucceeded(String response) {
        //remove o botao do load more
        mSearchList.removeFooterView(btnLoadMore);
        try {
            Poi_SuggestionParser parser = new Poi_SuggestionParser(response);
            mPoiSugestionList.addAll(parser.getItems());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //se não existirem resultados
        if(mPoiSugestionList.isEmpty())
        {
            mSearchList.setVisibility(View.GONE);
            noResults.setText(mContext.getResources().getString(R.string.noResults));
            noResults.setVisibility(View.VISIBLE);
        }
        else //caso existam resultados
        {
            // The shared lists are emptied and rebuilt from the full result list. They end up
            // holding every row shown so far, split by bundle.
            ModelsController.getMeusConteudosSugestionList().clear();
            ModelsController.getMeusConteudosPoiList().clear();
            //percorre a lista de resultados e separa as sugestoes dos poi's
            for(int i=0; i<mPoiSugestionList.size(); i++)
            {
                //se é uma sugestão
                if("sugestoes".equals(mPoiSugestionList.get(i).getBundle()))
                {
                    Sugestao sugest = Sugestao.cast_from_poi_suggestion_to_suggestion(mPoiSugestionList.get(i));
                    ModelsController.getMeusConteudosSugestionList().add(sugest);
                }
                else
                {
                    PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(mPoiSugestionList.get(i));
                    ModelsController.getMeusConteudosPoiList().add(poi);
                }
            }
            // Suggestions and points of interest shown online are written to the database. The
            // offline queries can then find them later.
            InsertMeusConteudosPoisAndSuggestionsToDB Pois_in_db = new InsertMeusConteudosPoisAndSuggestionsToDB(db, ModelsController.getMeusConteudosPoiList(), ModelsController.getMeusConteudosSugestionList(), 0);
            Pois_in_db.execute();
            //se o número de resultados for múltiplo de 100 inclui o botão do load more
            if(mPoiSugestionList.size()%100==0)
                mSearchList.addFooterView(btnLoadMore);
            mAdapter = new SearchListAdapter(mContext, R.layout.row_search_list, mPoiSugestionList);
            mSearchList.setAdapter(mAdapter);
            // Scrolls to the first row of the newest page of 100. With 200 rows it selects
            // position 100, and with exactly 100 it selects position 0.
            mSearchList.setSelection(mPoiSugestionList.size() - 100);
        }
    }


    @Override
    public void sugestoesRequestFailed(int requestStatusCode) {
    }



    @Override
    public void poisWithIdsFromDBRequestSucceeded()
    {
        //tira a 'progress bar'
        mProgress.setVisibility(View.GONE);
        // Cleared before copying, so each offline load replaces the rows rather than appending to
        // them.
        mPoiSugestionList.clear();
        //guarda a lista no adapter
        mPoiSugestionList.addAll(ModelsController.getSearchPoiSugestionList());
        mAdapter = new SearchListAdapter(mContext, R.layout.row_search_list, mPoiSugestionList);
        // For an empty result the no-results text is shown and no adapter is set. The list then
        // keeps whatever adapter it had before.
        if(mPoiSugestionList.isEmpty())
        {
            noResults.setText(mContext.getResources().getString(R.string.noResults));
            noResults.setVisibility(View.VISIBLE);
        }
        else
            mSearchList.setAdapter(mAdapter);
    }


    @Override
    public void poisFromDBRequestSucceeded()
    {
        //tira a 'progress bar'
        mProgress.setVisibility(View.GONE);
        mPoiSugestionList.clear();
        //guarda a lista no adapter
        mPoiSugestionList.addAll(ModelsController.getSearchPoiSugestionList());
        mAdapter = new SearchListAdapter(mContext, R.layout.row_search_list, mPoiSugestionList);
        if(mPoiSugestionList.isEmpty())
        {
            noResults.setText(mContext.getResources().getString(R.string.noResults));
            noResults.setVisibility(View.VISIBLE);
        }
        else
            mSearchList.setAdapter(mAdapter);
    }

    @Override
    public void poisWithIdsFromDBRequestFailed()
    {
    }


    @Override
    public void poisFromDBRequestFailed()
    {
    }


    @Override
    public void poiToDBRequestSucceeded(String response)
    {
    }


    @Override
    public void poiToDBRequestFailed(int requestStatusCode)
    {
    }

}

/*
 * Shows the camera preview with nearby points of interest drawn over it, placed by compass heading
 * and device tilt. Location reports from Stalker call requestPois. It fetches points from the web
 * API when a network is available, or from the local database otherwise. Each success fills the
 * shared ModelsController list. updateDataSource then copies that list, measures distances, keeps
 * the 25 nearest and rebuilds the parallel per-point arrays and the DrawOnTop overlay.
 * onSensorChanged smooths orientation readings into the orientation field and invalidates the
 * overlay, which draws the thumbnails, the focused point's info box and a radar. Tapping the
 * focused point opens its detail screen.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.ar.CameraView;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.PoisFromDB;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.parsers.PontoInteresseParser;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.requesters.getPoisFromDB;
import pt.solnonix.android.visitportugal.requesters.insertPois;
import pt.solnonix.android.visitportugal.stalker.Stalker;
import pt.solnonix.android.visitportugal.stalker.interfaces.IStalkerReport;
import pt.solnonix.android.visitportugal.utilities.MathHelper;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;
import pt.solnonix.android.visitportugal.utilities.http.HttpClient;
import pt.solnonix.android.visitportugal.utilities.logs.Alerts;

/**
 * RealidadeAumentadaFragment extends Fragment and implements SensorEventListener
 * when activity_realidade_aumentada is opened
 */
public class RealidadeAumentadaFragment extends Fragment implements SensorEventListener, IStalkerReport, SugestoesReceiver,
        PoisFromDB, poiToDBReceiver {
    /**
     * Thumbnail sizes in pixels. computeImageSizes adds MIN_IMAGE_SIZE to its curve and uses
     * MAX_IMAGE_SIZE only when the computed value is zero or negative.
     */
    private static final int MIN_IMAGE_SIZE = 30;
    private static final int MAX_IMAGE_SIZE = 120;

    /**
     * Static and set by initValues from the screen orientation. getStringCut reads maxChars, and
     * the DrawOnTop constructor reads textSize.
     */
    private static float textSize;
    private static int maxChars;
    /**
     * Parallel arrays with one slot per point, indexed like mArPointsList after its distance sort.
     * updateDataSource reallocates them together with length numPoints. pointsColor is only
     * allocated and swapped, so its entries stay 0.
     */
    private int[] pointsColor;
    private String[] pointsTitle;
    /**
     * Initial radius in meters. updateDataSource overwrites it with the farthest kept point's
     * distance, so the radar scales that point to its rim.
     */
    private double MAX_RADIUS = 15000;
    /**
     * Horizontal field of view in degrees assumed for the screen. For example, width / 45 at 1080
     * px gives 24 px per degree.
     */
    public static final int DEFAULT_CAMERA_ANGLE = 45;
    private int numPoints;
    private float[] pointsHeadings;
    private double[] pointsDistance;
    private double[] pointsXises;
    private ImageView[] pointsImages;
    private int[] pointsImagesSizes;

    private DrawOnTop drawOnTop;
    private FrameLayout mArCanvas;
    private CameraView camScreen;
    private Paint paint, paint1;
    private DatabaseHelper db;
    private ProgressDialog mProgress;
    private poiToDBReceiver mInsertPoisCallback = this;

    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorMgr;
    private List<Sensor> sensors;
    /**
     * Smoothed orientation. Index 0 is the azimuth; index 2, after remapping in onSensorChanged,
     * is the tilt used for the vertical position. All three being zero marks "no reading yet".
     */
    private float orientation[] = new float[3];

    /**
     * Reassigned to the sensor event's own values array on each event, so the remapping writes
     * into that array.
     */
    private float auxOrientation[] = new float[3];
    private float velocity[] = new float[3];
    private Sensor sensorOrientation;
    private Context mContext;
    private List<PontoInteresse> mArPointsList = new ArrayList<>();

    /**
     * Reused by computeHeadings: Location.distanceBetween writes the distance to [0] and the
     * initial bearing to [1].
     */
    private float[] result = new float[2];
    /**
     * Keeps the azimuth step with the largest magnitude seen. Nothing else reads it.
     */
    private float bestV = 0;
    /**
     * Allows only one request at a time. It is set in requestPois and cleared at the end of the
     * success and failure callbacks.
     */
    private boolean mOngoingRequest = false;
    private PoisFromDB mPoisCallback = this;

    /**
     * Index of the point drawn nearest to the horizontal center, or -1 for none. onDraw sets it
     * and onTouchEvent reads it.
     */
    private int focusedIndex = -1;

    /**
     * Convert dp to px
     *
     * @param dps - (int)dps to convert
     * @return pixels - (int)pixels
     */
    public int convert_dp_to_px(int dps) {
        // Rounds to the nearest pixel. For example, 25 dp at density 1.5 is 37.5 + 0.5 = 38 px,
        // and 30 dp at density 2.0 is 60 px.
        float scale = getResources().getDisplayMetrics().density;
        int padding_in_px = (int) (dps * scale + 0.5f);
        return padding_in_px;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();

        Tracker t = ((AndroidApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Augmented reality");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Inflated without a parent so it can be returned as the root; the camera view and the
        // overlay are added to it as children.
        mArCanvas = (FrameLayout) inflater.inflate(R.layout.activity_realidade_aumentada_fragment, null);

        // A location may already be known, so request right away instead of waiting for the first
        // report.
        if (Stalker.getInstance().getCurrentLocation() != null) {
            requestPois();
        }

        // Empties both lists so points from an earlier visit are not drawn before a response
        // refills the model list.
        mArPointsList.clear();
        ModelsController.getPontosInteresseList().clear();

        // The camera view is added first, so any view added later, such as DrawOnTop, draws above
        // it.
        camScreen = new CameraView(mContext);
        mArCanvas.addView(camScreen);
        // Needed for onOptionsItemSelected to be called; onCreateOptionsMenu here adds no items
        // itself.
        setHasOptionsMenu(true);

        return mArCanvas;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Used by insertPois after a web response. The offline branch of requestPois creates its
        // own helper too.
        db = new DatabaseHelper(mContext);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                Fragment fragment;

                // The portrait_only resource picks between the phone and tablet search screens;
                // either one replaces this fragment in the main container.
                if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
                    fragment = SearchFragment.newInstance(false);
                } else {
                    fragment = SearchTabletFragment.newInstance(false);
                }
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.activity_main, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_realidade_aumentada_fragment));
        getActivity().getActionBar().setIcon(R.drawable.menu_ra_selection);
        // Runs on every resume. init sets textSize and maxChars before any overlay is built, and
        // the wake lock, location reports and sensor listener taken here are released in onStop
        // and onPause.
        init();
        preventScreenSleep();
        registerSensorManager();
        //ask stalker to report location and wait for response
        Stalker.getInstance().askStalkerToReportUpdates(mContext, this);
    }

    @Override
    public void onPause() {
        // Stops location reports and orientation events while paused, so neither requests nor
        // redraws come from this fragment.
        Stalker.getInstance().removeStalkerReportUpdates();
        super.onPause();
        sensorMgr.unregisterListener(this, sensorOrientation);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the lock only if it is held. Any exception from this or from stopping the
        // camera is printed and swallowed so onStop completes.
        try {
            if (wakeLock.isHeld())
                wakeLock.release();
            camScreen.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that updates the Pontos de Interesse shown from the models list,
     * keeping the 25 closest ones. It is run after each request ends
     */
    private void updateDataSource() {
        // Works on a copy, so the sort and trim below leave the shared model list's order and size
        // unchanged.
        mArPointsList.clear();
        for (PontoInteresse poiElem : ModelsController.getPontosInteresseList()) {
            mArPointsList.add(poiElem);
        }

        if (mArPointsList.size() > 0) {
            for (PontoInteresse bPoi : mArPointsList) {
                // Falls back to Stalker's default location when none is known. results[0] receives
                // the distance in meters.
                float[] results = new float[4];
                if (Stalker.getInstance().getCurrentLocation() != null) {
                    Location.distanceBetween(Stalker.getInstance().getCurrentLocation().getLatitude(),
                            Stalker.getInstance().getCurrentLocation().getLongitude(), Double.valueOf(bPoi.getLatitude()),
                            Double.valueOf(bPoi.getLongitude()), results);

                    // Stored as a String on the point; the comparator and the arrays parse it back
                    // with Double.valueOf.
                    bPoi.setDistance(String.valueOf(results[0]));

                } else {
                    Location.distanceBetween(Stalker.getInstance().getDefaultStalkerLocation().getLatitude(),
                            Stalker.getInstance().getDefaultStalkerLocation().getLongitude(), Double.valueOf(bPoi.getLatitude()),
                            Double.valueOf(bPoi.getLongitude()), results);

                    bPoi.setDistance(String.valueOf(results[0]));
                }
            }

            // Sorts in ascending distance, nearest first.
            Collections.sort(mArPointsList, new Comparator<Object>() {

                public int compare(Object o1, Object o2) {
                    PontoInteresse p1 = (PontoInteresse) o1;
                    PontoInteresse p2 = (PontoInteresse) o2;

                    return (Double.valueOf(p1.getDistance()) < Double.valueOf(p2.getDistance()) ? -1 : (Double.valueOf(p1.getDistance()) > Double
                            .valueOf(p2.getDistance()) ? 1 : 0));
                }

            });

            // Keeps only the 25 nearest. For example, with 40 points, indices 39 down to 25 are
            // removed and indices 0 to 24 remain.
            if (mArPointsList.size() >= 25) {
                for (int ind = mArPointsList.size() - 1; ind >= 25; ind--) {
                    mArPointsList.remove(ind);
                }
            }

            // After the sort the last entry is the farthest. The enclosing size check guarantees
            // this index is at least 0.
            int index = mArPointsList.size() - 1;

            double maxDistance = Double.valueOf(mArPointsList.get(index).getDistance());

            // Every kept point now satisfies distance <= MAX_RADIUS, so onDraw's radius filter
            // passes them all.
            MAX_RADIUS = maxDistance;

            // Fresh arrays on every refresh; DrawOnTop reads these fields directly on each frame.
            numPoints = mArPointsList.size();
            pointsHeadings = new float[this.numPoints];

            pointsColor = new int[this.numPoints];

            pointsTitle = new String[this.numPoints];
            pointsDistance = new double[this.numPoints];
            pointsXises = new double[this.numPoints];

            pointsImages = new ImageView[this.numPoints];
            pointsImagesSizes = new int[this.numPoints];

            if (Stalker.getInstance().getCurrentLocation() != null) {
                computeHeadings(Stalker.getInstance().getCurrentLocation().getLatitude(), Stalker.getInstance().getCurrentLocation().getLongitude());
            } else {
                computeHeadings(Stalker.getInstance().getDefaultStalkerLocation().getLatitude(), Stalker.getInstance().getDefaultStalkerLocation()
                        .getLongitude());
            }

            // Removes the previous overlay so only one DrawOnTop sits above the camera view.
            if (drawOnTop != null) {
                mArCanvas.removeView(drawOnTop);
                drawOnTop = null;
            }

            drawOnTop = new DrawOnTop(mContext);

            mArCanvas.addView(drawOnTop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } else if (drawOnTop != null) {
            // No points are left, so the overlay of the earlier ones goes too.
            mArCanvas.removeView(drawOnTop);
            drawOnTop = null;
        }
    }

    private void requestPois() {
        if (!mOngoingRequest) {
            mOngoingRequest = true;

            // Online path. The URL is built from the base URL and language resources, with
            // longitude and then latitude as path segments. The answer arrives in
            // sugestoesRequestSucceeded or sugestoesRequestFailed.
            if (HttpClient.isNetworkAvailable(mContext)) {
                if (Stalker.getInstance().getCurrentLocation() != null) {
                    new SugestaoRequester(mContext, this,
                            mContext.getResources().getString(R.string.urlVisit)
                                    + mContext.getResources().getString(R.string.language)
                                    + "/api-pesquisa/pois/0/0/0/" + Stalker.getInstance().getCurrentLocation().getLongitude() + "/"
                                    + Stalker.getInstance().getCurrentLocation().getLatitude() + "/10/0/0/dist").execute();
                } else {
                    new SugestaoRequester(mContext, this,
                            mContext.getResources().getString(R.string.urlVisit)
                                    + mContext.getResources().getString(R.string.language)
                                    + "/api-pesquisa/pois/0/0/0/" + Stalker.getInstance().getDefaultStalkerLocation().getLongitude() + "/"
                                    + Stalker.getInstance().getDefaultStalkerLocation().getLatitude() + "/10/0/0/dist")
                            .execute();
                }
            } else {
                // Offline path. It shows a cancelable progress dialog and reads stored points with
                // "0" and an empty string; poisFromDBRequestSucceeded dismisses the dialog.
                mProgress = ProgressDialog.show(mContext, mContext.getText(R.string.request), mContext.getText(R.string.request_sugestoes), true);
                mProgress.setCancelable(true);

                db = new DatabaseHelper(mContext);

                new getPoisFromDB(db, mPoisCallback, "0", "").execute();
            }
        }
    }

    /**
     * Initialization method
     */
    private void init() {
        // paint1 starts fully transparent and only the touch bands change it. paint's text
        // settings are reset in onDraw each frame, because the radar and focus frame change them.
        initValues();
        paint1 = new Paint();
        paint1.setColor(Color.WHITE);
        paint1.setAlpha(0);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextScaleX(2);
        paint.setTextSize(25);
        paint.setColor(Color.YELLOW);
    }

    /**
     * Method that initializes variables depending on screen orientation
     */
    private void initValues() {
        // Landscape gets larger text and more characters per title; portrait, and any other value,
        // gets the smaller settings.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                textSize = convert_dp_to_px(18);
                maxChars = 45;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                textSize = convert_dp_to_px(16);
                maxChars = 36;
                break;
        }
    }

    /**
     * Method that gets wake lock when in Activity to prevent OS from turning
     * off the screen
     */
    private void preventScreenSleep() {
        // A new FULL_WAKE_LOCK is taken on each resume to keep the screen on while the camera view
        // is shown; onStop releases it if held, and a resume without a stop releases the earlier
        // one here.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "DoNotDimScreen");
        wakeLock.acquire();
    }

    /**
     * Method that registers Orientation service for AR
     */
    private void registerSensorManager() {
        sensorMgr = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // The first orientation sensor found is used, at game rate so the overlay follows the
        // device smoothly.
        sensors = sensorMgr.getSensorList(Sensor.TYPE_ORIENTATION);

        if (sensors.size() > 0)
            sensorOrientation = sensors.get(0);
        sensorMgr.registerListener(this, sensorOrientation, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Method that returns color from argument (int)i
     *
     * @param i - (int)i index
     * @return color - (int)color from switch(i)
     */
    private int getColor(int i) {
        // Maps 1 to yellow, 2 to an amber, 3 to red, and 4 to 6 to the initial gray. Any other
        // value, including the 0 that pointsColor holds, goes to the default parsed color.
        int color = Color.GRAY;
        switch (i) {
            case 1:
                color = Color.YELLOW;
                break;
            case 2:
                color = Color.argb(255, 247, 197, 59);
                break;
            case 3:
                color = Color.RED;
                break;
            case 4:
            case 5:
            case 6:
                break;
            default:
                color = Color.parseColor("#CB0044");
                break;
        }
        return color;
    }

    /**
     * Method that calculates image sizes depending on distance of POI
     *
     * @param distance - (double) distance in meters
     * @return imageSize - (int)imageSize
     */
    private int computeImageSizes(double distance) {
        // acos of the distance ratio runs from pi/2 at distance 0 down to 0 at MAX_RADIUS, so
        // nearer points get bigger images. Distance 0 gives 1.5708*90 + 30, about 171; half the
        // radius gives 1.0472*90 + 30, about 124; the full radius gives 30. A ratio above 1, or
        // 0/0, makes acos NaN, which casts to 0 and yields MAX_IMAGE_SIZE.
        int value = (int) (((Math.acos(distance / MAX_RADIUS)) * 90.0) + MIN_IMAGE_SIZE);
        if (value <= 0) {
            value = MAX_IMAGE_SIZE;
        }
        return value;
    }

    /**
     * Method that gets screen metrics and compute headings for location data
     * array
     *
     * @param myLat - (double)myLat lat position
     * @param myLon - (double)myLon lon position
     */
    private void computeHeadings(double myLat, double myLon) {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int width = display.getWidth();
        int halfWidth = width >> 1;
        // Integer division. For example, 1080 / 45 = 24 px per degree.
        int wPixelPerDegree = width / DEFAULT_CAMERA_ANGLE;

        int i = 0;

        int size = mArPointsList.size();

        for (; i < size; i++) {
            PontoInteresse ppoint = mArPointsList.get(i);

            // The bearing in result[1] is in degrees from -180 to 180; negative values are shifted
            // into 0 to 360, so -30 becomes 330.
            Location.distanceBetween(myLat, myLon, Double.valueOf(ppoint.getLatitude()), Double.valueOf(ppoint.getLongitude()), result);

            if (result[1] < 0) {
                result[1] += 360;
            }

            pointsHeadings[i] = result[1];

            float midCalc = pointsHeadings[i];

            if (midCalc < -300) {
                midCalc += 360;
            }

            // The x position the point would have with the device facing north; only the overlap
            // filter below uses it, and onDraw recomputes x from the live azimuth. For example,
            // with halfWidth 540, 24 px per degree and heading 10, x is 540 - 240 = 300.
            pointsXises[i] = halfWidth - (midCalc % 360) * wPixelPerDegree;

            pointsTitle[i] = getStringCut(ppoint.getTs_poi_nome());
            pointsDistance[i] = Double.valueOf(ppoint.getDistance());

            pointsImages[i] = new ImageView(mContext);

            // The size depends on MAX_RADIUS, which updateDataSource set just before this call.
            pointsImagesSizes[i] = computeImageSizes(pointsDistance[i]);

            final String imgUrl = ppoint.getSs_imagem_pesquisa();

            // ImageRequester is configured through static setters before each DisplayImage call.
            // onDraw later casts the view's drawable to BitmapDrawable, so the view must hold a
            // bitmap drawable.
            ImageRequester.setContext(mContext);
            ImageRequester.setMaxWidth(0);
            ImageRequester.setMaxHeight(0);
            ImageRequester.setPlaceholder(R.drawable.no_photo_thumbnail);
            ImageRequester.DisplayImage(imgUrl, pointsImages[i]);
        }

        // After the loop, i equals the point count, so this sorts indices 0 to count-2 by
        // integer-truncated distance. The entries already arrive in ascending order from
        // updateDataSource's sort.
        quicksort(0, i - 2);

        // auxArray holds the left edges of accepted points; unused slots stay NaN, which no
        // distance test matches.
        double[] auxArray = new double[numPoints];

        for (int val = 0; val < auxArray.length; val++) {
            auxArray[val] = Double.NaN;
        }

        // Points are checked in index order, so nearer points are kept first. A point is dropped
        // (its image set to null, which onDraw skips) when its left edge lies within its own size
        // of any slot. For example, with size 100, an accepted edge of 200 and a new edge of 250
        // differ by 50, so the new point is dropped.
        for (int index = 0; index < pointsXises.length; index++) {
            boolean isInside = true;

            double origX = (pointsXises[index] - pointsImagesSizes[index] / 2);

            for (int xVal2 = 0; xVal2 < auxArray.length; xVal2++) {
                double valToAbs = origX - auxArray[xVal2];
                double resultado = Math.abs(valToAbs);
                if (resultado < pointsImagesSizes[index]) {
                    isInside = false;
                }
            }
            if (isInside) {
                auxArray[index] = origX;
            } else {
                pointsImages[index] = null;
            }
        }
    }

    /**
     * Method that reorder pontos de interesse array from argument (int)low and
     * (int)high index
     *
     * @param low  - (int)low index array
     * @param high - (int)max index array
     */
    private void quicksort(int low, int high) {
        // A Hoare-style partition around the middle element's distance truncated to int. It swaps
        // through exchange so the related arrays stay aligned.
        int i = low, j = high, pivot = (int) pointsDistance[(low + high) / 2];

        while (i <= j) {
            while ((int) pointsDistance[i] < pivot) {
                i++;
            }

            while ((int) pointsDistance[j] > pivot) {
                j--;
            }

            if (i <= j) {
                exchange(i, j);
                i++;
                j--;
            }
        }

        // Recurses only into partitions with more than one element; for a range of high = low - 1,
        // neither branch runs.
        if (low < j)
            quicksort(low, j);
        if (i < high)
            quicksort(i, high);
    }

    /**
     * Auxiliary method that swaps i index with j index in the per-point arrays
     * and in mArPointsList
     *
     * @param i - (int)i index
     * @param j - (int)j index
     */
    private void exchange(int i, int j) {
        // Everything kept per point moves together, so a slot's thumbnail, title, distance and
        // the point a tap opens stay the same place.
        double temp = pointsDistance[i];
        pointsDistance[i] = pointsDistance[j];
        pointsDistance[j] = temp;

        temp = pointsColor[i];
        pointsColor[i] = pointsColor[j];
        pointsColor[j] = (int) temp;

        float temp2 = pointsHeadings[i];
        pointsHeadings[i] = pointsHeadings[j];
        pointsHeadings[j] = temp2;

        String aux = pointsTitle[i];
        pointsTitle[i] = pointsTitle[j];
        pointsTitle[j] = aux;

        ImageView image = pointsImages[i];
        pointsImages[i] = pointsImages[j];
        pointsImages[j] = image;

        temp = pointsImagesSizes[i];
        pointsImagesSizes[i] = pointsImagesSizes[j];
        pointsImagesSizes[j] = (int) temp;

        temp = pointsXises[i];
        pointsXises[i] = pointsXises[j];
        pointsXises[j] = temp;

        Collections.swap(mArPointsList, i, j);
    }

    /**
     * Method that cuts string in to maxChars characters and appends "..."
     *
     * @param in - (String) in
     * @return in - (String) in
     */
    private String getStringCut(String in) {
        // Keeps the first maxChars characters and adds "...". With maxChars 36, a 50-character
        // name becomes 39 characters.
        if (in.length() > maxChars) {

            char[] buffer = new char[maxChars];
            in.getChars(0, maxChars, buffer, 0);

            in = new String(buffer) + "...";

        }
        return in;

    }

    /**
     * Auxiliary method that subtract arrays
     *
     * @param auxA - (float[])auxA array
     * @param auxB - (float[])auxB array
     * @return result - (float[])result array
     */
    private float[] subtract(float[] auxA, float[] auxB) {
        // Returns a new array and leaves both inputs unchanged.
        float result[] = {auxA[0] - auxB[0], auxA[1] - auxB[1], auxA[2] - auxB[2]};
        return result;
    }

    /**
     * Auxiliary method that scale arrays
     *
     * @param auxO   - (float[])auxO array
     * @param factor - (float)factor
     * @return result - (float[])result array
     */
    private float[] scale(float[] auxO, float factor) {
        // Scales in place and returns the same array it was given.
        auxO[0] *= factor;
        auxO[1] *= factor;
        auxO[2] *= factor;
        return auxO;
    }

    /**
     * Auxiliary method that add two arrays
     *
     * @param auxA - (float[])auxA array
     * @param auxB - (float[])auxB array
     * @return result - (float[])result array
     */
    private float[] add(float[] auxA, float[] auxB) {
        // Java's % keeps the sign, so a negative sum stays negative, for example -370 % 360 = -10.
        // The azimuth can therefore become negative, which onDraw accounts for.
        float result[] = {(auxA[0] + auxB[0]) % 360, (auxA[1] + auxB[1]) % 360, (auxA[2] + auxB[2]) % 360};
        return result;
    }

    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // In portrait, index 2 becomes -((pitch + 90) % 360), so pitch -90 gives 0 and pitch
            // -80 gives -10. In landscape, the azimuth is rotated by 90 and index 2 comes from
            // roll - 90, with its sign flipped when pitch exceeds 160. Square and undefined leave
            // the values as read.
            auxOrientation = sensorEvent.values;
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    auxOrientation[0] = auxOrientation[0];
                    auxOrientation[2] = ((auxOrientation[1] + 90) % 360) * -1;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    auxOrientation[0] = (auxOrientation[0] + 90) % 360;
                    auxOrientation[2] = (auxOrientation[2] - 90) * (auxOrientation[1] > 160 ? -1 : 1);
                    break;
                case Configuration.ORIENTATION_SQUARE:
                    break;
                case Configuration.ORIENTATION_UNDEFINED:
                    break;
            }

            // The first reading is copied straight in, because smoothing toward it from all zeros
            // would sweep the overlay across the screen.
            if ((orientation[0] == 0 && orientation[1] == 0 && orientation[2] == 0)) {
                orientation[0] = auxOrientation[0];
                orientation[1] = auxOrientation[1];
                orientation[2] = auxOrientation[2];
                if (drawOnTop != null) {
                    drawOnTop.invalidate();
                }
            } else {
                // Moves the stored azimuth across the 0/360 seam so the step stays small. For
                // example, stored 5 and read 355: stored becomes 365, the step is (355 - 365) *
                // 0.2 = -2, and the result is 363 % 360 = 3. Stored 355 and read 5: stored becomes
                // -5, the step is 2, and the result is -3.
                if (auxOrientation[0] > 320 && orientation[0] < 40) {
                    orientation[0] += 360;
                } else if (orientation[0] > 320 && auxOrientation[0] < 40) {
                    orientation[0] -= 360;
                }
                // Exponential smoothing: each event moves the stored orientation 20% of the way
                // toward the new reading.
                velocity = subtract(auxOrientation, orientation);

                velocity = scale(velocity, 0.2f);
                orientation = add(orientation, velocity);

                if (Math.abs(velocity[0]) > Math.abs(bestV)) {
                    bestV = velocity[0];
                }
                if (drawOnTop != null) {
                    drawOnTop.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void locationReceivedFromStalker(Location location) {
        requestPois();
    }

    @Override
    public void sugestoesRequestSucceeded(String result) {
        try {
            // If parsing fails, a dialog is shown and the list stays empty. The store, refresh and
            // flag reset below still run, and updateDataSource removes the old overlay when the
            // list is empty.
            ModelsController.getPontosInteresseList().clear();
            PontoInteresseParser pp = new PontoInteresseParser(result);
            ModelsController.getPontosInteresseList().addAll(pp.getItems());
        } catch (JSONException e) {
            e.printStackTrace();
            Alerts.showDialog(mContext, R.string.genericError);
        }

        // Saves the received points under "0" so the offline path can load them later.
        new insertPois(db, ModelsController.getPontosInteresseList(), "0", mInsertPoisCallback).execute();

        updateDataSource();

        mOngoingRequest = false;
    }

    @Override
    public void sugestoesRequestFailed(int requestStatusCode) {
        // Maps known HTTP statuses to specific messages, then refreshes from whatever the model
        // list still holds and clears the guard.
        switch (requestStatusCode) {
            case 400:
                Alerts.showDialog(mContext, R.string.server_error_400);
                break;

            case 403:
                Alerts.showDialog(mContext, R.string.server_error_403);
                break;

            case 404:
                Alerts.showDialog(mContext, R.string.server_error_404);
                break;

            case 500:
                Alerts.showDialog(mContext, R.string.server_error_500);
                break;

            default:
                Alerts.showDialog(mContext, R.string.genericError);
                break;
        }
        updateDataSource();
        mOngoingRequest = false;
    }

    @Override
    public void poisFromDBRequestSucceeded() {
        ArrayList<String> aux;
        aux = new ArrayList<String>();
        aux.add("0");
        ModelsController.getPontosInteresseList().clear();
        // Loads the stored points under "0" into the shared model list, replacing its contents.
        ModelsController.getPontosInteresseList().addAll(db.getPontoInteresse(aux.get(0), "", 0));

        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }

        // mOngoingRequest is still true at this point, so this call returns without requesting;
        // the flag is cleared only after the refresh.
        requestPois();
        updateDataSource();
        mOngoingRequest = false;
    }

    @Override
    public void poisFromDBRequestFailed() {
    }

    @Override
    public void nullLocationReceivedFromStalker() {
        // requestPois then builds its URL from Stalker's default location, because no current
        // location is known.
        Toast.makeText(mContext, mContext.getResources().getString(R.string.nullLocation), Toast.LENGTH_LONG).show();
        requestPois();
    }

    @Override
    public void poiToDBRequestSucceeded(String result) {
    }

    @Override
    public void poiToDBRequestFailed(int requestStatusCode) {
    }

    private class DrawOnTop extends View {
        /**
         * The radar is 30 dp in radius, with its center 10 dp in from the right edge and 65 dp
         * down from the top. The half-sweep is 45 / 2 = 22 in integer math, so at density 2 the
         * field-of-view line ends are sin 22 * 60 = 22 and cos 22 * 60 = 55 px from the center.
         */
        final int radarRadius = convert_dp_to_px(30);
        final int centerRadarX = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                - radarRadius - convert_dp_to_px(10);
        final int centerRadarY = convert_dp_to_px(65);
        final int sweepAngle = DEFAULT_CAMERA_ANGLE;
        final int halfSweepAngle = sweepAngle / 2;
        final int radarY = (int) (Math.cos(Math.toRadians(halfSweepAngle)) * radarRadius);
        final int radarX = (int) (Math.sin(Math.toRadians(halfSweepAngle)) * radarRadius);

        final int defaultOpacity = 160;
        /**
         * Center of the focused thumbnail from the last frame, plus the last scaled bitmap. When a
         * point is focused, aux is the 180 px copy, so its width sets the tap square in
         * onTouchEvent.
         */
        int xis;
        int ypslon;
        Bitmap aux = null;

        int boxTopOffset = 60;
        int boxBottomOffset = 10;

        int width;
        int halfWidth;
        int height;
        int halfHeight;
        int hPixelPerDegree;
        int wPixelPerDegree;
        int VERTICAL_ANGLE;
        int boxLeft;
        int boxRight;
        int boxTop;
        int boxBottom;
        RectF rectBox;
        int fontX;
        int fontY;
        Paint infoBoxPaint;
        int fontHeight;

        public DrawOnTop(Context context) {
            super(context);
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            width = display.getWidth();
            halfWidth = width >> 1;
            height = display.getHeight();
            halfHeight = height >> 1;
            // Integer math. For example, on a 1080x1920 screen: 24 px per degree across,
            // VERTICAL_ANGLE = 45*1920/1080 = 80, and 1920/80 = 24 px per degree down.
            wPixelPerDegree = width / DEFAULT_CAMERA_ANGLE;
            VERTICAL_ANGLE = DEFAULT_CAMERA_ANGLE * height / width;
            hPixelPerDegree = height / VERTICAL_ANGLE;

            boxLeft = 10;
            boxRight = width - 10;

            // The info box spans from 60 to 10 px above the display bottom; onDraw rebuilds it
            // once the view's real height is known.
            boxTop = display.getHeight() - 60;
            boxBottom = display.getHeight() - 10;

            rectBox = new RectF(boxLeft, boxTop, boxRight, boxBottom);

            fontX = width / 12;
            // fontHeight is still 0 here because it is set below; onDraw recomputes fontY when the
            // height changes.
            fontY = boxTop + (boxTopOffset - boxBottomOffset) + fontHeight - 10;

            infoBoxPaint = new Paint();
            infoBoxPaint.setAntiAlias(true);
            infoBoxPaint.setTextSize(textSize);
            // The font metrics' top is negative. So fontY + fontHeight sits higher (the title),
            // and fontY - fontHeight sits lower (the distance).
            fontHeight = (int) infoBoxPaint.getFontMetrics().top;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            int ydiff = 60;
            boolean consumed = false;

            // Three bands at the left edge, x 15 to 200 and y starting at 15, 100 and 185, each 60
            // px tall, change only paint1's color or alpha.
            if ((x >= 15 && x <= 200) && (y >= 15 && y <= 15 + ydiff)) {
                paint1.setColor(Color.WHITE);
            }

            if ((x >= 15 && x <= 200) && (y >= 100 && y <= 100 + ydiff)) {
                paint1.setAlpha(0);
            }
            if ((x >= 15 && x <= 200) && (y >= 185 && y <= 185 + ydiff)) {
                paint1.setAlpha(0);
            }

            // Opens the detail screen when a point is focused and the tap hits either the info box
            // strip or the square of the focused bitmap centered on (xis, ypslon). focusedIndex is
            // set only in onDraw after aux is assigned, so aux is set whenever this test reads it.
            if ((focusedIndex != -1)
                    && (((x >= boxLeft && x <= width - 20) && (y >= height - 80 && y <= height - 20)) || (x > xis - aux.getWidth() / 2
                    && x < xis + aux.getWidth() / 2 && y > ypslon - aux.getWidth() / 2 && y < ypslon + aux.getWidth() / 2))) {

                PontoInteresse elem = mArPointsList.get(focusedIndex);
                // Finds the point's position in the shared model list by indexOf, and every extra
                // is read from that entry.
                int index = ModelsController.getPontosInteresseList().indexOf(elem);

                Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
                intent.putExtra("position", index);
                intent.putExtra("id", ModelsController.getPontosInteresseList().get(index).getEntity_id());
                intent.putExtra("distance", ModelsController.getPontosInteresseList().get(index).getDistance());
                intent.putExtra("name", ModelsController.getPontosInteresseList().get(index).getTs_poi_nome());
                intent.putExtra("description", ModelsController.getPontosInteresseList().get(index).getTs_poi_descritivo());
                intent.putExtra("bundle", ModelsController.getPontosInteresseList().get(index).getBundle());
                intent.putExtra("bundle_name", ModelsController.getPontosInteresseList().get(index).getBundle_name());
                intent.putExtra("latitude", ModelsController.getPontosInteresseList().get(index).getLatitude());
                intent.putExtra("longitude", ModelsController.getPontosInteresseList().get(index).getLongitude());
                intent.putExtra("image_url", ModelsController.getPontosInteresseList().get(index).getSs_imagem_destaque());
                intent.putExtra("telefone", ModelsController.getPontosInteresseList().get(index).getTs_poi_telefone());
                intent.putExtra("website", ModelsController.getPontosInteresseList().get(index).getTs_poi_website());
                intent.putExtra("email", ModelsController.getPontosInteresseList().get(index).getTs_poi_email());
                intent.putExtra("morada", ModelsController.getPontosInteresseList().get(index).getTs_poi_morada());
                intent.putStringArrayListExtra("ttid", ModelsController.getPontosInteresseList().get(index).getTid());

                startActivity(intent);
                consumed = true;
                return consumed;
            }
            consumed = super.onTouchEvent(event);
            return consumed;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float xxAux = 0;
            float yyAux = 0;

            // The display height includes bars that the view does not get. When the view height
            // differs, the box is rebuilt and its top is raised by fontHeight - 30 (fontHeight is
            // negative) to fit the two text lines.
            if (height != getHeight()) {
                height = getHeight();
                boxLeft = 10;
                boxRight = width - 10;

                boxTop = height - 70;
                boxBottom = height - 10;

                rectBox = new RectF(boxLeft, boxTop + fontHeight - 30, boxRight, boxBottom);

                fontY = boxTop + (boxTopOffset - boxBottomOffset) + fontHeight - 10;
            }

            // Starts at the full width, so any point within half the width of the center can
            // become focused.
            int closestToCenter = width;

            paint.setTextScaleX(2);
            paint.setTextSize(25);

            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // "N" is drawn twice, once filled and stroked in dark gray and then filled in white,
            // which gives it an outline. Below 60 degrees azimuth it sits at halfWidth - azimuth *
            // px per degree; otherwise it uses azimuth - 360. With 540 and 24: azimuth 10 gives
            // 300, and azimuth 350 gives 780.
            float northOrientation = orientation[0] - 360;
            canvas.drawText("N", halfWidth - ((northOrientation) < -300 ? orientation[0] : northOrientation) * wPixelPerDegree, 20, paint);

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawText("N", halfWidth - ((northOrientation) < -300 ? orientation[0] : northOrientation) * wPixelPerDegree, 20, paint);

            // Points are drawn only when a real current location exists, even though the headings
            // may have come from the default location.
            if (Stalker.getInstance().getCurrentLocation() != null) {
                focusedIndex = -1;

                for (int i = 0; i < numPoints; i++) {
                    // Skips points beyond the radius and points whose image the overlap filter set
                    // to null.
                    if ((pointsDistance[i] > MAX_RADIUS) || pointsImages[i] == null) {
                        continue;
                    }

                    // The heading offset from the view direction. For example, azimuth 90 and
                    // heading 100 give -10, so x = 540 + 240 = 780, right of center. Azimuth 5 and
                    // heading 350 give -345, which wraps to 15, so x = 540 - 360 = 180.
                    float midCalc = orientation[0] - pointsHeadings[i];
                    if (midCalc < -300) {
                        midCalc += 360;
                    }

                    float xx = halfWidth - (midCalc % 360) * wPixelPerDegree;
                    // Every point shares the same y, which depends only on the smoothed tilt.
                    float yy = halfHeight + orientation[2] * hPixelPerDegree;

                    // A new scaled bitmap is made for every point on every frame, from whatever
                    // the ImageView holds, which may be the placeholder.
                    aux = Bitmap
                            .createScaledBitmap(((BitmapDrawable) pointsImages[i].getDrawable()).getBitmap(),
                                    pointsImagesSizes[i], pointsImagesSizes[i], true);

                    float halfValue = aux.getWidth() / 2;

                    canvas.drawBitmap(aux, xx - halfValue, yy - halfValue, null);

                    // The point nearest the horizontal center that is still on screen (offset
                    // below halfWidth) becomes focused, and its position is saved for the tap
                    // test.
                    if (Math.abs(xx - halfWidth) < closestToCenter) {
                        if (Math.abs(xx - halfWidth) < halfWidth) {
                            closestToCenter = (int) Math.abs(xx - halfWidth);
                            focusedIndex = i;
                            xxAux = xx;
                            xis = (int) xx;

                            yyAux = yy;
                            ypslon = (int) yy;
                        }
                    }
                }

                if (focusedIndex != -1) {
                    infoBoxPaint.setColor(getColor(pointsColor[focusedIndex]));
                    infoBoxPaint.setAlpha(210);

                    // A 4 px wide connector from just below the point down to the info box, in the
                    // color getColor gives for this point.
                    canvas.drawRect(xxAux - 2.0f, yyAux + 10, xxAux + 2.0f, rectBox.top, infoBoxPaint);

                    // An enlarged 180 px copy is drawn centered on the focused point, with a 7 px
                    // frame around it.
                    aux = Bitmap
                            .createScaledBitmap(((BitmapDrawable) pointsImages[focusedIndex].getDrawable()).getBitmap(), 180, 180, false);

                    canvas.drawBitmap(aux, xxAux - 90, yyAux - 90, null);

                    paint.setStyle(Paint.Style.STROKE);

                    paint.setColor(Color.parseColor("#CB0044"));
                    paint.setStrokeWidth(7);

                    canvas.drawRect(xxAux - (aux.getWidth() / 2), yyAux - (aux.getWidth() / 2), xxAux + (aux.getWidth() / 2), yyAux
                            + (aux.getWidth() / 2), paint);

                    paint.setColor(Color.parseColor("#CB0044"));

                    infoBoxPaint.setColor(Color.GRAY);
                    infoBoxPaint.setAlpha(210);
                    infoBoxPaint.setAntiAlias(true);
                    // draw box
                    canvas.drawRect(rectBox, infoBoxPaint);

                    // draw title
                    infoBoxPaint.setColor(Color.WHITE);

                    // The title goes on the upper line and the distance, formatted by MathHelper,
                    // on the lower line.
                    canvas.drawText(pointsTitle[focusedIndex], fontX, fontY + fontHeight, infoBoxPaint);

                    // draw distance
                    infoBoxPaint.setColor(Color.WHITE);
                    canvas.drawText(MathHelper.Compass.getBestStringForDistance(pointsDistance[focusedIndex], false), fontX, fontY - fontHeight,
                            infoBoxPaint);
                }
            }

            // The radar is drawn last so it stays above the thumbnails.
            drawRadar(canvas);

            super.onDraw(canvas);
        }

        /**
         * Method that prepare all elements and print radar to the screen at
         * top-right
         *
         * @param canvas - (Canvas)canvas
         */
        private void drawRadar(Canvas canvas) {
            // A translucent disc plus a wedge from 248 degrees spanning 45, centered on straight
            // up, which stands for the facing direction.
            paint.setColor(Color.GRAY);
            paint.setAlpha(defaultOpacity);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            canvas.drawCircle(centerRadarX, centerRadarY, radarRadius, paint);

            RectF rect = new RectF(centerRadarX - radarRadius, centerRadarY - radarRadius, centerRadarX + radarRadius, centerRadarY + radarRadius);

            canvas.drawArc(rect, 270 - halfSweepAngle, sweepAngle, true, paint);

            // The red dot sits just outside the rim at angle -azimuth - 90. With radius 60:
            // radPart is 20, hip is 63 and the dot is at 66 px. Azimuth 0 puts the dot straight
            // up, and azimuth 90 puts it on the left, marking north.
            int radPart = radarRadius / 3;

            int hip = radPart * 3 + 3;

            int x2 = (int) (Math.cos(Math.toRadians(-orientation[0] - 90)) * (hip + 3)) + centerRadarX;
            int y2 = (int) (Math.sin(Math.toRadians(-orientation[0] - 90)) * (hip + 3)) + centerRadarY;

            paint.setColor(Color.RED);
            canvas.drawCircle(x2, y2, 3, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);

            canvas.drawCircle(centerRadarX, centerRadarY, radPart * 3, paint);
            canvas.drawCircle(centerRadarX, centerRadarY, radPart * 2, paint);
            canvas.drawCircle(centerRadarX, centerRadarY, radPart, paint);

            canvas.drawLine(centerRadarX, centerRadarY, centerRadarX - radarX, centerRadarY - radarY, paint);
            canvas.drawLine(centerRadarX, centerRadarY, centerRadarX + radarX, centerRadarY - radarY, paint);

            drawRadarPoints(canvas);
        }

        /**
         * Method that prepare and print radar points directly from paint
         *
         * @param canvas - (Canvas)canvas
         */
        private void drawRadarPoints(Canvas canvas) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);

            int size = 0;

            // pointsTitle is null until the first updateDataSource, so the exception leaves size
            // at 0 and no points are drawn.
            try {
                size = pointsTitle.length;
            } catch (Exception e) {

            }

            for (int i = 0; i < size; i++) {
                if (!(pointsDistance[i] > MAX_RADIUS)) {
                    // The distance is scaled to the radar radius, and the angle heading - azimuth
                    // - 90 puts points straight ahead at the top. For example, with radius 60,
                    // MAX_RADIUS 2000, distance 1000 and heading equal to azimuth, the dot lands
                    // 30 px above the center.
                    int hip = (int) ((pointsDistance[i] * radarRadius) / MAX_RADIUS);
                    int x = (int) (Math.cos(Math.toRadians(pointsHeadings[i] - orientation[0] - 90)) * hip) + centerRadarX;
                    int y = (int) (Math.sin(Math.toRadians(pointsHeadings[i] - orientation[0] - 90)) * hip) + centerRadarY;

                    canvas.drawPoint(x, y, paint);
                }
            }
        }
    }
}

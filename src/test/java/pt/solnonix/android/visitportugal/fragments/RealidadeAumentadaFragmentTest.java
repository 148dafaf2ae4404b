package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;

@RunWith(RobolectricTestRunner.class)
public class RealidadeAumentadaFragmentTest {

	/**
	 * A spot in Porto where the market and the tower are the same whole number of metres away (428.6 m), the
	 * market at heading 53.2 and the tower at 247.3.
	 */
	private static final double LATITUDE = 41.14709;
	private static final double LONGITUDE = -8.60989;
	private static final float MARKET = 53.23f;
	private static final float TOWER = 247.29f;

	private static final List<String> MARKET_AHEAD = Arrays.asList("Mercado do Bolhão", "[Mercado do Bolhão]", "Mercado do Bolhão", "429 m");
	private static final List<String> TOWER_AHEAD = Arrays.asList("Torre dos Clérigos", "[Torre dos Clérigos]", "Torre dos Clérigos", "429 m");

	private MainActivity main;

	@Before
	public void deviceWithCameraAndCompass() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	@Test
	public void showsThePlaceAheadAndOpensIt() {
		RealidadeAumentadaFragment ar = open();

		// the camera view opened the camera when its surface came, and sized the preview to the screen
		Camera.Size preview = Camera.open().getParameters().getPreviewSize();
		assertEquals("320x240", preview.width + "x" + preview.height);

		turn(MARKET, -90, 0);
		assertEquals(MARKET_AHEAD, seen(ar));
		assertEquals("Mercado do Bolhão", tapAhead(ar));

		turn(TOWER, -90, 0);
		assertEquals(TOWER_AHEAD, seen(ar));
		assertEquals("Torre dos Clérigos", tapAhead(ar));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletHeldSideways() {
		RealidadeAumentadaFragment ar = open();

		// held in landscape, the compass reads a quarter turn less and the tilt comes from the roll
		turn(TOWER - 90, 0, 90);
		assertEquals(TOWER_AHEAD, seen(ar));
	}

	@Test
	public void offlineShowsThePlacesSeenOnline() {
		open();
		AppDriver.setNetwork(false);

		RealidadeAumentadaFragment ar = open();
		turn(MARKET, -90, 0);
		assertEquals(MARKET_AHEAD, seen(ar));
	}

	@Test
	public void placeAlmostDueNorthIsShown() {
		// 400 m short of the market, which lies at heading 15
		RealidadeAumentadaFragment ar = open(41.14593, -8.60704);
		turn(15, -90, 0);
		assertTrue(seen(ar).contains("[Mercado do Bolhão]"));
	}

	@Test
	public void afterAResumeANewFixAsksForThePlacesThere() {
		open();
		AppDriver.resume(main);
		AppDriver.requests();
		AppDriver.giveFix(38.70, -9.20);
		assertTrue(AppDriver.requests().toString().contains("/-9.2/38.7/10/0/0/dist"));
	}

	@Test
	public void placesNoLongerNearAreNeitherShownNorOpened() {
		RealidadeAumentadaFragment ar = open();
		turn(MARKET, -90, 0);
		AppDriver.resume(main);
		// out at sea, with no place within reach
		AppDriver.giveFix(40.0, -12.0);
		assertEquals(Collections.emptyList(), seen(ar));

		ViewGroup screen = (ViewGroup) ar.getView();
		long now = SystemClock.uptimeMillis();
		screen.getChildAt(screen.getChildCount() - 1).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.getWidth() / 2, screen.getHeight() / 2, 0));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void resumingAgainReleasesTheEarlierWakeLock() {
		open();
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		AppDriver.resume(main);
		assertFalse(first.isHeld());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private RealidadeAumentadaFragment open() {
		return open(LATITUDE, LONGITUDE);
	}

	/** Starts the app, opens augmented reality from the menu and gives the device its surface and a fix here. */
	private RealidadeAumentadaFragment open(double latitude, double longitude) {
		main = AppDriver.start();
		AppDriver.openMenu(main, R.string.augmentedReality);
		RealidadeAumentadaFragment ar = (RealidadeAumentadaFragment) main.getFragmentManager().findFragmentById(R.id.activity_main);

		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) ((ViewGroup) ar.getView()).getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		surface.emitSurfaceChanged(0, ar.getView().getWidth(), ar.getView().getHeight());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppDriver.settle();
		return ar;
	}

	/** Holds the device still at these orientation readings long enough for the screen to follow. */
	private void turn(float azimuth, float pitch, float roll) {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 60; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {azimuth, pitch, roll}).build());
		}
	}

	/**
	 * What the overlay shows on screen: the places whose thumbnails lie on it (by the image file each was
	 * loaded from), the framed one in brackets, then the lines of the info box.
	 */
	private static List<String> seen(RealidadeAumentadaFragment ar) {
		ViewGroup screen = (ViewGroup) ar.getView();
		View overlay = screen.getChildAt(screen.getChildCount() - 1);
		Canvas canvas = new Canvas();
		overlay.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);

		List<String> seen = new ArrayList<>();
		Matcher image = Pattern.compile("LazyList/(-?\\d+) scaled to (\\d+) x \\d+( with filter true)? at \\((-?\\d+),").matcher(drawn.getDescription());
		while (image.find()) {
			int left = Integer.parseInt(image.group(4));
			if (left + Integer.parseInt(image.group(2)) > 0 && left < overlay.getWidth()) {
				for (PontoInteresse place : ModelsController.getPontosInteresseList()) {
					if (image.group(1).equals(String.valueOf(place.getSs_imagem_pesquisa().hashCode()))) {
						seen.add(image.group(3) == null ? "[" + place.getTs_poi_nome() + "]" : place.getTs_poi_nome());
					}
				}
			}
		}
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
			if (text.x >= 0 && text.x < overlay.getWidth()) {
				seen.add(text.text);
			}
		}
		return seen;
	}

	/** Taps the framed place in the middle of the screen and returns the name that its detail screen shows. */
	private String tapAhead(RealidadeAumentadaFragment ar) {
		ViewGroup screen = (ViewGroup) ar.getView();
		long now = SystemClock.uptimeMillis();
		screen.getChildAt(screen.getChildCount() - 1).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.getWidth() / 2, screen.getHeight() / 2, 0));
		PertoMimDetailActivity detail = AppDriver.startNext(main, PertoMimDetailActivity.class);
		return ((TextView) detail.findViewById(R.id.detail_title)).getText().toString();
	}
}

package pt.solnonix.android.visitportugal.requesters;

import android.content.Context;

import pt.solnonix.android.visitportugal.interfaces.poiDetailReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiDetailUpdateReceiver;

/**
 * Reads the feed of an updated bundle exactly as PoiDetailBundleRequester does, and reports to a
 * poiDetailUpdateReceiver instead.
 */
public class PoiDetailUpdateBundleRequester extends PoiDetailBundleRequester {

	public PoiDetailUpdateBundleRequester(Context context, final poiDetailUpdateReceiver callback, String file_name) {
		super(context, new poiDetailReceiver() {
			@Override
			public void poiDetailRequestSucceeded(String output) {
				callback.poiDetailUpdateRequestSucceeded(output);
			}

			@Override
			public void poiDetailRequestFailed(int statusCode) {
				callback.poiDetailUpdateRequestFailed(statusCode);
			}
		}, file_name);
	}
}

package com.valdanor.groupon.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.exception.GrouponLocationException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * Listens on the network and optionally the gps provider and keeps the best fix so far. Each new
 * best fix is passed to the observers as a {@link Location}.
 */
public class BestLocationListener extends Observable implements LocationListener {

	private Location mLastLocation;

	public synchronized void onLocationChanged(Location location) {
		if (isBetterLocation(location, mLastLocation)) {
			mLastLocation = location;
			setChanged();
			notifyObservers(location);
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public synchronized Location getLastKnownLocation() {
		return mLastLocation;
	}

	public synchronized void clearLastKnownLocation() {
		mLastLocation = null;
	}

	/**
	 * Requests updates from the network provider and, if gps is true, the gps provider, for those
	 * of them that exist on the device.
	 */
	public void register(LocationManager locationManager, boolean gps) {
		List<String> providers = locationManager.getAllProviders();
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this,
					Looper.getMainLooper());
		}
		if (gps && providers.contains(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this,
					Looper.getMainLooper());
		}
	}

	public void unregister(LocationManager locationManager) {
		locationManager.removeUpdates(this);
	}

	/**
	 * The city name of the device's last known location, e.g. "北京市".
	 * 
	 * @throws GrouponException
	 *             when there is no last known location or no address for it
	 */
	public String getLocCity(Context context) throws GrouponException {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (isBetterLocation(location, best)) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			throw new GrouponLocationException();
		}
		if (best == null) {
			throw new GrouponLocationException();
		}
		List<Address> addresses;
		try {
			addresses = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(),
					best.getLongitude(), 1);
		} catch (IOException e) {
			throw new GrouponException(e.toString());
		}
		if (addresses == null || addresses.isEmpty()) {
			throw new GrouponException("No address for the current location.");
		}
		return addresses.get(0).getLocality();
	}

	// A fix is better when there is none yet, or when it is newer or more accurate.
	private static boolean isBetterLocation(Location location, Location current) {
		if (location == null) {
			return false;
		}
		if (current == null) {
			return true;
		}
		if (location.getTime() > current.getTime()) {
			return true;
		}
		return location.hasAccuracy()
				&& (!current.hasAccuracy() || location.getAccuracy() < current.getAccuracy());
	}
}

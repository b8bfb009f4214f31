package android.mur.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The device's position from GPS, else the network. Lat and Longi stay 0 until a fix is known,
 * which the screens read as "GPS off".
 */
public class GpsLocation implements LocationListener {
	/**
	 * 0 means no fix, so a real fix at exactly 0, 0 also reads as GPS off.
	 */
	public double Lat = 0;
	public double Longi = 0;
	private LocationManager mLocationManager;

	public GpsLocation(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Registers for updates, which refresh Lat and Longi. */
	public void getlocation() {
		// The network is used only when GPS is off at the time of this call, and the choice is
		// never revisited.
		String provider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		// A minimum time and distance of 0 take every update the provider sends.
		mLocationManager.requestLocationUpdates(provider, 0, 0, this);
	}

	/** Reads the last known fix, if there is one. */
	public void getPresentLocation() {
		// The last GPS fix wins even when the network's is newer.
		Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
			onLocationChanged(location);
	}

	@Override
	public void onLocationChanged(Location location) {
		Lat = location.getLatitude();
		Longi = location.getLongitude();
	}
}

package gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

/** Turns coordinates into an address line with the device Geocoder. */
public class GpsAddressResolver {
    private final Context context;

    public GpsAddressResolver(Context context) {
        this.context = context;
    }

    /**
     * Returns the address lines joined by "~,", the first being the full address; an empty string
     * when nothing is found.
     */
    public String resolve(String language, double latitude, double longitude) {
        StringBuilder result = new StringBuilder();
        try {
            List<Address> addresses = new Geocoder(context, new Locale(language)).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    result.append(address.getAddressLine(i)).append("~,");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}

/*
 * Serializable holder for a place's name, address and map position, whose toString writes all four
 * values separated by commas.
 */
package app.image;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class MapPlace implements Serializable {

    private String name;
    private String address;


    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Being transient, latLng is left out of Java serialization, so only name and address survive
     * a round trip.
     */
    private transient LatLng latLng;

    @Override
    public String toString() {
        // Coordinates are written as null whenever latLng is null, including after deserialization.
        LatLng position = getLatLng();
        if (position == null) {
            return getName() + "," + getAddress() + ",null,null";
        }
        // Example: name A, address B and position 1.5, 2.0 give A,B,1.5,2.0; commas inside the
        // name or address are written as they are.
        return getName() + "," + getAddress() + "," + position.latitude + "," + position.longitude;
    }
}

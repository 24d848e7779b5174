// Stand-in for the phone's geocoding service (a Play services provider on a phone), installed as a
// Robolectric shadow of android.location.Geocoder by the start and the tests: the places it knows,
// looked up by a part of their address. Robolectric's own ShadowGeocoder answers only the listener
// form of the look-up, not the one the app calls (getFromLocationName(name, max)).
package bank;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PhoneGeocoder {
    static final List<Address> places = List.of(
            place("Bv. Oroño 1100", "Rosario, Santa Fe", -32.9520, -60.6505),
            place("Av. de Mayo 500", "Ciudad Autónoma de Buenos Aires", -34.6086, -58.3738),
            place("Av. Colón 800", "Córdoba, Córdoba", -31.4110, -64.1940));

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            String lines = place.getAddressLine(0) + " " + place.getAddressLine(1);
            if (found.size() < maxResults && lines.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        return found;
    }

    static Address place(String line0, String line1, double latitude, double longitude) {
        Address address = new Address(new Locale("es", "AR"));
        address.setAddressLine(0, line0);
        address.setAddressLine(1, line1);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}

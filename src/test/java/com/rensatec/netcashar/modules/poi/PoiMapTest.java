/*
 * Tests the branch locator opened from the public menu, with the es-rAR locale, geocoding shadowed
 * by PhoneGeocoder, and the device placed at a fixed Buenos Aires position before each test.
 * openMap reaches the map screen, map digs the GoogleMap out of the PoiMapFragment's child
 * SupportMapFragment, and markers reads its marker titles for tests to compare with expected
 * branch lists. Tests cover the initial nearest-branch markers, address search with its suggestion
 * popup, the minimum search length, the sorted and filterable list mode, the parser's merge
 * ordering, and a branch's detail actions. Each test owns a BankServer that tearDown stops.
 */
package com.rensatec.netcashar.modules.poi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.poi.model.PoiListParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import bank.BankServer;
import bank.PhoneGeocoder;
import bank.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branch map from the public menu (the phone in Buenos Aires), against the stand-in places service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rAR", shadows = PhoneGeocoder.class)
public class PoiMapTest {
    private final BankServer server = new BankServer();

    @Before
    public void setUp() {
        // Set before each test so every map opens from the same location. Distances, the 'Mi
        // ubicación' marker and the directions link's start point all depend on it.
        Start.locateAt(-34.6037, -58.3816);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the branch map from the public menu. */
    static Activity openMap(BankServer server) throws Exception {
        // Starts at the login form, opens the menu by its label and taps the locator button; the
        // returned activity is the map screen.
        Activity menu = Start.tap(LoginFlowTest.loginForm(server), "Menú");
        return Start.click(menu, R.id.poisLocatorButton);
    }

    /** The map the branch map shows (the maps stand-in's GoogleMap). */
    static GoogleMap map(Activity activity) {
        // getMapAsync delivers the map through a callback, so it is collected into a list. get(0)
        // only succeeds if the callback ran before getMapAsync returned; with no PoiMapFragment
        // the list stays empty and get(0) throws IndexOutOfBoundsException.
        List<GoogleMap> found = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PoiMapFragment) {
                ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag(
                        "com.rensatec.netcashar.modules.location.SupportMapFragmentAdapter")).getMapAsync(found::add);
            }
        }
        return found.get(0);
    }

    static List<String> markers(Activity activity) {
        List<String> titles = new ArrayList<>();
        // Titles keep the map's marker order, so tests compare exact sequences; every expected
        // list ends with 'Mi ubicación'.
        for (Marker marker : map(activity).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void theMapFromThePublicMenuShowsTheNearestBranches() throws Exception {
        Activity activity = openMap(server);

        // Six branches, nearest first, followed by the user's own position marker.
        assertEquals(List.of("Av. Corrientes 1234", "Florida 302", "Av. Santa Fe 850", "Av. Callao 25",
                "Defensa 1000", "Av. Santa Fe 3253", "Mi ubicación"), markers(activity));
        // The camera centers within 0.01 of the located latitude -34.6037.
        assertEquals(-34.60, map(activity).getCameraPosition().target.latitude, 0.01);
    }

    @Test
    public void anAddressSearchMovesTheLocatorToTheBranchesNearThePlace() throws Exception {
        Activity activity = openMap(server);
        search(activity, "Oroño");
        // Suggestions appear in the autocomplete popup, so the list is read from the latest popup
        // window's content view.
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        assertEquals(List.of("Bv. Oroño 1100 Rosario, Santa Fe"), Start.texts(suggestions, new ArrayList<>()));

        // Choosing the suggestion relocates the locator; follow lets that work finish. Afterwards
        // only the branches near the place remain, and the camera sits near latitude -32.95.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        Start.follow();
        assertEquals(List.of("Bv. Oroño 1200", "Córdoba 1100", "Mi ubicación"), markers(activity));
        assertEquals(-32.95, map(activity).getCameraPosition().target.latitude, 0.01);
    }

    @Test
    public void lessThanThreeLettersLookNothingUp() throws Exception {
        Activity activity = openMap(server);
        // Two letters are below the search minimum. The adapter stays empty and the first marker
        // is still the nearest branch to the starting position.
        search(activity, "Ro");

        assertEquals(0, ((AutoCompleteTextView) activity.findViewById(R.id.textViewSearchLocation)).getAdapter().getCount());
        assertEquals("Av. Corrientes 1234", markers(activity).get(0));
    }

    @Test
    public void theListIsNearestFirstAndItsBoxFiltersIt() throws Exception {
        Activity activity = Start.click(openMap(server), R.id.buttonListMode);
        // The first six screen lines are two rows of type, address and distance; distances under a
        // kilometre are shown in metres.
        assertEquals(List.of("Sucursal del banco", "Av. Corrientes 1234, Ciudad Autónoma de Buenos Aires", "268 m",
                "Sucursal del banco", "Florida 302, Ciudad Autónoma de Buenos Aires", "587 m"),
                List.of(Start.screen(activity).split("\n")).subList(0, 6));

        Start.type(activity, R.id.searchListEditText, "santa fe");
        Start.follow();
        // 'santa fe' keeps only the two addresses containing 'Santa Fe', so the match ignores
        // case. The screen text begins with the box's own content, and 3,2 km uses the es-rAR
        // decimal comma.
        assertEquals("santa fe\nSucursal del banco\nAv. Santa Fe 850, Ciudad Autónoma de Buenos Aires\n983 m\n"
                + "Sucursal del banco\nAv. Santa Fe 3253, Ciudad Autónoma de Buenos Aires\n3,2 km\nCajeros y sucursales",
                Start.screen(activity));
    }

    /** A page of places merged into the locator's list, one of them with no distance: it goes last. */
    @Test
    public void aPlaceWithNoDistanceComesAfterTheMeasuredOnes() throws Exception {
        Start.pointAt(server.start());
        PoiListParser page = new PoiListParser();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // The XML is parsed with a namespace-aware SAX parser and the PoiListParser as handler.
        // Place 1 has only an address; place 2 has an address and a distance of 0.587.
        factory.newSAXParser().parse(new InputSource(new StringReader("<PoiList>"
                + "<Poi><IdPoi>1</IdPoi><PoiAttribute><Name>address1</Name><Value>Sin distancia</Value></PoiAttribute></Poi>"
                + "<Poi><IdPoi>2</IdPoi><PoiAttribute><Name>address1</Name><Value>Florida 302</Value></PoiAttribute>"
                + "<PoiAttribute><Name>distance</Name><Value>0.587</Value></PoiAttribute></Poi></PoiList>")), page);
        PoiListParser list = new PoiListParser();
        // Merging the parsed page into an empty list reorders it: the measured place comes first,
        // and the unmeasured one goes last even though it came first in the XML.
        list.merge(page);

        assertEquals("Florida 302", list.getPois().get(0).getAttribute("address1"));
        assertEquals("Sin distancia", list.getPois().get(1).getAttribute("address1"));
    }

    @Test
    public void aBranchsDetailOffersTheCallTheWayThereAndShowsItOnTheMap() throws Exception {
        // Opens list mode and taps row 1, the second branch; its detail is the view
        // Start.shownView returns.
        Activity activity = Start.item(Start.click(openMap(server), R.id.buttonListMode), R.id.poisListView, 1);
        View detail = Start.shownView(activity);
        assertTrue(Start.screen(activity), Start.screen(activity).startsWith("Más información\nSucursal Florida 302"));

        // The first button opens a confirmation dialog. settle lets it show before its positive
        // button is clicked, and only then is a tel: activity started.
        detail.findViewById(R.id.firstButton).performClick();
        Start.settle();
        assertTrue(Start.screen(activity).startsWith("¿Querés llamar al 1145550102?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertEquals("tel:1145550102", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The second button starts an ACTION_VIEW intent for directions from the located position
        // to the branch's coordinates, with the space in each pair encoded as %20.
        detail.findViewById(R.id.secondButton).performClick();
        Intent way = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, way.getAction());
        assertEquals("https://maps.google.com/maps?f=d&dirflg=d&saddr=-34.6037%20-58.3816&daddr=-34.6033%20-58.3752",
                way.getDataString());

        // The map image returns to the map showing only the selected branch and the user's marker.
        // Tapping the selected label then hides it and brings the address box back.
        detail.findViewById(R.id.mapsImageView).performClick();
        Start.follow();
        assertEquals("Florida 302", ((TextView) activity.findViewById(R.id.selectedPoiTextView)).getText().toString());
        assertEquals(List.of("Florida 302", "Mi ubicación"), markers(activity));

        activity = Start.click(activity, R.id.selectedPoiTextView);
        assertEquals(View.GONE, activity.findViewById(R.id.selectedPoiTextView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addressLinearLayout).getVisibility());
    }

    /** Types a text in the map's address box and searches it, as the keyboard's search key does. */
    static void search(Activity activity, String text) throws Exception {
        AutoCompleteTextView box = activity.findViewById(R.id.textViewSearchLocation);
        box.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH runs the same handler as the keyboard's
        // search key; follow lets the lookup it starts complete.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Start.follow();
    }
}

// Stand-in for the bank's places service (part of the stand-in bank server): the branches and
// cash machines it keeps, answered nearest first to the position asked, within a radius, of the
// categories the filter names, a page at a time (startAt, limit) with HasMoreData, in the XML the
// app's branch map reads.
package bank;

import com.rensatec.netcashar.AppConfig;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static bank.BankServer.UTF8;
import static bank.BankServer.send;
import static bank.BankServer.text;

class PoiEndpoints implements BankServer.Area {
    /** The places service's closest-places look-up (NetcashConfig.poiUrls, an absolute address that a run points here). */
    static final String PATH = "/csapi/1/pois";
    static final String BRANCH = "banking.branch.branch_es_bbva", ATM = "banking.atm.atm_es_bbva";
    /** Radius (km) and page size when the request leaves them empty, as the app does. */
    static final double RADIUS = 30;
    static final int LIMIT = 4;

    /** A place: id, category, position, address lines and phone (empty for none). */
    static class Place {
        final String id, category, address1, address2, telephone;
        final double latitude, longitude;

        Place(String id, String category, double latitude, double longitude, String address1, String address2,
              String telephone) {
            this.id = id;
            this.category = category;
            this.latitude = latitude;
            this.longitude = longitude;
            this.address1 = address1;
            this.address2 = address2;
            this.telephone = telephone;
        }

        /** Great-circle distance in km to a position. */
        double distance(double lat, double lon) {
            double dLat = Math.toRadians(latitude - lat), dLon = Math.toRadians(longitude - lon);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }

    private static final String CABA = "Ciudad Autónoma de Buenos Aires";
    final List<Place> places = new ArrayList<>(List.of(
            new Place(MessagesEndpoints.MANAGER[2], BRANCH, -34.6040, -58.3845, MessagesEndpoints.OFFICE[1], CABA,
                    MessagesEndpoints.OFFICE[4]),
            new Place("0002", BRANCH, -34.6033, -58.3752, "Florida 302", CABA, "1145550102"),
            new Place("0003", BRANCH, -34.6091, -58.3925, "Av. Callao 25", CABA, "1145550103"),
            new Place("0004", BRANCH, -34.5955, -58.3776, "Av. Santa Fe 850", CABA, "1145550104"),
            new Place("0005", BRANCH, -34.6205, -58.3716, "Defensa 1000", CABA, "1145550105"),
            new Place("0006", BRANCH, -34.5880, -58.4110, "Av. Santa Fe 3253", CABA, "1145550106"),
            new Place("A001", ATM, -34.6030, -58.3810, "Av. 9 de Julio 1000", CABA, ""),
            new Place("0011", BRANCH, -34.9205, -57.9536, "Calle 7 1000", "La Plata, Buenos Aires", "2214550111"),
            new Place("0101", BRANCH, -32.9468, -60.6393, "Córdoba 1100", "Rosario, Santa Fe", "3414550101"),
            new Place("0102", BRANCH, -32.9530, -60.6510, "Bv. Oroño 1200", "Rosario, Santa Fe", "3414550102"),
            new Place("0201", BRANCH, -31.4167, -64.1850, "27 de Abril 250", "Córdoba, Córdoba", "3514550201"),
            new Place("0301", BRANCH, -38.0000, -57.5500, "San Martín 2650", "Mar del Plata, Buenos Aires",
                    "2234550301")));

    PoiEndpoints(BankServer server) {
        server.publicPaths.add(PATH);
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form, String body)
            throws IOException {
        if (!PATH.equals(path)) {
            return false;
        }
        // The app's credentials, as the app sends them (Basic, URL-safe Base64 of id:secret).
        String credentials = "Basic " + Base64.getUrlEncoder().encodeToString(
                (AppConfig.appId + ":" + AppConfig.appSecret).getBytes(StandardCharsets.UTF_8));
        if (!credentials.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "text/html" + UTF8, "<html><body>No autorizado</body></html>");
            return true;
        }
        double lat = Double.parseDouble(form.get("latitude")), lon = Double.parseDouble(form.get("longitude"));
        double radius = number(form.get("radius"), RADIUS);
        int limit = (int) number(form.get("limit"), LIMIT), startAt = (int) number(form.get("startAt"), 0);
        List<String> categories = Arrays.asList(text(form.get("filter")).split(","));
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            if ((text(form.get("filter")).isEmpty() || categories.contains(place.category))
                    && place.distance(lat, lon) <= radius) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> place.distance(lat, lon)));
        List<Place> page = found.subList(Math.min(startAt, found.size()), Math.min(startAt + limit, found.size()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ClosestPois><Result>"
                + "<Value>0</Value><Info>OK</Info><HasMoreData>" + (startAt + page.size() < found.size())
                + "</HasMoreData></Result><PoiList>");
        for (Place place : page) {
            xml.append("<Poi><IdPoi>").append(place.id).append("</IdPoi><Category>").append(place.category)
                    .append("</Category><Latitude>").append(place.latitude).append("</Latitude><Longitude>")
                    .append(place.longitude).append("</Longitude><Country>AR</Country>");
            attribute(xml, "address1", place.address1);
            attribute(xml, "address2", place.address2);
            attribute(xml, "telephone", place.telephone);
            attribute(xml, "distance", String.format(Locale.ROOT, "%.3f", place.distance(lat, lon)));
            xml.append("</Poi>");
        }
        send(ex, 200, "text/xml" + UTF8, xml.append("</PoiList></ClosestPois>").toString());
        return true;
    }

    private static double number(String value, double otherwise) {
        return value == null || value.isEmpty() ? otherwise : Double.parseDouble(value);
    }

    private static void attribute(StringBuilder xml, String name, String value) {
        if (!value.isEmpty()) {
            xml.append("<PoiAttribute><Name>").append(name).append("</Name><Value>")
                    .append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</Value></PoiAttribute>");
        }
    }
}

/*
 * Stand-in for the public weather service that UVProtection.RetrieveWeatherTask asks, which can't
 * be reached here and wants a key. It answers GET /api/<key>/conditions/q/<lat>,<lon>.xml with the
 * current conditions of the station nearest to lat,lon in stubs/stations.csv, one tag a line as the
 * task reads them; any other request gets 404.
 * Alone, from the project's root: java stubs/WeatherStub.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherStub {

    private static final Pattern PATH = Pattern
            .compile("/api/[^/]+/conditions/q/([^,/]+),([^,/]+)\\.xml");

    // Tags of the station fields after name, latitude and longitude, and what follows each value.
    private static final String[] TAGS = { "elevation", "temp_c", "relative_humidity",
            "pressure_mb", "UV" };
    private static final String[] UNITS = { "", "", "%", "", "" };

    public static HttpServer start(int port) throws IOException {
        List<String[]> stations = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/stations.csv")))
            if (!line.startsWith("#"))
                stations.add(line.split(";", -1));

        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            String body = null;
            if (exchange.getRequestMethod().equals("GET") && m.matches()) {
                try {
                    body = conditions(nearest(stations, Double.parseDouble(m.group(1)),
                            Double.parseDouble(m.group(2))));
                } catch (NumberFormatException e) {
                    // not coordinates: 404 below
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The fixed part of the weather URL that points the app at this server. */
    public static String url(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort() + "/api/KEY/conditions/q/";
    }

    private static String[] nearest(List<String[]> stations, double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] s : stations) {
            double dLat = Double.parseDouble(s[1]) - lat;
            double dLon = (Double.parseDouble(s[2]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = s;
            }
        }
        return best;
    }

    private static String conditions(String[] station) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<response>\n<current_observation>\n<display_location>\n<full>" + station[0]
                + "</full>\n</display_location>\n");
        for (int i = 0; i < TAGS.length; i++)
            if (!station[i + 3].isEmpty())
                xml.append('<').append(TAGS[i]).append('>').append(station[i + 3])
                        .append(UNITS[i]).append("</").append(TAGS[i]).append(">\n");
        return xml.append("</current_observation>\n</response>\n").toString();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Weather stand-in running; point the app at it with -Dweather.url="
                + url(server));
    }
}

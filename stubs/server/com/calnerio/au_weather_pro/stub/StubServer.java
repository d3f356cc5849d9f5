// Stand-in for the app's back end and the public feeds it reads, written for this project. One HTTP
// server (JDK com.sun.net.httpserver) on 127.0.0.1 that computes every answer from stub-data.json
// beside this source. Tests start it with start(port); the start command runs main.
package com.calnerio.au_weather_pro.stub;

import com.calnerio.au_weather_pro.Common;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** Read from the working directory, which is the project root for Maven and the start command. */
    static final String DATA_FILE = "stubs/server/stub-data.json";

    private static final Pattern SERVICE = Pattern.compile(".*/UpdateService\\.svc/(obs|fc|forecast|update/(\\d+))");
    private static final Pattern WARNINGS = Pattern.compile(".*/fwo/IDZ\\d+\\.warnings_(\\w+)\\.xml");
    private static final Pattern PAGE = Pattern.compile(".*/(chart|history)\\.aspx");
    private static final Pattern RADAR = Pattern.compile("IDR(\\d\\d)\\d?");

    private final HttpServer server;
    private final JSONObject data;

    private StubServer(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    /** Scheme and host of the server, e.g. http://127.0.0.1:8080 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer running at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = null;
        String type = "text/html; charset=utf-8";
        try {
            Matcher m;
            if ((m = SERVICE.matcher(path)).matches()) {
                type = "application/json; charset=utf-8";
                if (m.group(1).equals("obs")) reply = observation(new JSONObject(body).getInt("location"));
                else if (m.group(1).equals("fc")) reply = forecast(new JSONObject(body).getInt("location"));
                else if (m.group(1).equals("forecast")) reply = detailForecast(new JSONObject(body).getJSONArray("locations"));
                else reply = stationChanges(Integer.parseInt(m.group(2)));
            } else if (path.endsWith("/val.aspx")) {
                type = "text/plain; charset=utf-8";
                reply = uv(ex.getRequestURI().getRawQuery());
            } else if ((m = WARNINGS.matcher(path)).matches()) {
                type = "application/rss+xml; charset=utf-8";
                reply = warnings(m.group(1));
            } else if ((m = PAGE.matcher(path)).matches()) {
                reply = stationPage(m.group(1), body);
            } else if ((m = RADAR.matcher(ex.getRequestURI().toString())).find()) {
                reply = page("Radar", "Radar " + m.group() + " " + data.getJSONObject("radars").optString(m.group(1)));
            } else if (path.startsWith("/radar")) {
                reply = page("Radar", "Radar " + path.substring("/radar".length()));
            } else if (path.startsWith("/help")) {
                reply = page("Help", "Help: " + path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.html?$", ""));
            }
        } catch (Exception e) {
            System.err.println("StubServer: " + path + ": " + e);
            reply = null;
        }
        byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private ZoneId zone(String state) throws JSONException {
        return ZoneId.of(data.getJSONObject("zones").getString(state.toUpperCase()));
    }

    /**
     * Reply read by Station.handleObservationResult. An unknown station gets an empty body ("no obs").
     * MeasuredUnix is the state's clock time (standard offset) counted as if it were UTC: the app
     * shows it through a GMT calendar and getMinutesSinceBomUpdate adds the state's raw offset back.
     */
    private String observation(int locId) throws JSONException {
        JSONObject station = data.getJSONObject("stations").optJSONObject(String.valueOf(locId));
        if (station == null) return "";
        JSONArray fields = data.getJSONArray("obsFields");
        JSONArray values = station.getJSONArray("obs");
        JSONObject r = new JSONObject();
        for (int i = 0; i < fields.length(); i++) {
            r.put(fields.getString(i), values.getString(i));
        }
        long rawOffset = TimeZone.getTimeZone(zone(station.getString("state"))).getRawOffset() / 1000;
        r.put("MeasuredUnix", nowSeconds() - station.getInt("minutesOld") * 60L + rawOffset);
        r.put("CheckedUnix", nowSeconds());
        return new JSONObject().put("GetObsResult", r).toString();
    }

    /** Reply read by Station.handleForecastResult: today's date at the station, issue time, 8 days. */
    private String forecast(int locId) throws JSONException {
        JSONObject station = data.getJSONObject("stations").optJSONObject(String.valueOf(locId));
        if (station == null || !station.has("fc")) return "";
        JSONArray days = station.getJSONArray("fc");
        JSONObject r = new JSONObject();
        r.put("ForecastDateUnix", LocalDate.now(zone(station.getString("state"))).atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        r.put("IssueDateTimeUtcUnix", nowSeconds() - data.getInt("forecastIssuedMinutesAgo") * 60L);
        for (int i = 0; i < days.length(); i++) {
            JSONArray day = days.getJSONArray(i);
            r.put("Min" + i, day.getString(0));
            r.put("Max" + i, day.getString(1));
            r.put("Day" + i, day.getString(2));
        }
        return new JSONObject().put("GetForecastResult", r).toString();
    }

    /**
     * Reply read by Forecast.processDetailResult: the texts of the first asked location that has them.
     * With none, UpdatedUnix 0 (the app saves nothing).
     */
    private String detailForecast(JSONArray locations) throws JSONException {
        JSONObject stations = data.getJSONObject("stations");
        JSONObject r = new JSONObject().put("UpdatedUnix", 0).put("Location", locations.getInt(0));
        String[] names = {"Today", "Day1", "Day2", "Day3", "Day4", "Day5", "Day6"};
        for (int i = 0; i < locations.length(); i++) {
            JSONObject station = stations.optJSONObject(locations.get(i).toString());
            if (station != null && station.has("detail")) {
                r.put("UpdatedUnix", nowSeconds() - data.getInt("forecastIssuedMinutesAgo") * 60L);
                r.put("Location", locations.getInt(i));
                for (int d = 0; d < names.length; d++) {
                    r.put(names[d], station.getJSONArray("detail").getString(d));
                }
                break;
            }
        }
        for (String name : names) {
            if (!r.has(name)) r.put(name, "");
        }
        return new JSONObject().put("GetFCResult", r).toString();
    }

    /** Reply read by StationData.processStationResult: the changes numbered above lastUpdateNo. */
    private String stationChanges(int lastUpdateNo) throws JSONException {
        JSONArray changes = data.getJSONArray("changes");
        JSONArray result = new JSONArray();
        for (int i = 0; i < changes.length(); i++) {
            if (changes.getJSONObject(i).getInt("UpdateNo") > lastUpdateNo) result.put(changes.getJSONObject(i));
        }
        return result.toString();
    }

    /**
     * UVindex.fetchUVdata: r is "prefix#location#uv#appid" encrypted as Manager.composeRequestString
     * does. The location is a 6-digit UV id or a station's loc_id. The reply, encrypted the same way and
     * read by UvRecordUpdater, is "bom#wmo#value#location#advice#yyyy-MM-dd" (empty for an unknown id).
     */
    private String uv(String rawQuery) throws Exception {
        String r = URLDecoder.decode(rawQuery.substring(rawQuery.indexOf("r=") + 2), "UTF-8");
        String asked = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(r)), StandardCharsets.UTF_8).split("#")[1].trim();
        String bom = String.format("%6s", asked).replace(' ', '0');
        JSONObject uvs = data.getJSONObject("uv");
        JSONObject station = data.getJSONObject("stations").optJSONObject(asked.replaceFirst("^0+", ""));
        if (!uvs.has(bom) && station != null) bom = station.getString("uv");
        String plain = "";
        if (uvs.has(bom)) {
            JSONObject u = uvs.getJSONObject(bom);
            plain = bom + "#" + u.getString("wmo") + "#" + u.getString("value") + "#" + u.getString("location") + "#"
                    + u.getString("advice") + "#" + LocalDate.now();
        }
        return Base64.encodeBytes(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Common.cipherKey, "DESede"), new IvParameterSpec(Common.cipherIv));
        return c;
    }

    /** RSS 2.0 feed as RssHandler/RssHandler2 read it; a state without a feed has no channel. */
    private String warnings(String state) throws JSONException {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n");
        JSONObject feed = data.getJSONObject("warnings").optJSONObject(state);
        if (feed != null) {
            ZoneId zone = zone(state);
            x.append("<channel>\n");
            item(x, feed, zone);
            JSONArray items = feed.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                x.append("<item>\n");
                item(x, items.getJSONObject(i), zone);
                x.append("<description>").append(xml(items.getJSONObject(i).getString("description"))).append("</description>\n</item>\n");
            }
            x.append("</channel>\n");
        }
        return x.append("</rss>\n").toString();
    }

    private static void item(StringBuilder x, JSONObject o, ZoneId zone) throws JSONException {
        String pubDate = ZonedDateTime.now(zone).minusMinutes(o.getInt("minutesAgo")).format(DateTimeFormatter.RFC_1123_DATE_TIME);
        x.append("<title>").append(xml(o.getString("title"))).append("</title>\n")
                .append("<link>").append(xml(o.getString("link"))).append("</link>\n")
                .append("<pubDate>").append(pubDate).append("</pubDate>\n");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Chart or history page for the posted {loc_id:"..", hours : .., offset: ..} (StationData). */
    private String stationPage(String kind, String body) throws JSONException {
        JSONObject post = new JSONObject(body);
        String locId = post.getString("loc_id");
        JSONObject station = data.getJSONObject("stations").optJSONObject(locId);
        String name = station == null ? "" : station.getString("name") + " ";
        return page(kind.equals("chart") ? "Chart" : "History", "Station " + name + "(" + locId + "), last "
                + post.get("hours") + " hours, UTC offset " + post.get("offset"));
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + xml(text) + "</p></body></html>";
    }
}

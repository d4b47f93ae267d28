// Stand-in for the GPS-tracking server the app talks to: account, devices, geofences, events, addresses, history.
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** api/get_user_data, get_devices, get_devices_latest, add_device, get_geofences, get_events, geo_address, fcm_token, get_history. */
class DeviceEndpoints {

    private static final int EVENTS_PER_PAGE = 10;
    private static final long MOVE_EVERY_MS = 10000;

    static void register(TrackingServer s) {
        s.route("get_user_data", r -> r.account.get("user_data"));
        s.route("get_devices", r -> r.account.get("device_groups"));
        s.route("get_devices_latest", r -> latest(s, r));
        s.route("add_device", r -> addDevice(s, r));
        s.route("get_geofences", r -> wrap("geofences", r.account.get("geofences")));
        s.route("get_events", r -> events(r));
        s.route("geo_address", r -> address(s, r));
        s.route("fcm_token", r -> {
            r.account.addProperty("fcm_token", r.required("token"));
            JsonObject result = new JsonObject();
            result.addProperty("status", 1);
            return result;
        });
        s.route("get_history", r -> history(s, r));
    }

    static JsonObject wrap(String name, JsonElement value) {
        JsonObject items = new JsonObject();
        items.add(name, value);
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    /** The devices changed since `time` (seconds); every 10 s the account's moving device takes a step first. */
    private static Object latest(TrackingServer s, TrackingServer.Req r) {
        long now = System.currentTimeMillis();
        if (now - s.mLastMove >= MOVE_EVERY_MS) {
            s.mLastMove = now;
            for (JsonElement account : s.mAccounts)
                if (account.getAsJsonObject().has("moving_device_id"))
                    step(s, account.getAsJsonObject(), now);
        }
        long since = r.param("time") == null ? 0 : Long.parseLong(r.param("time"));
        JsonArray items = new JsonArray();
        for (JsonObject device : TrackingServer.devicesOf(r.account))
            if (s.mChanged.get(device.get("id").getAsInt()) >= since)
                items.add(device);
        JsonObject result = new JsonObject();
        result.addProperty("time", now / 1000);
        result.add("items", items);
        return result;
    }

    /** Moves the device a few dozen metres along its course, turning 10 degrees, and keeps the old point in its tail. */
    private static void step(TrackingServer s, JsonObject account, long now) {
        int id = account.get("moving_device_id").getAsInt();
        for (JsonObject device : TrackingServer.devicesOf(account)) {
            if (device.get("id").getAsInt() != id)
                continue;
            double lat = device.get("lat").getAsDouble();
            double lng = device.get("lng").getAsDouble();
            JsonArray tail = device.getAsJsonArray("tail");
            JsonObject point = new JsonObject();
            point.addProperty("lat", String.valueOf(lat));
            point.addProperty("lng", String.valueOf(lng));
            tail.add(point);
            if (tail.size() > 10)
                tail.remove(0);
            double course = (Double.parseDouble(device.get("course").getAsString()) + 10) % 360;
            lat += 0.0004 * Math.cos(Math.toRadians(course));
            lng += 0.0004 * Math.sin(Math.toRadians(course)) / Math.cos(Math.toRadians(lat));
            device.addProperty("lat", Math.round(lat * 1e6) / 1e6);
            device.addProperty("lng", Math.round(lng * 1e6) / 1e6);
            device.addProperty("course", String.valueOf((int) course));
            device.getAsJsonObject("device_data").addProperty("course", String.valueOf((int) course));
            device.addProperty("time", TrackingServer.format(now));
            s.mChanged.put(id, now / 1000);
        }
    }

    private static Object addDevice(TrackingServer s, TrackingServer.Req r) {
        String name = r.required("name");
        String imei = r.required("imei");
        int id = 0;
        for (JsonObject device : s.allDevices()) {
            id = Math.max(id, device.get("id").getAsInt());
            if (imei.equals(device.getAsJsonObject("device_data").get("imei").getAsString()))
                throw new TrackingServer.HttpError(422, "The imei has already been taken.");
        }
        id++;
        JsonObject device = s.mSeed.getAsJsonObject("device_template").deepCopy();
        device.addProperty("id", id);
        device.addProperty("name", name);
        device.getAsJsonObject("device_data").addProperty("id", id);
        device.getAsJsonObject("device_data").addProperty("imei", imei);
        r.account.getAsJsonArray("device_groups").get(0).getAsJsonObject().getAsJsonArray("items").add(device);
        // all the account's devices count as changed: more changed devices than the app holds make it reload them all
        for (JsonObject own : TrackingServer.devicesOf(r.account))
            s.mChanged.put(own.get("id").getAsInt(), System.currentTimeMillis() / 1000);
        JsonObject result = TrackingServer.status("Device has been added.");
        result.addProperty("id", id);
        return result;
    }

    /** Newest first, EVENTS_PER_PAGE a page; page 0 and 1 are the first. */
    private static Object events(TrackingServer.Req r) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement event : r.account.getAsJsonArray("events"))
            events.add(event.getAsJsonObject());
        events.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        int lastPage = Math.max(1, (events.size() + EVENTS_PER_PAGE - 1) / EVENTS_PER_PAGE);
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * EVENTS_PER_PAGE; i < Math.min(events.size(), page * EVENTS_PER_PAGE); i++)
            data.add(events.get(i));
        JsonObject result = wrap("data", data);
        JsonObject items = result.getAsJsonObject("items");
        items.addProperty("current_page", page);
        items.addProperty("last_page", lastPage);
        items.addProperty("per_page", EVENTS_PER_PAGE);
        items.addProperty("total", events.size());
        return result;
    }

    /** The nearest seed place within 2 km, else the coordinates themselves. */
    private static Object address(TrackingServer s, TrackingServer.Req r) {
        double lat = Double.parseDouble(r.required("lat"));
        double lon = Double.parseDouble(r.required("lon"));
        String nearest = null;
        double best = 2.0;
        for (JsonElement element : s.mSeed.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double km = km(lat, lon, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (km < best) {
                best = km;
                nearest = place.get("name").getAsString();
            }
        }
        return nearest != null ? nearest : String.format(Locale.US, "%.5f, %.5f", lat, lon);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * The seeded day of the device's history: the items that start within the period, each with its start
     * (show), duration (time), distance and top speed, and the period's summary figures.
     */
    private static Object history(TrackingServer s, TrackingServer.Req r) {
        int deviceId = r.intParam("device_id", -1);
        s.ownDevice(r, deviceId);
        long from = TrackingServer.parseTime(r.required("from_date") + " " + seconds(r.required("from_time")));
        long to = TrackingServer.parseTime(r.required("to_date") + " " + seconds(r.required("to_time")));
        JsonObject seed = r.account.getAsJsonObject("history");
        JsonArray seedItems = seed.get("device_id").getAsInt() == deviceId ? seed.getAsJsonArray("items") : new JsonArray();
        JsonObject result = seed.deepCopy();
        result.remove("device_id");
        result.remove("fuel_per_100km");
        for (Map.Entry<String, JsonElement> image : result.getAsJsonObject("images").entrySet())
            image.setValue(new JsonPrimitive(r.base + image.getValue().getAsString()));
        JsonArray items = new JsonArray();
        double distanceSum = 0;
        int topSpeed = 0;
        long move = 0;
        long stop = 0;
        for (int i = 0; i < seedItems.size(); i++) {
            JsonObject item = seedItems.get(i).getAsJsonObject().deepCopy();
            JsonArray coords = item.getAsJsonArray("items");
            long start = TrackingServer.parseTime(firstTime(coords));
            if (start < from || start > to)
                continue;
            long end = i + 1 < seedItems.size()
                    ? TrackingServer.parseTime(firstTime(seedItems.get(i + 1).getAsJsonObject().getAsJsonArray("items")))
                    : TrackingServer.parseTime(coords.get(coords.size() - 1).getAsJsonObject().get("time").getAsString());
            double distance = 0;
            int itemTopSpeed = 0;
            for (int j = 0; j < coords.size(); j++) {
                JsonObject coord = coords.get(j).getAsJsonObject();
                itemTopSpeed = Math.max(itemTopSpeed, coord.get("speed").getAsInt());
                if (j > 0) {
                    JsonObject previous = coords.get(j - 1).getAsJsonObject();
                    distance += km(previous.get("lat").getAsDouble(), previous.get("lng").getAsDouble(),
                            coord.get("lat").getAsDouble(), coord.get("lng").getAsDouble());
                }
            }
            int status = item.get("status").getAsInt();
            if (status == 1)
                move += end - start;
            else if (status == 2)
                stop += end - start;
            distanceSum += distance;
            topSpeed = Math.max(topSpeed, itemTopSpeed);
            item.addProperty("show", TrackingServer.format(start));
            item.addProperty("time", duration(end - start));
            item.addProperty("distance", String.format(Locale.US, "%.2f", distance));
            item.addProperty("top_speed", itemTopSpeed);
            items.add(item);
        }
        result.add("items", items);
        result.addProperty("distance_sum", String.format(Locale.US, "%.2f km", distanceSum));
        result.addProperty("top_speed", topSpeed + " kph");
        result.addProperty("move_duration", duration(move));
        result.addProperty("stop_duration", duration(stop));
        result.addProperty("fuel_consumption", String.format(Locale.US, "%.2f l",
                distanceSum * seed.get("fuel_per_100km").getAsDouble() / 100));
        return result;
    }

    private static String firstTime(JsonArray coords) {
        return coords.get(0).getAsJsonObject().get("time").getAsString();
    }

    private static String seconds(String time) {
        return time.length() == 5 ? time + ":00" : time;
    }

    private static String duration(long millis) {
        long s = millis / 1000;
        return (s >= 3600 ? s / 3600 + "h " : "") + (s % 3600) / 60 + "min " + s % 60 + "s";
    }
}

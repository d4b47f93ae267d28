// Stand-in for the GPS-tracking server the app talks to: alerts.
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** api/get_alerts, add_alert_data, edit_alert_data, add_alert, edit_alert, get_custom_events_by_device (a custom event when any of the devices has it). */
class AlertEndpoints {

    private static final Pattern SCHEDULE = Pattern.compile("schedules\\[(\\w+)\\]\\[\\d+\\]");
    private static final Pattern NOTIFICATION = Pattern.compile("notifications\\[(\\w+)\\]\\[(active|input)\\]");
    private static final Pattern PARAMETER = Pattern.compile("command\\[parameters\\]\\[(.+)\\]");

    static void register(TrackingServer s) {
        s.route("get_alerts", r -> {
            JsonObject result = new JsonObject();
            result.add("items", r.account.get("alerts"));
            return result;
        });
        s.route("add_alert_data", r -> alertData(r.account));
        s.route("edit_alert_data", r -> {
            JsonObject alert = ownAlert(s, r, r.intParam("alert_id", -1));
            JsonObject result = alertData(r.account);
            for (JsonElement type : result.getAsJsonArray("types")) {
                JsonObject attribute = type.getAsJsonObject().getAsJsonArray("attributes").get(0).getAsJsonObject();
                if (type.getAsJsonObject().get("type").equals(alert.get("type")) && attribute.get("type").getAsString().equals("integer"))
                    attribute.getAsJsonObject("default").add("value", alert.get(attribute.get("name").getAsString()));
            }
            result.add("item", alert);
            return result;
        });
        s.route("add_alert", r -> {
            JsonArray alerts = r.account.getAsJsonArray("alerts");
            int id = 0;
            for (JsonElement account : s.mAccounts)
                for (JsonElement alert : account.getAsJsonObject().getAsJsonArray("alerts"))
                    id = Math.max(id, alert.getAsJsonObject().get("id").getAsInt());
            JsonObject alert = readAlert(s, r, id + 1);
            alerts.add(alert);
            return saved(alert);
        });
        s.route("edit_alert", r -> {
            JsonObject old = ownAlert(s, r, r.intParam("alert_id", -1));
            JsonObject alert = readAlert(s, r, old.get("id").getAsInt());
            JsonArray alerts = r.account.getAsJsonArray("alerts");
            for (int i = 0; i < alerts.size(); i++)
                if (alerts.get(i) == old)
                    alerts.set(i, alert);
            return saved(alert);
        });
        s.route("get_custom_events_by_device", r -> {
            JsonArray result = new JsonArray();
            for (String id : r.list("device_ids[]"))
                s.ownDevice(r, Integer.parseInt(id));
            for (JsonElement element : r.account.getAsJsonArray("custom_events")) {
                JsonObject event = element.getAsJsonObject();
                boolean shared = false;
                for (String id : r.list("device_ids[]"))
                    shared |= event.getAsJsonArray("devices").contains(new JsonPrimitive(Integer.parseInt(id)));
                if (shared) {
                    JsonObject option = new JsonObject();
                    option.add("id", event.get("id"));
                    option.add("title", event.get("title"));
                    result.add(option);
                }
            }
            return result;
        });
    }

    private static JsonObject saved(JsonObject alert) {
        JsonObject result = new JsonObject();
        result.addProperty("status", 1);
        result.add("id", alert.get("id"));
        return result;
    }

    /** The lists the alert editor is built from: the account's devices and geofences, types, schedules, channels. */
    private static JsonObject alertData(JsonObject account) {
        JsonObject result = new JsonObject();
        JsonArray devices = new JsonArray();
        for (JsonObject device : TrackingServer.devicesOf(account))
            devices.add(idValue(device.get("id"), device.get("name")));
        JsonArray geofences = new JsonArray();
        for (JsonElement geofence : account.getAsJsonArray("geofences"))
            geofences.add(idValue(geofence.getAsJsonObject().get("id"), geofence.getAsJsonObject().get("name")));
        result.add("devices", devices);
        result.add("geofences", geofences);
        result.add("types", account.get("alert_types").deepCopy());
        result.add("schedules", account.get("alert_schedules"));
        result.add("notifications", account.get("alert_notifications"));
        return result;
    }

    private static JsonObject idValue(JsonElement id, JsonElement value) {
        JsonObject item = new JsonObject();
        item.add("id", id);
        item.add("value", value);
        return item;
    }

    /** The caller's alert: 403 if it is another account's, 422 if there is none. */
    private static JsonObject ownAlert(TrackingServer s, TrackingServer.Req r, int id) {
        for (JsonElement account : s.mAccounts)
            for (JsonElement alert : account.getAsJsonObject().getAsJsonArray("alerts"))
                if (alert.getAsJsonObject().get("id").getAsInt() == id) {
                    if (account != r.account)
                        throw new TrackingServer.HttpError(403, "This action is unauthorized.");
                    return alert.getAsJsonObject();
                }
        throw new TrackingServer.HttpError(422, "Alert " + id + " not found.");
    }

    /** The alert of an add_alert / edit_alert form, in the shape edit_alert_data's item has. */
    private static JsonObject readAlert(TrackingServer s, TrackingServer.Req r, int id) {
        JsonObject alert = new JsonObject();
        alert.addProperty("id", id);
        alert.addProperty("name", r.required("name"));
        String type = r.required("type");
        alert.addProperty("type", type);
        List<String> deviceIds = r.list("devices[]");
        if (deviceIds.isEmpty())
            throw new TrackingServer.HttpError(422, "The devices field is required.");
        alert.add("devices", idList(s, r, deviceIds));
        JsonObject attribute = null;
        for (JsonElement element : r.account.getAsJsonArray("alert_types"))
            if (element.getAsJsonObject().get("type").getAsString().equals(type))
                attribute = element.getAsJsonObject().getAsJsonArray("attributes").get(0).getAsJsonObject();
        if (attribute == null)
            throw new TrackingServer.HttpError(422, "Unknown alert type " + type + ".");
        for (String name : new String[]{"geofences", "drivers", "events_custom"})
            alert.add(name, new JsonArray());
        String attributeName = attribute.get("name").getAsString();
        if (attribute.get("type").getAsString().equals("integer")) {
            alert.addProperty(attributeName, r.required(attributeName));
        } else {
            for (Map.Entry<String, List<String>> param : r.params.entrySet())
                if (param.getKey().startsWith(attributeName + "["))
                    alert.getAsJsonArray(attributeName).add(Integer.parseInt(param.getValue().get(0)));
        }
        alert.addProperty("zone", r.param("zone") == null ? "0" : r.param("zone"));
        alert.add("zones", idList(null, r, r.list("zones[]")));
        alert.addProperty("schedule", "1".equals(r.param("schedule")) ? 1 : 0);
        JsonObject schedules = new JsonObject();
        JsonObject notifications = new JsonObject();
        JsonObject parameters = new JsonObject();
        for (Map.Entry<String, List<String>> param : r.params.entrySet()) {
            Matcher m = SCHEDULE.matcher(param.getKey());
            if (m.matches()) {
                if (!schedules.has(m.group(1)))
                    schedules.add(m.group(1), new JsonArray());
                schedules.getAsJsonArray(m.group(1)).add(param.getValue().get(0));
            }
            m = NOTIFICATION.matcher(param.getKey());
            if (m.matches()) {
                if (!notifications.has(m.group(1)))
                    notifications.add(m.group(1), new JsonObject());
                notifications.getAsJsonObject(m.group(1)).addProperty(m.group(2), param.getValue().get(0));
            }
            m = PARAMETER.matcher(param.getKey());
            if (m.matches())
                parameters.addProperty(m.group(1), param.getValue().get(0));
        }
        alert.add("schedules", schedules);
        alert.add("notifications", notifications);
        if ("1".equals(r.param("command[active]"))) {
            JsonObject command = new JsonObject();
            command.addProperty("active", 1);
            command.addProperty("type", r.required("command[type]"));
            command.add("parameters", parameters);
            alert.add("command", command);
        } else {
            alert.add("command", JsonNull.INSTANCE);
        }
        return alert;
    }

    /** [{"id":"1"}, ...]; with a server, each id must be one of the caller's devices. */
    private static JsonArray idList(TrackingServer s, TrackingServer.Req r, List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (s != null)
                s.ownDevice(r, Integer.parseInt(id));
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            list.add(item);
        }
        return list;
    }
}

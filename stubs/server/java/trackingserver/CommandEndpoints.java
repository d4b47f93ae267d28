// Stand-in for the GPS-tracking server the app talks to: tracker commands (GPRS and SMS) and their templates.
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** api/send_command_data, get_device_commands, get_devices_commands, send_gprs_command, send_sms_command, get_user_*_templates. */
class CommandEndpoints {

    static void register(TrackingServer s) {
        s.route("send_command_data", r -> {
            JsonArray devices = new JsonArray();
            for (JsonObject device : TrackingServer.devicesOf(r.account)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", device.get("id").getAsInt());
                item.addProperty("value", device.get("name").getAsString());
                devices.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("devices_gprs", devices);
            result.add("devices_sms", devices.deepCopy());
            return result;
        });
        s.route("get_device_commands", r -> commands(r.account, s.ownDevice(r, r.intParam("device_id", -1))));
        s.route("get_devices_commands", r -> {
            List<String> ids = r.list("devices[]");
            if (ids.isEmpty())
                throw new TrackingServer.HttpError(422, "The devices field is required.");
            JsonArray common = null;
            for (String id : ids) {
                JsonArray commands = commands(r.account, s.ownDevice(r, Integer.parseInt(id)));
                if (common != null)
                    for (int i = common.size() - 1; i >= 0; i--)
                        if (!commands.contains(common.get(i)))
                            common.remove(i);
                common = common == null ? commands : common;
            }
            return common;
        });
        s.route("send_gprs_command", r -> sendGprs(s, r));
        s.route("send_sms_command", r -> {
            String message = r.required("message");
            List<String> ids = r.list("devices[]");
            if (ids.isEmpty())
                throw new TrackingServer.HttpError(422, "The devices field is required.");
            for (String id : ids)
                s.ownDevice(r, Integer.parseInt(id));
            Map<String, String> sent = new LinkedHashMap<>();
            sent.put("frequency", r.param("frequency"));
            sent.put("unit", r.param("unit"));
            sent.put("message", message);
            sent.put("devices", String.join(",", ids));
            s.mSentSms.add(sent);
            return TrackingServer.status(TrackingServer.SENT);
        });
        s.route("get_user_gprs_templates", r -> templates("user_gprs_templates", r.account.get("gprs_templates")));
        s.route("get_user_sms_templates", r -> templates("user_sms_templates", r.account.get("sms_templates")));
    }

    /** The account's commands the device supports: those without a "devices" list, or listing the device. */
    private static JsonArray commands(JsonObject account, JsonObject device) {
        JsonArray result = new JsonArray();
        for (JsonElement element : account.getAsJsonArray("commands")) {
            JsonObject command = element.getAsJsonObject().deepCopy();
            JsonArray only = (JsonArray) command.remove("devices");
            if (only == null || only.contains(device.get("id")))
                result.add(command);
        }
        return result;
    }

    /** Accepts a command the device supports when every attribute of it has a value (name or name[i]). */
    private static Object sendGprs(TrackingServer s, TrackingServer.Req r) {
        JsonObject device = s.ownDevice(r, r.intParam("device_id", -1));
        String type = r.required("type");
        JsonObject command = null;
        for (JsonElement element : commands(r.account, device))
            if (element.getAsJsonObject().get("type").getAsString().equals(type))
                command = element.getAsJsonObject();
        if (command == null)
            throw new TrackingServer.HttpError(422, "The device does not support the command " + type + ".");
        Map<String, String> sent = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> param : r.params.entrySet())
            if (!param.getKey().equals("user_api_hash") && !param.getKey().equals("lang"))
                sent.put(param.getKey(), param.getValue().get(0));
        for (JsonElement attribute : command.getAsJsonArray("attributes")) {
            String name = attribute.getAsJsonObject().get("name").getAsString();
            boolean given = false;
            for (Map.Entry<String, String> field : sent.entrySet())
                if ((field.getKey().equals(name) || field.getKey().startsWith(name + "[")) && !field.getValue().trim().isEmpty())
                    given = true;
            if (!given)
                throw new TrackingServer.HttpError(422, "The " + name + " field is required.");
        }
        s.mSentGprs.add(sent);
        return TrackingServer.status(TrackingServer.SENT);
    }

    private static JsonObject templates(String name, JsonElement data) {
        JsonObject page = new JsonObject();
        page.addProperty("current_page", 1);
        page.addProperty("last_page", 1);
        page.add("data", data);
        return DeviceEndpoints.wrap(name, page);
    }
}

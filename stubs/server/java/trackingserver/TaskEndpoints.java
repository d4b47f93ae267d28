// Stand-in for the GPS-tracking server the app talks to: delivery tasks.
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** api/get_tasks, get_task_statuses, get_task_priorities, add_task. */
class TaskEndpoints {

    private static final int TASKS_PER_PAGE = 5;
    private static final String[] TEXT_FIELDS = {"title", "comment", "invoice_number", "pickup_address", "pickup_address_lat",
            "pickup_address_lng", "delivery_address", "delivery_address_lat", "delivery_address_lng", "pickup_time_from",
            "pickup_time_to", "delivery_time_from", "delivery_time_to"};

    static void register(TrackingServer s) {
        s.route("get_tasks", TaskEndpoints::tasks);
        s.route("get_task_statuses", r -> items(r.account.get("task_statuses")));
        s.route("get_task_priorities", r -> items(r.account.get("task_priorities")));
        s.route("add_task", r -> {
            String title = r.required("title");
            int deviceId = r.intParam("device_id", -1);
            s.ownDevice(r, deviceId);
            JsonArray tasks = r.account.getAsJsonArray("tasks");
            int id = 0;
            for (JsonElement task : tasks)
                id = Math.max(id, task.getAsJsonObject().get("id").getAsInt());
            JsonObject task = new JsonObject();
            task.addProperty("id", id + 1);
            task.addProperty("device_id", deviceId);
            task.addProperty("status", 1);
            task.addProperty("priority", r.intParam("priority", 1));
            for (String field : TEXT_FIELDS)
                task.addProperty(field, r.param(field));
            task.addProperty("title", title);
            tasks.add(task);
            return task;
        });
    }

    private static JsonObject items(JsonElement items) {
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    /** Newest first, TASKS_PER_PAGE a page, only those whose status / priority equal the given ones. */
    private static Object tasks(TrackingServer.Req r) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement element : r.account.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (matches(r, task, "status") && matches(r, task, "priority"))
                tasks.add(task);
        }
        tasks.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        int lastPage = Math.max(1, (tasks.size() + TASKS_PER_PAGE - 1) / TASKS_PER_PAGE);
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * TASKS_PER_PAGE; i < Math.min(tasks.size(), page * TASKS_PER_PAGE); i++)
            data.add(tasks.get(i));
        JsonObject items = new JsonObject();
        items.addProperty("current_page", page);
        items.addProperty("last_page", lastPage);
        items.addProperty("per_page", TASKS_PER_PAGE);
        items.addProperty("total", tasks.size());
        items.add("data", data);
        return items(items);
    }

    private static boolean matches(TrackingServer.Req r, JsonObject task, String field) {
        String wanted = r.param(field);
        return wanted == null || wanted.isEmpty() || task.get(field).getAsString().equals(wanted);
    }
}

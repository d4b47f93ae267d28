/*
 * Declares the main server endpoints as Retrofit calls: login, devices, geofences, events,
 * history, command sending and tasks. The user_api_hash field of LoginResult matches the key that
 * every call except login and getGeoAddress sends as user_api_hash, alongside lang. GET calls
 * carry their arguments in the query string, and POST calls, marked form-encoded, carry them in
 * the body. Each method only builds a Call; nothing is sent until the caller executes or enqueues
 * it.
 */
package com.aldevio.android.api;

import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData;
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse;
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse;
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTasksResponse;

import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.api.responses.GetDevicesLatestResponse;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.api.responses.GetUserDataResult;
import com.aldevio.android.api.responses.GetUserGprsTemplatesResult;
import com.aldevio.android.api.responses.GetUserSmsTemplatesResult;
import com.aldevio.android.api.responses.LoginResult;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.api.responses.SendCommandData;
import com.aldevio.android.api.responses.SimpleResponse;
import com.aldevio.android.models.DeviceCommand;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("api/login")
    Call<LoginResult> login(@Field("email") String email, @Field("password") String password);

    @GET("api/get_user_data")
    Call<GetUserDataResult> getUserData(@Query("user_api_hash") String key, @Query("lang") String lang);

    @GET("api/get_devices")
    Call<ArrayList<GetDevicesItem>> getDevices(@Query("user_api_hash") String key, @Query("lang") String lang);

    /**
     * time goes out as a long; GetDevicesLatestResponse carries a time field of the same type
     * back.
     */
    @GET("api/get_devices_latest")
    Call<GetDevicesLatestResponse> getDevicesLatest(@Query("user_api_hash") String key, @Query("lang") String lang, @Query("time") long time);

    @FormUrlEncoded
    @POST("api/add_device")
    Call<SimpleResponse> addDevice(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("name") String name, @Field("imei") String imei);

    @GET("api/get_geofences")
    Call<GetGeofencesResult> getGeofences(@Query("user_api_hash") String key, @Query("lang") String lang);

    @FormUrlEncoded
    @POST("api/fcm_token")
    Call<RefreshFCMTokenResult> refreshFCMToken(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("token") String fcmToken);

    /**
     * The only call without key and lang; the body comes back raw, and the lng argument is sent
     * under the name lon.
     */
    @GET("api/geo_address")
    Call<ResponseBody> getGeoAddress(@Query("lat") String lat, @Query("lon") String lng);

    /**
     * page selects one page of events; GetEventsResult holds that page's events under items.data.
     */
    @GET("api/get_events")
    Call<GetEventsResult> getEvents(@Query("user_api_hash") String key, @Query("lang") String lang, @Query("page") int page);

    /**
     * Dates and times go as separate strings; HistoryFragment builds them as yyyy-MM-dd and HH:mm,
     * for example a whole day as 00:00 to 23:59.
     */
    @GET("api/get_history")
    Call<GetHistoryResult> getHistory(@Query("user_api_hash") String key, @Query("lang") String lang, @Query("device_id") int deviceId,
                                      @Query("from_date") String fromDate, @Query("from_time") String fromTime,
                                      @Query("to_date") String toDate, @Query("to_time") String toTime);

    @GET("api/send_command_data")
    Call<SendCommandData> getSendCommandData(@Query("user_api_hash") String key, @Query("lang") String lang);

    @GET("api/get_user_gprs_templates")
    Call<GetUserGprsTemplatesResult> getUserGprsTemplates(@Query("user_api_hash") String key, @Query("lang") String lang);

    @GET("api/get_user_sms_templates")
    Call<GetUserSmsTemplatesResult> getUserSmsTemplates(@Query("user_api_hash") String key, @Query("lang") String lang);

    /**
     * Retrofit sends the devices[] field once for each array element.
     */
    @FormUrlEncoded
    @POST("api/send_sms_command")
    Call<ResponseBody> sendSmsCommand(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("frequency") int frequency,
                                      @Field("unit") String unit, @Field("message") String message, @Field("devices[]") Integer[] deviceIds);

    @GET("api/get_device_commands")
    Call<ArrayList<DeviceCommand>> getDeviceCommands(@Query("user_api_hash") String key, @Query("lang") String lang, @Query("device_id") int deviceId);

    /**
     * Sends a free-text message field; it has its own name because its parameter types match the
     * templateId overload of sendGprsCommand.
     */
    @FormUrlEncoded
    @POST("api/send_gprs_command")
    Call<SimpleResponse> sendGprsCommandData(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("device_id") int deviceId,
                                             @Field("type") String type, @Field("message") String message);

    /**
     * The sendGprsCommand overloads all post to one endpoint and differ only in the fields after
     * type; Java chooses among them by those argument types. Here every map entry becomes a form
     * field.
     */
    @FormUrlEncoded
    @POST("api/send_gprs_command")
    Call<SimpleResponse> sendGprsCommand(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("device_id") int deviceId,
                                         @Field("type") String type, @FieldMap Map<String, String> params);

    /**
     * An int followed by a String sends the int as frequency and the String as phone.
     */
    @FormUrlEncoded
    @POST("api/send_gprs_command")
    Call<SimpleResponse> sendGprsCommand(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("device_id") int deviceId,
                                         @Field("type") String type, @Field("frequency") int timeout, @Field("phone") String phone);

    /**
     * A String followed by an int sends unit and frequency, the reverse order of the overload
     * above.
     */
    @FormUrlEncoded
    @POST("api/send_gprs_command")
    Call<SimpleResponse> sendGprsCommand(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("device_id") int deviceId,
                                         @Field("type") String type, @Field("unit") String unit, @Field("frequency") int timeout);

    /**
     * A single int after type goes out as enable.
     */
    @FormUrlEncoded
    @POST("api/send_gprs_command")
    Call<SimpleResponse> sendGprsCommand(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("device_id") int deviceId,
                                         @Field("type") String type, @Field("enable") int enable);

    /**
     * A single String after type goes out as gprs_template_id.
     */
    @FormUrlEncoded
    @POST("api/send_gprs_command")
    Call<SimpleResponse> sendGprsCommand(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("device_id") int deviceId,
                                         @Field("type") String type, @Field("gprs_template_id") String templateId);

    /**
     * Named apart because an int camera_id has the same parameter types as the enable overload.
     */
    @FormUrlEncoded
    @POST("api/send_gprs_command")
    Call<SimpleResponse> sendGprsCommandRequestPhoto(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("device_id") int deviceId,
                                                     @Field("type") String type, @Field("camera_id") int cameraId);

    /**
     * Named apart for the same reason: a String timezone would clash with the gprs_template_id
     * overload.
     */
    @FormUrlEncoded
    @POST("api/send_gprs_command")
    Call<SimpleResponse> sendGprsCommandGMT(@Field("user_api_hash") String key, @Field("lang") String lang, @Field("device_id") int deviceId,
                                            @Field("type") String type, @Field("timezone") String gmtId);

    /**
     * page and the filter map both go into the query string; each map entry becomes one more
     * parameter.
     */
    @GET("api/get_tasks")
    Call<GetTasksResponse> getTasks(@Query("user_api_hash") String key, @Query("lang") String lang, @Query("page") int page,
                                    @QueryMap Map<String, String> filter);

    @GET("api/get_task_statuses")
    Call<GetTaskStatusesResponse> getTasksStatuses(@Query("user_api_hash") String key, @Query("lang") String lang);

    @GET("api/get_task_priorities")
    Call<GetTaskPrioritiesResponse> getTaskPriorities(@Query("user_api_hash") String key, @Query("lang") String lang);

    /**
     * The task map supplies every task field; the server's answer is read as a TaskData.
     */
    @FormUrlEncoded
    @POST("api/add_task")
    Call<TaskData> addTask(@Field("user_api_hash") String key, @Field("lang") String lang, @FieldMap Map<String, String> task);
}

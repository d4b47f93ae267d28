/*
 * Declares the alert endpoints as Retrofit calls on the shared base from API.getAlertsApi. Every
 * call sends user_api_hash and lang, as query parameters on GET and as form fields on POST, and
 * returns a Call that the caller must execute or enqueue.
 */
package com.aldevio.android.api;

import com.aldevio.android.models.DeviceCommand;
import com.aldevio.android.tools.alert_data.model.GetAlertsResult;
import com.aldevio.android.tools.alert_data.model.add_alert.AlertData;
import com.aldevio.android.tools.alert_data.model.add_alert.Option;
import com.aldevio.android.tools.alert_data.model.edit_alert.EditAlertData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AlertsApiInterface {

    @GET("api/get_alerts")
    Call<GetAlertsResult> getAlerts(@Query("user_api_hash") String key, @Query("lang") String lang);

    @GET("api/add_alert_data")
    Call<AlertData> getAddAlertData(@Query("user_api_hash") String key, @Query("lang") String lang);

    /**
     * alert_id picks which alert's current settings come back.
     */
    @GET("api/edit_alert_data")
    Call<EditAlertData> getEditAlertData(@Query("user_api_hash") String key, @Query("lang") String lang,
                                         @Query("alert_id") int alertId);

    /**
     * Retrofit repeats a list field once per element, so devices[] and zones[] each appear as many
     * times as there are ids, and an empty list sends none. The fields map adds the remaining
     * alert settings as extra form fields.
     */
    @FormUrlEncoded
    @POST("api/add_alert")
    Call<ResponseBody> addAlert(@Field("user_api_hash") String key, @Field("lang") String lang,
                                @Field("devices[]") List<Integer> deviceIds, @Field("zones[]") List<Integer> zones,
                                @FieldMap Map<String, String> fields);

    /**
     * Same form as addAlert, plus alert_id naming the alert to change.
     */
    @FormUrlEncoded
    @POST("api/edit_alert")
    Call<ResponseBody> editAlert(@Field("user_api_hash") String key, @Field("lang") String lang,
                                 @Field("alert_id") int alertId,
                                 @Field("devices[]") List<Integer> deviceIds, @Field("zones[]") List<Integer> zones,
                                 @FieldMap Map<String, String> fields);

    /**
     * Uses the query name device_ids[], unlike the devices[] of getDevicesCommands.
     */
    @GET("api/get_custom_events_by_device")
    Call<ArrayList<Option>> getCustomEventsByDevices(@Query("user_api_hash") String key, @Query("lang") String lang,
                                                     @Query("device_ids[]") List<Integer> deviceIds);

    @GET("api/get_devices_commands")
    Call<ArrayList<DeviceCommand>> getDevicesCommands(@Query("user_api_hash") String key, @Query("lang") String lang,
                                                      @Query("devices[]") ArrayList<Integer> deviceIds);
}

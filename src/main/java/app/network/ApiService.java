/*
 * Declares the server's endpoints as Retrofit calls, which ApiClient's instance turns into HTTP
 * requests. Reads answer with a typed Reqs class that Gson fills, while the writes (payment, save,
 * delete and upload) answer with a raw JsonObject. The hour and zone fields carry the encrypted
 * time and time zone id that callers such as CustomerDeleter build, and only the multipart upload
 * omits them.
 */
package app.network;

import appsync.ai.kotlintemplate.Reqs.AppSettingsReq;
import appsync.ai.kotlintemplate.Reqs.CustomerCheckReq;
import appsync.ai.kotlintemplate.Reqs.CustomersReq;
import appsync.ai.kotlintemplate.Reqs.DashboardCountersReq;
import appsync.ai.kotlintemplate.Reqs.PurchaseCodeReq;
import appsync.ai.kotlintemplate.Reqs.RemarkSuggestionsReq;
import appsync.ai.kotlintemplate.Reqs.SettingsReq;
import appsync.ai.kotlintemplate.Reqs.UserDetailsReq;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The API server's calls, relative to AppUtils.apiBaseUrl. Every call but the upload is a
 * form-encoded POST whose field names are the parameter names.
 */
public interface ApiService {

    /**
     * Each relative path resolves against ApiClient's base URL, which Retrofit requires to end
     * with a slash.
     */
    @FormUrlEncoded
    @POST("get_app_settings")
    Call<AppSettingsReq> getAppSettings(@Field("purchase_code") String purchase_code, @Field("hour") String hour, @Field("zone") String zone);

    @FormUrlEncoded
    @POST("customer_check")
    Call<CustomerCheckReq> getCustomerCheck(@Field("purchase_code") String purchase_code, @Field("card_id") String card_id, @Field("hour") String hour, @Field("zone") String zone);

    /**
     * page is an int, which Retrofit form-encodes as decimal text; for example, 2 is sent as
     * page=2.
     */
    @FormUrlEncoded
    @POST("get_customers")
    Call<CustomersReq> getCustomers(@Field("purchase_code") String purchase_code, @Field("page") int page, @Field("search") String search, @Field("hour") String hour, @Field("zone") String zone);

    @FormUrlEncoded
    @POST("dashboard_counters")
    Call<DashboardCountersReq> getDashboardCounters(@Field("purchase_code") String purchase_code, @Field("userid") String userid, @Field("hour") String hour, @Field("zone") String zone);

    /**
     * Apart from upload, this is the only call that sends no purchase_code; it is keyed by mobile
     * instead.
     */
    @FormUrlEncoded
    @POST("purchase_code")
    Call<PurchaseCodeReq> getPurchaseCode(@Field("mobile") String mobile, @Field("hour") String hour, @Field("zone") String zone);

    @FormUrlEncoded
    @POST("remark_suggestions")
    Call<RemarkSuggestionsReq> getRemarkSuggestions(@Field("purchase_code") String purchase_code, @Field("userid") String userid, @Field("hour") String hour, @Field("zone") String zone);

    @FormUrlEncoded
    @POST("get_settings")
    Call<SettingsReq> getSettings(@Field("purchase_code") String purchase_code, @Field("userid") String userid, @Field("hour") String hour, @Field("zone") String zone);

    /**
     * email and password travel as form fields in the POST body, alongside the purchase code.
     */
    @FormUrlEncoded
    @POST("user_details")
    Call<UserDetailsReq> getUserDetails(@Field("purchase_code") String purchase_code, @Field("email") String email, @Field("password") String password, @Field("hour") String hour, @Field("zone") String zone);

    /**
     * All ten fields are strings, amount included. Retrofit form-encodes each one, so a remark
     * containing spaces or an ampersand is escaped.
     */
    @FormUrlEncoded
    @POST("add_payment")
    Call<JsonObject> addPayment(@Field("purchase_code") String purchase_code, @Field("customer_id") String customer_id, @Field("amount") String amount, @Field("userid") String userid, @Field("remark") String remark, @Field("type") String type, @Field("card_id") String card_id, @Field("img_url") String img_url, @Field("hour") String hour, @Field("zone") String zone);

    @FormUrlEncoded
    @POST("save_customer")
    Call<JsonObject> saveCustomer(@Field("purchase_code") String purchase_code, @Field("mobile") String mobile, @Field("name") String name, @Field("card_id") String card_id, @Field("gender") String gender, @Field("is_update") String is_update, @Field("customer_id") String customer_id, @Field("hour") String hour, @Field("zone") String zone);

    @FormUrlEncoded
    @POST("delete_customer")
    Call<JsonObject> deleteCustomer(@Field("purchase_code") String purchase_code, @Field("customer_id") String customer_id, @Field("hour") String hour, @Field("zone") String zone);

    /**
     * Multipart, so the single part carries its own name and content type; no purchase code or
     * time fields go with it.
     */
    @Multipart
    @POST("upload")
    Call<JsonObject> upload(@Part MultipartBody.Part file);
}

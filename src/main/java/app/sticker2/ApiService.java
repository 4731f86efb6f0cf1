/*
 * Declares the backend's REST endpoints as a Retrofit interface, implemented at run time by
 * Retrofit.create. Each method returns a Call to run with execute or enqueue. @Path values fill
 * the URL segments named in the template, @Field values form a URL-encoded form body, @Part values
 * form a multipart body, and @Body is serialized by the configured converter. List endpoints take
 * a page number as their first path segment. Several user actions send a user id together with a
 * key string.
 */
package app.sticker2;

import okhttp3.MultipartBody;

import com.valrino.sloth_stickersapp.entity.PackApi;

import java.util.List;
import java.util.Map;

import model.ApiResult;
import model.Banner;
import model.Category;
import model.FeaturedPack;
import model.User;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiService {

    @FormUrlEncoded
    @POST("user/token/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> authenticateUser(@Field("user") Integer user,
                                        @Field("key") String key,
                                        @Field("token_f") String token,
                                        @Field("name") String name);

    /**
     * Both values become path segments. Retrofit percent-encodes the query, so spaces and reserved
     * characters in it are escaped. A null path value makes Retrofit throw
     * IllegalArgumentException when the request is built.
     */
    @GET("pack/by/query/{page}/{query}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<PackApi>> searchPacks(@Path("page") Integer page,
                                       @Path("query") String query);

    /**
     * Builds a multipart request with ten named parts, each converted by the client's converter.
     * isAnimated is an int part, so it is sent as a number rather than a boolean.
     */
    @Multipart
    @POST("failed2/add/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<String> sendPackEvent(@Part("app_version") String version,
                                   @Part("android_sdk_version") String sdk,
                                   @Part("device_model") String model,
                                   @Part("device_manufacturer") String manufacturer,
                                   @Part("pack_id") String packId,
                                   @Part("pack_is_animated") int isAnimated,
                                   @Part("pack_extra_info") String extraInfo,
                                   @Part("error_type") String errorType,
                                   @Part("error_message") String error,
                                   @Part("error_track") String errorTrack);

    /**
     * Uses the same user-and-key pair of form fields as authenticateUser.
     */
    @FormUrlEncoded
    @POST("user/delete/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> deleteAccount(@Field("user") Integer user,
                                   @Field("key") String key);

    /**
     * Sends five form fields; any that are null are dropped from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("user/register/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> registerUser(@Field("name") String name,
                                    @Field("username") String username,
                                    @Field("password") String password,
                                    @Field("type") String type,
                                    @Field("image") String image);
    
    /**
     * order is a raw string segment whose value the caller chooses. page and category are Integers
     * written as decimal text.
     */
    @GET("pack/by/category/{page}/{order}/{category}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<PackApi>> getPacksByCategory(@Path("page") Integer page, @Path("order") String order, @Path("category") Integer category);

    @Multipart
    @POST("user/edit/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> updateUser(@Part MultipartBody.Part image,
                                  @Part("user") Integer user,
                                  @Part("key") String key,
                                  @Part("name") String name,
                                  @Part("email") String email,
                                  @Part("facebook") String facebook,
                                  @Part("twitter") String twitter,
                                  @Part("instagram") String instagram);

    @GET("category/popular/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<Category>> getHomeCategories();

    @GET("category/all/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<Category>> getCategories();

    @GET("pack/by/me/{page}/{user}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<PackApi>> getOwnPacks(@Path("page") Integer page, @Path("user") Integer user);

    /**
     * Fetches a single pack by id; the response body parses into one PackApi, not a list.
     */
    @GET("pack/by/id/{pack}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<PackApi> getPackById(@Path("pack") Integer packId);

    /**
     * The map is sent as a JSON object body. For example, a key k mapped to the list "1","2"
     * becomes {"k":["1","2"]}.
     */
    @POST("pack/by/ids/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<PackApi>> getPacksByIds(@Body Map<String, List<String>> items);

    @GET("tags/all/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<FeaturedPack>> getFeaturedPacks();

    /**
     * Unlike the form-field endpoints, this one puts both the id and the key in the URL path.
     */
    @GET("user/check/{id}/{key}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> checkUser(@Path("id") Integer id, @Path("key") String key);

    @FormUrlEncoded
    @POST("pack/delete/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> deletePack(@Field("user") Integer user,
                                      @Field("key") String key,
                                      @Field("pack") Integer pack);

    @GET("pack/all/{page}/{order}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<PackApi>> getPacks(@Path("page") Integer page, @Path("order") String order);

    @GET("slide/all/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<Banner>> getBanners();

    /**
     * A GET request that carries the user, the follower and the key as three path segments.
     */
    @GET("user/follow/{user}/{follower}/{key}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> followUser(@Path("user") Integer id, @Path("follower") Integer follower, @Path("key") String key);

    @GET("user/followers/{user}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<User>> getFollowers(@Path("user") Integer userId);

    @GET("user/followings/{user}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<User>> getFollowings(@Path("user") Integer userId);

    /**
     * Takes two user ids as separate segments, user first and then me.
     */
    @GET("user/get/{user}/{me}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> getUser(@Path("user") Integer userId, @Path("me") Integer meId);

    @GET("pack/by/user/{page}/{order}/{user}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<List<PackApi>> getUserPacks(@Path("page") Integer page, @Path("order") String order, @Path("user") Integer user);

    /**
     * The response body is parsed as a bare Integer.
     */
    @FormUrlEncoded
    @POST("pack/add/download/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<Integer> incrementDownloadCount(@Field("id") Integer packId);

    /**
     * cover and each entry of images are prebuilt parts that carry their own names, and the images
     * are added in list order. The remaining ten parts are named here.
     */
    @Multipart
    @POST("pack/upload/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> uploadPack(@Part MultipartBody.Part cover,
                                      @Part List<MultipartBody.Part> images,
                                      @Part(value = "size") Integer size,
                                      @Part("id") String identifier,
                                      @Part("key") String apiKey,
                                      @Part("name") String name,
                                      @Part("publisher") String publisher,
                                      @Part("email") String email,
                                      @Part("website") String website,
                                      @Part("privacy") String privacyPolicy,
                                      @Part("license") String license,
                                      @Part("categories") String categories);

    /**
     * Sends three form fields, and any null value is dropped.
     */
    @FormUrlEncoded
    @POST("support/add/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    Call<ApiResult> sendFeedback(@Field("email") String email, @Field("name") String name, @Field("message") String message);
}

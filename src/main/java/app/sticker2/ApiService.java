package app.sticker2;

import bd.y_2;

import com.valrino.sloth_stickersapp.entity.PackApi;

import java.util.List;
import java.util.Map;

import model.ApiResult;
import model.Banner;
import model.Category;
import model.FeaturedPack;
import model.User;

import td.b_2;

import vd.a_2;
import vd.c_2;
import vd.e_2;
import vd.f_2;
import vd.l_2;
import vd.o_2;
import vd.q_2;
import vd.s_2;

public interface ApiService {

    @e_2
    @o_2("user/token/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> authenticateUser(@c_2("user") Integer user,
                                        @c_2("key") String key,
                                        @c_2("token_f") String token,
                                        @c_2("name") String name);

    @f_2("pack/by/query/{page}/{query}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<PackApi>> searchPacks(@s_2("page") Integer page,
                                       @s_2("query") String query);

    @l_2
    @o_2("failed2/add/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<String> reportFailure(@q_2("app_version") String version,
                                   @q_2("android_sdk_version") String sdk,
                                   @q_2("device_model") String model,
                                   @q_2("device_manufacturer") String manufacturer,
                                   @q_2("pack_id") String packId,
                                   @q_2("pack_is_animated") int isAnimated,
                                   @q_2("pack_extra_info") String extraInfo,
                                   @q_2("error_type") String errorType,
                                   @q_2("error_message") String error,
                                   @q_2("error_track") String errorTrack);

    @e_2
    @o_2("user/delete/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> deleteUser(@c_2("user") Integer user,
                                   @c_2("key") String key);

    @e_2
    @o_2("user/register/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> registerUser(@c_2("name") String name,
                                    @c_2("username") String username,
                                    @c_2("password") String password,
                                    @c_2("type") String type,
                                    @c_2("image") String image);
    
    @f_2("pack/by/category/{page}/{order}/{category}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<PackApi>> getPacksByCategory(@s_2("page") Integer page, @s_2("order") String order, @s_2("category") Integer category);

    @l_2
    @o_2("user/edit/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> updateUser(@q_2 y_2.c_2 image,
                                  @q_2("user") Integer user,
                                  @q_2("key") String key,
                                  @q_2("name") String name,
                                  @q_2("email") String email,
                                  @q_2("facebook") String facebook,
                                  @q_2("twitter") String twitter,
                                  @q_2("instagram") String instagram);

    @f_2("category/popular/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<Category>> getPopularCategories();

    @f_2("category/all/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<Category>> getAllCategories();

    @f_2("pack/by/me/{page}/{user}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<PackApi>> getMyPacks(@s_2("page") Integer page, @s_2("user") Integer user);

    @f_2("pack/by/id/{pack}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<PackApi> getPackById(@s_2("pack") Integer packId);

    @o_2("pack/by/ids/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<PackApi>> getPacksByIds(@a_2 Map<String, List<String>> items);

    @f_2("tags/all/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<FeaturedPack>> getAllTags();

    @f_2("user/check/{id}/{key}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> checkUser(@s_2("id") Integer id, @s_2("key") String key);

    @e_2
    @o_2("pack/delete/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> deletePack(@c_2("user") Integer user,
                                      @c_2("key") String key,
                                      @c_2("pack") Integer pack);

    @f_2("pack/all/{page}/{order}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<PackApi>> getAllPacks(@s_2("page") Integer page, @s_2("order") String order);

    @f_2("slide/all/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<Banner>> getAllSlides();

    @f_2("user/follow/{user}/{follower}/{key}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> followUser(@s_2("user") Integer id, @s_2("follower") Integer follower, @s_2("key") String key);

    @f_2("user/followers/{user}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<User>> getFollowers(@s_2("user") Integer userId);

    @f_2("user/followings/{user}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<User>> getFollowings(@s_2("user") Integer userId);

    @f_2("user/get/{user}/{me}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> getUser(@s_2("user") Integer userId, @s_2("me") Integer meId);

    @f_2("pack/by/user/{page}/{order}/{user}/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<List<PackApi>> getPacksByUser(@s_2("page") Integer page, @s_2("order") String order, @s_2("user") Integer user);

    @e_2
    @o_2("pack/add/download/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<Integer> incrementDownloadCount(@c_2("id") Integer packId);

    @l_2
    @o_2("pack/upload/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> uploadPack(@q_2 y_2.c_2 cover,
                                      @q_2 List<y_2.c_2> images,
                                      @q_2(value = "size") Integer size,
                                      @q_2("id") String identifier,
                                      @q_2("key") String apiKey,
                                      @q_2("name") String name,
                                      @q_2("publisher") String publisher,
                                      @q_2("email") String email,
                                      @q_2("website") String website,
                                      @q_2("privacy") String privacyPolicy,
                                      @q_2("license") String license,
                                      @q_2("categories") String categories);

    @e_2
    @o_2("support/add/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/")
    b_2<ApiResult> addSupportMessage(@c_2("email") String email, @c_2("name") String name, @c_2("message") String message);
}

/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Each method stands for one
 * request: its annotation gives the verb and path, and its arguments become query parameters, path
 * segments, a request body or multipart parts. Calling a method only builds a Call, which sends
 * nothing until it is executed or enqueued; the reply is then parsed into the declared response
 * type. Most paths are relative to the base URL of the Retrofit instance, but those starting with
 * a slash resolve from the host root, and one method takes a whole URL at call time. The methods
 * keep no shared state.
 */
package com.calsanor.setdriver.Retrofit;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.article.ArticleResponse;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.oils.OilResponse;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.PlacedOrdersResponse;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopBasketResponse;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopBrandsResponse;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopCategoriesResponse;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopGroupedPartsResponse;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopPartsResponse;
import com.calsanor.setdriver.Orders.common.BackResponse;
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryCitiesResponse;
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryInfoResponse;
import com.calsanor.setdriver.Retrofit.Response.AnswersResponse;
import com.calsanor.setdriver.Retrofit.Response.BannerResponse;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;
import com.calsanor.setdriver.Retrofit.Response.BonusResponse;
import com.calsanor.setdriver.Retrofit.Response.BrandsResponse;
import com.calsanor.setdriver.Retrofit.Response.CallMeResponse;
import com.calsanor.setdriver.Retrofit.Response.CitiesResponse;
import com.calsanor.setdriver.Retrofit.Response.CityResponse;
import com.calsanor.setdriver.Retrofit.Response.CounterResponse;
import com.calsanor.setdriver.Retrofit.Response.CreateOrderResponse;
import com.calsanor.setdriver.Retrofit.Response.CreateProfileResponse;
import com.calsanor.setdriver.Retrofit.Response.DurationResponse;
import com.calsanor.setdriver.Retrofit.Response.GooResponse;
import com.calsanor.setdriver.Retrofit.Response.MessagesResponse;
import com.calsanor.setdriver.Retrofit.Response.ModelsResponse;
import com.calsanor.setdriver.Retrofit.Response.ModificationsResponse;
import com.calsanor.setdriver.Retrofit.Response.OrderResponse;
import com.calsanor.setdriver.Retrofit.Response.OrdersResponse;
import com.calsanor.setdriver.Retrofit.Response.RegionsResponse;
import com.calsanor.setdriver.Retrofit.Response.SearchProfileResponse;
import com.calsanor.setdriver.Retrofit.Response.VinInfoResponse;
import com.calsanor.setdriver.Shop.tabs.parts.AnswerOrderResponse;
import com.calsanor.setdriver.answersList.BookingResponse;
import com.calsanor.setdriver.bonuses.api.BonusesResponse;
import com.calsanor.setdriver.bonuses.api.CardResponse;
import com.calsanor.setdriver.bonuses.api.CategoriesResponse;
import com.calsanor.setdriver.bonuses.api.ReceiptResponse;
import com.calsanor.setdriver.bonuses.journal.history.HistoryResponse;
import com.calsanor.setdriver.bonuses.journal.log.ReceiptsResponse;
import com.calsanor.setdriver.buy.payment.PaymentResponse;
import com.calsanor.setdriver.info.InfoMessageResponse;
import com.calsanor.setdriver.news.NewsResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiFunctions {

    /**
     * Implicitly public static final, like every interface field. It ends with a slash because
     * Retrofit needs a base URL that ends with one, so geocode/json lands under api/.
     */
    String API_URL_GEO = "https://maps.googleapis.com/maps/api/";

    /**
     * Coordinates are passed as strings, so the caller decides how they are formatted.
     */
    @GET("api/v1/locations/exists")
    Call<CityResponse> getCity(@Query("latitude") String lat, @Query("longitude") String lng);

    // Reverse geocoding, relative to API_URL_GEO
    @POST("geocode/json")
    Call<GooResponse> getStreetName(@Query("latlng") String latlng, @Query("key") String key,
                                    @Query("language") String language);

    /**
     * The Java names differ from the wire names: user_id is sent as shopId and order_id as rId.
     * All four values go in the query string of a POST that has no body.
     */
    @POST("android/android.php")
    Call<CallMeResponse> pleaseCallMe(@Query("action") String action,
                                      @Query("shopId") int user_id,
                                      @Query("rId") int order_id,
                                      @Query("phone") String phone);

    /**
     * The converter registered with Retrofit serializes the map as the request body; sendCode uses
     * the same pattern and the same CreateProfileResponse type.
     */
    @POST("api/v1/car-profiles/activation/send")
    Call<CreateProfileResponse> getCode(@Body HashMap<String, Object> map);

    @POST("api/v1/car-profiles/activation/confirm")
    Call<CreateProfileResponse> sendCode(@Body HashMap<String, Object> map);

    @POST("/api/v1/car-profiles/create")
    Call<CreateProfileResponse> saveCarProfile(@Body HashMap<String, Object> map);

    @GET("api/v1/car-profiles/search")
    Call<SearchProfileResponse> findCar(@Query("vin") String vin);

    @Multipart
    @POST("api/v1/car-profiles/{id}/photo")
    Call<CreateProfileResponse> sendProfilePhoto(@Path("id") int id, @Part("photo") String path);

    @POST("api/v1/car-profiles/{id}/delete")
    Call<SearchProfileResponse> deleteProfile(@Path("id") int id);

    @POST("api/v1/car-profiles/{ID}/update")
    Call<CreateProfileResponse> editCarProfile(@Path("ID") int id, @Body HashMap<String, Object> map);

    @GET("api/v2/brands")
    Call<BrandsResponse> getBrands(@Query("type") String type);

    /**
     * Version 1 lookup by type and brand strings; getModelsNew uses the v2 endpoint, keyed by a
     * numeric brand_id instead.
     */
    @GET("api/v1/models")
    Call<ModelsResponse> getModels(@Query("type") String type, @Query("brand") String brand);

    @GET("api/v2/models")
    Call<ModelsResponse> getModelsNew(@Query("brand_id") int brand);

    @GET("api/v2/modifications")
    Call<ModificationsResponse> getModifications(@Query("model_id") int model);

    /**
     * Each map entry becomes one query parameter named by its key, with the value sent in its
     * string form.
     */
    @GET("api/v1/car-profiles/vin")
    Call<VinInfoResponse> getVinInfo(@QueryMap HashMap<String, Object> map);

    @GET("api/v1/bonus/cities")
    Call<CitiesResponse> getBonusCities();

    /**
     * Same CitiesResponse type as getBonusCities, but filtered by a region string.
     */
    @GET("api/v2/locations/cities")
    Call<CitiesResponse> getCities(@Query("region") String region);

    @GET("api/v2/locations/regions")
    Call<RegionsResponse> getRegions(@Query("country") String country);

    /**
     * Three overloads share this name and differ by argument count. Two arguments hit parts; three
     * hit parts/detail as ShopPartsResponse; four add grouped and parse as
     * ShopGroupedPartsResponse.
     */
    @GET("api/v1/car-profiles/parts")
    Call<ShopBrandsResponse> getShopParts(@Query("car_profile") String carProfile, @Query("category") int category);

    /**
     * brands[] is sent literally as the parameter name, with one brand string per call.
     */
    @GET("api/v1/car-profiles/parts/detail")
    Call<ShopPartsResponse> getShopParts(@Query("car_profile") String carProfile,
                                         @Query("category") int category, @Query("brands[]") String brand);

    /**
     * Same endpoint as the three-argument overload; the extra grouped value changes only the query
     * string and the type used to parse the reply.
     */
    @GET("api/v1/car-profiles/parts/detail")
    Call<ShopGroupedPartsResponse> getShopParts(@Query("car_profile") String carProfile,
                                        @Query("category") int category, @Query("brands[]") String brand,
                                                @Query("grouped") int status);

    @GET("api/v1/car-profiles/categories")
    Call<ShopCategoriesResponse> getShopCategories(@Query("car_profile") String carProfile);

    @GET("api/v1/basket")
    Call<ShopBasketResponse> getBasket(@Query("car_profile") String carProfile);

    /**
     * Which filters apply is decided by the caller through the map's keys.
     */
    @GET("api/v1/requests")
    Call<OrdersResponse> getOrders(@QueryMap HashMap<String, Object> map);

    @GET("api/v1/pages")
    Call<NewsResponse> getNews(@QueryMap Map<String, String> map);

    @GET("api/v1/requests/{REQUEST_ID}/options")
    Call<DurationResponse> getDurations(@Path("REQUEST_ID") int id);

    @GET("api/v1/answers/group")
    Call<AnswersResponse> getAnswers(@QueryMap HashMap<String, Object> object);

    /**
     * The leading slash resolves this from the host root, as with saveCarProfile.
     */
    @POST("/api/v1/requests/add")
    Call<CreateOrderResponse> createOrder(@Body HashMap<String, Object> map);

    /**
     * Posts the map to the request's own path, with no action segment, and reads back only
     * BaseResponse fields.
     */
    @POST("api/v1/requests/{REQUEST_ID}")
    Call<BaseResponse> updateRequest(@Path("REQUEST_ID") int id, @Body HashMap<String, Object> map);

    @POST("api/v1/shops/search")
    Call<AnswersResponse> searchShops(@Body HashMap<String, Object> map);

    @GET("api/v1/oils")
    Call<OilResponse> getOils(@QueryMap HashMap<String, Object> object);

    @GET("api/v1/answers/messages")
    Call<MessagesResponse> getMessages(@Query("request_id") int reqId, @Query("shop_id") int shopId);

    /**
     * Takes the same two query values as getMessages but is sent as a POST.
     */
    @POST("api/v1/answers/messages/read")
    Call<MessagesResponse> readMessages(@Query("request_id") int reqId, @Query("shop_id") int shopId);

    /**
     * Same multipart pattern as sendProfilePhoto, keyed by a request id and parsed as
     * OrderResponse.
     */
    @Multipart
    @POST("api/v1/requests/{id}/photo")
    Call<OrderResponse> sendRequestPhoto(@Path("id") int reqId, @Part("photo") String photo);

    @POST("api/v1/answers/messages/add")
    Call<MessagesResponse> addMessage(@Body HashMap<String, Object> object);

    @GET("api/v1/requests/{req_id}/answers/{shop_id}")
    Call<OrderResponse> getOrderWithAnswer(@Path("req_id") int reqId, @Path("shop_id") int shopId);

    /**
     * The trailing slash after answers stays in the URL, so reqId 7 gives
     * api/v1/requests/7/answers/.
     */
    @GET("api/v1/requests/{req_id}/answers/")
    Call<OrderResponse> getOrderWithoutAnswer(@Path("req_id") int reqId);

    /**
     * time travels as a string, so the caller chooses its format.
     */
    @GET("api/v1/requests/{REQUEST_ID}/status")
    Call<InfoMessageResponse> getInfoMessage(@Path("REQUEST_ID") int reqId, @Query("time") String time);

    @POST("api/v1/basket/quantity")
    Call<ShopBasketResponse> changeQuantityInBasket(@Body HashMap<String, Object> object);

    /**
     * The basket writes quantity, create and oils/create all parse into ShopBasketResponse.
     */
    @POST("api/v1/basket/create")
    Call<ShopBasketResponse> addInBasket(@Body HashMap<String, Object> object);

    @POST("api/v1/basket/oils/create")
    Call<ShopBasketResponse> addOilsInBasket(@Body HashMap<String, Object> object);

    /**
     * Separate from createOrder, which posts to /api/v1/requests/add.
     */
    @POST("api/v1/orders/create")
    Call<BaseResponse> createOrderFromBasket(@Body HashMap<String, Object> object);

    @GET("api/v1/bonus")
    Call<BonusesResponse> getBonuses(@QueryMap Map<String, String> map);

    @GET("api/v1/bonus/categories")
    Call<CategoriesResponse> getCategories(@QueryMap Map<String, String> map);

    /**
     * Like getCard, this has a leading slash and resolves from the host root.
     */
    @POST("/api/v1/bonus/buy")
    Call<BonusResponse> buyBonus(@Body HashMap<String, Object> object);

    @POST("/api/v1/bonus/card/get")
    Call<CardResponse> getCard(@Body HashMap<String, Object> object);

    @POST("api/v1/receipt/create")
    Call<ReceiptResponse> sendReceipt(@Body HashMap<String, Object> object);

    @GET("api/v1/counters")
    Call<CounterResponse> getCounters(@QueryMap HashMap<String, Object> object);

    @POST("api/v1/answers/order")
    Call<AnswerOrderResponse> wantThis(@Body HashMap<String, Object> object);

    @GET("api/v1/bonus/{idBonus}")
    Call<BonusResponse> getBonus(@Path("idBonus") int id);

    /**
     * The doubles and the int are written in their string form, so a latitude of 55.5 is sent as
     * latitude=55.5.
     */
    @GET("api/v1/delivery/points")
    Call<AnswersResponse> getDeliveries(@Query("latitude") double latitude,
                                        @Query("longitude") double longitude, @Query("radius") int rad);

    /**
     * card is a URL-encoded path segment and page a query value: card ABC with page 2 gives
     * /api/v1/receipt/ABC?page=2 at the host root.
     */
    @GET("/api/v1/receipt/{card}")
    Call<ReceiptsResponse> getReceipts(@Path("card") String card, @Query("page") int page);

    @GET("/api/v1/bonus/{card}/orders")
    Call<HistoryResponse> getBonusHistory(@Path("card") String card, @Query("page") int page);

    /**
     * Both values go in the query string of a POST with no body; approveBonus takes only the
     * order.
     */
    @POST("api/v1/bonus/order/reject")
    Call<BonusResponse> rejectBonus(@Query("order") String orderId, @Query("reason") String reason);

    @POST("api/v1/bonus/order/approve")
    Call<BonusResponse> approveBonus(@Query("order") String orderId);

    @GET("api/v1/payments/methods")
    Call<PaymentResponse> getPayments();

    /**
     * Like closeRequest, this posts to a close action with only a path id and no body.
     */
    @POST("api/v1/booking/{ID}/close")
    Call<BookingResponse> closeTicket(@Path("ID") int id);

    @GET("api/v1/articles/search")
    Call<ArticleResponse> getArticles(@Query("q") String article);

    /**
     * Looks up by both article and brand, reusing the ShopPartsResponse type of the parts detail
     * overload.
     */
    @GET("api/v1/articles/cross")
    Call<ShopPartsResponse> getArticleItems(@Query("article") String article, @Query("brand") String brand);

    @POST("api/v1/requests/{id}/close")
    Call<BaseResponse> closeRequest(@Path("id") int id);

    @POST("api/v1/booking/create")
    Call<BookingResponse> createTicket(@Body HashMap<String, Object> object);

    @GET
    Call<String> sendVKEvent (@Url String url,
                              @Query("p") String p,
                              @Query("event") String event,
                              @Query("audience") String audience,
                              @Query("device_id") String deviceId);

    //Pages delivery
    @GET("api/v1/pages-delivery/cities")
    Call<DeliveryCitiesResponse> getDeliveryCities();
    /**
     * city_id is an int query value; the reply nests the DeliveryInfo under page_delivery.
     */
    @GET("api/v1/pages-delivery/info")
    Call<DeliveryInfoResponse> getDeliveryInfo(@Query("city_id") int id);

    /**
     * Both ids go in the query string of a POST with no body.
     */
    @POST("api/v1/stats/calls/count")
    Call<BaseResponse> wantCall(@Query("request_id") int reqid, @Query("shop_id") int shopid);

    @GET("api/v1/orders")
    Call<PlacedOrdersResponse> getPlacedOrders(@Query("car_profile") String profile);

    /**
     * Posts a refund body; getBack reads refunds for a profile as BackResponse.
     */
    @POST("api/v1/orders/refunds")
    Call<BaseResponse> sendBack(@Body HashMap<String, Object> map);

    @GET("api/v1/refunds")
    Call<BackResponse> getBack(@Query("car_profile") String id);

    @POST("api/v1/receipt/missing")
    Call<BaseResponse> missingReceipt(@Body HashMap<String, Object> map);

    @POST("api/v1/support/messages")
    Call<MessagesResponse> addSupportMessage(@Body HashMap<String, Object> object);

    /**
     * Same path as addSupportMessage: a GET with a query map reads messages, while a POST with a
     * body adds one.
     */
    @GET("api/v1/support/messages")
    Call<MessagesResponse> getSupportMessages(@QueryMap HashMap<String, Object> object);

    /**
     * Each map entry becomes one query parameter of the banner request.
     */
    @GET("api/v1/banners/get")
    Call<BannerResponse> getBanner(@QueryMap HashMap<String, Object> object);
}

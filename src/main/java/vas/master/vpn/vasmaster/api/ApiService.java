/*
 * Declares the endpoints that Retrofit turns into calls at runtime; each method name's path is
 * appended to the base URL. @FieldMap methods send every map entry as a form field, and @Field
 * methods send the device cuid only. Nothing is sent until the returned Observable is subscribed.
 */
package vas.master.vpn.vasmaster.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import vas.master.vpn.vasmaster.http.BaseAppResponse;
import vas.master.vpn.vasmaster.model.AddTimeModel;
import vas.master.vpn.vasmaster.model.BeanModel;
import vas.master.vpn.vasmaster.model.MoreAppModel;
import vas.master.vpn.vasmaster.model.UrlVpnModel;

/**
 * The app's HTTP API, relative to Global.SERVER_BASE; every call is a form POST answered with a
 * BaseAppResponse in JSON.
 */
public interface ApiService {

    /**
     * The map's keys become form field names and its values are sent as strings, so callers choose
     * the exact fields.
     */
    @FormUrlEncoded
    @POST("ssurl")
    Observable<BaseAppResponse<UrlVpnModel>> getSSUrl(@FieldMap Map<String, Object> options);

    /**
     * The Integer in data is the device's left time in seconds, as GlobalHttpUtil.checkInstall
     * reads it.
     */
    @FormUrlEncoded
    @POST("checkinstall")
    Observable<BaseAppResponse<Integer>> checkInstall(@Field("cuid") String cuid);

    @FormUrlEncoded
    @POST("lucky")
    Observable<BaseAppResponse<AddTimeModel>> getLucky(@FieldMap Map<String, Object> options);

    /**
     * The response body is parsed into Object because callers ignore it.
     */
    @FormUrlEncoded
    @POST("reducetime")
    Observable<BaseAppResponse<Object>> reduceTime(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("serverlist")
    Observable<BaseAppResponse<List<BeanModel.DetailVpn>>> getServerList(@Field("cuid") String cuid);

    @FormUrlEncoded
    @POST("moreapps")
    Observable<BaseAppResponse<ArrayList<MoreAppModel>>> getMoreApps(@Field("cuid") String cuid);
}

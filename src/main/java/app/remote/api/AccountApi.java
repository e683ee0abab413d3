package app.remote.api;

import app.base.lib.util.RxSchedulers;

import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;

import app.presenter.CommonParams;
import app.risk.device.BlackBoxProvider;

import io.reactivex.Observable;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmAccessKey;
import com.bravatro.zoulukanshijie.remote.model.VmApprenticeIndex;
import com.bravatro.zoulukanshijie.remote.model.VmResultBoolean;
import com.bravatro.zoulukanshijie.remote.model.VmUserInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Client for user and friend endpoints. Paths under bp/user go through buildSecondaryUrl and paths
 * under shua-world/friend through buildApiUrl, so keep each path with the builder it uses now.
 */
public class AccountApi extends BaseApi {

    /**
     * BlackBoxProvider.blackBox is read at call time. Retrofit rejects a null value in a query
     * map, so a null authCode or blackBox that ParamBuilder keeps makes the call fail.
     */
    public Observable<VmAccessKey> loginByWechat(String authCode) {
        ParamBuilder params = ParamBuilder.create();
        params.put("authCode", authCode);
        params.put("blackBox", BlackBoxProvider.blackBox);
        return createService(UserService.class)
                .fetchAccessKey(
                        buildSecondaryUrl(REG_BY_WECHAT),
                        CommonParams.buildParams(),
                        params.build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmAccessKey> register() {
        return createService(UserService.class)
                .fetchAccessKey(buildSecondaryUrl(REG), CommonParams.buildParams(), ParamBuilder.create().build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmUserInfo> getUserInfo() {
        return createService(UserService.class)
                .fetchUserInfo(buildSecondaryUrl(USER_INFO), CommonParams.buildParams(), ParamBuilder.create().build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Location and installed apps go in a form-encoded POST body, not the query string. Their
     * service methods already return VmResultBoolean, so there is no ResponseMapper.
     */
    public Observable<VmResultBoolean> uploadLocation(double lat, double lon) {
        ParamBuilder params = ParamBuilder.create();
        params.put("lat", lat);
        params.put("lon", lon);
        return createService(UserService.class)
                .postLocation(buildSecondaryUrl(UPLOAD_LBS), CommonParams.buildParams(),
                        params.build())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmResultBoolean> uploadInstalledApps(String pkgNames) {
        ParamBuilder params = ParamBuilder.create();
        params.put("pkgNames", pkgNames);
        return createService(UserService.class)
                .postInstalledApps(buildSecondaryUrl(UPLOAD_INSTALLED), CommonParams.buildParams(),
                        params.build())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Both friend lists share fetchApprentices and the VmApprenticeIndex shape. Only
     * listApprentices sends a status filter.
     */
    public Observable<List<VmApprenticeIndex>> listApprentices(int pageIndex, int pageSize, int status) {
        ParamBuilder params = ParamBuilder.create();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("status", status);
        return createService(UserService.class)
                .fetchApprentices(buildApiUrl(PRENTICE_LIST), CommonParams.buildParams(),
                        params.build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<List<VmApprenticeIndex>> listDisciples(int pageIndex, int pageSize) {
        ParamBuilder params = ParamBuilder.create();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        return createService(UserService.class)
                .fetchApprentices(buildApiUrl(DISCIPLE_LIST), CommonParams.buildParams(),
                        params.build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    public AccountApi() {
    }

    /**
     * Created once on first access to this holder. The constructor stays public, so this is the
     * shared instance, not the only possible one.
     */
    public static class SingletonHolder {
        public static final AccountApi instance = new AccountApi();
    }

    public static AccountApi getInstance() {
        return AccountApi.SingletonHolder.instance;
    }

    public interface UserService {
        @GET
        Observable<BaseResponse<VmAccessKey>> fetchAccessKey(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<BaseResponse<VmUserInfo>> fetchUserInfo(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @FormUrlEncoded
        @POST
        Observable<VmResultBoolean> postLocation(@Url String url, @HeaderMap Map<String, Object> header, @FieldMap Map<String, Object> map);

        @FormUrlEncoded
        @POST
        Observable<VmResultBoolean> postInstalledApps(@Url String url, @HeaderMap Map<String, Object> header, @FieldMap Map<String, Object> map);

        @GET
        Observable<BaseResponse<List<VmApprenticeIndex>>> fetchApprentices(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);
    }

    private static final String REG_BY_WECHAT = "bp/user/bindOrLoginByWechat";
    private static final String REG = "bp/user/register";
    private static final String USER_INFO = "bp/user/info";
    private static final String UPLOAD_LBS = "bp/user/uploadLbs";
    private static final String UPLOAD_INSTALLED = "bp/user/uploadInstalledApps";
    private static final String PRENTICE_LIST = "shua-world/friend/myPrenticeList";
    private static final String DISCIPLE_LIST = "shua-world/friend/myDiscipleList";
}

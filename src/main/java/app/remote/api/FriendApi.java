/*
 * Queries the server about friend binding for a given master ID and about video water information.
 * Each is a GET with the common headers and a query map, and each returns the parsed body directly
 * on the shared schedulers.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;

import com.bravatro.zoulukanshijie.remote.model.VmResultInt;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class FriendApi extends BaseApi {

    /**
     * 查询绑定状态
     *
     * @return 绑定状态
     */
    public Observable<VmResultString> queryBoundStatus(String masterId) {
        FriendService api = createService(FriendService.class);
        String url = buildApiUrl("shua-world/friend/bound");
        Map<String, Object> params = CommonParams.buildParams();
        // masterId is the only query value. Device and user identity travel in the common headers.
        Map<String, Object> query = ParamBuilder.create()
                .put("masterId", masterId)
                .build();

        return api.fetchBound(url, params, query)
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 查询视频water信息
     *
     * @return 结果
     */
    public Observable<VmResultInt> getWaterVideo() {
        FriendService api = createService(FriendService.class);
        String url = buildApiUrl("shua-world/get/video/water");
        Map<String, Object> params = CommonParams.buildParams();
        Map<String, Object> query = ParamBuilder.create().build();

        // The query map is empty, so the request carries only headers. Both service methods
        // declare the result type as the body, so no ResponseMapper is applied.
        return api.fetchWaterVideo(url, params, query)
                .compose(RxSchedulers.applySchedulers());
    }

    // 好友接口 ==========================================================================================================>

    public interface FriendService {

        // 查询绑定状态
        @GET
        Observable<VmResultString> fetchBound(@Url String url,
                                              @HeaderMap Map<String, Object> headerParams,
                                              @QueryMap Map<String, Object> query);

        // 查询视频water信息
        @GET
        Observable<VmResultInt> fetchWaterVideo(@Url String url,
                                                @HeaderMap Map<String, Object> headerParams,
                                                @QueryMap Map<String, Object> query);
    }

    /**
     * Holds the instance so it is created on first use of Holder, once even with concurrent
     * callers. The outer getInstance simply delegates here.
     */
    public static class Holder {
        public static final FriendApi INSTANCE = new FriendApi();

        public static FriendApi getInstance() {
            return INSTANCE;
        }
    }

    public static FriendApi getInstance() {
        return Holder.getInstance();
    }

    private FriendApi() {
    }
}

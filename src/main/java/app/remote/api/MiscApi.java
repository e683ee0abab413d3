/*
 * Groups four GET requests: version check, account info, share link and task completion. Each goes
 * to a fixed absolute path declared on MiscService, with the common parameters as headers.
 * Version, account and share-link results come wrapped in BaseResponse and are unwrapped by
 * ResponseMapper, while the task result is delivered as parsed. Every call runs on the shared
 * schedulers.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;
import app.base.lib.net.RetrofitProvider;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmCheckVersion;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;
import com.bravatro.zoulukanshijie.remote.model.VmShareUrl;
import com.bravatro.zoulukanshijie.song.model.VmAccountInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public class MiscApi extends BaseApi {

    /**
     * 检查版本信息
     *
     * @return 版本信息
     */
    public Observable<VmCheckVersion> checkVersion() {
        // Creates the service straight from RetrofitProvider, the same call createService makes.
        // No URL is built because the path comes from the @GET annotation.
        MiscService api = RetrofitProvider.getInstance().create(MiscService.class);
        Map<String, Object> params = CommonParams.buildParams();
        // The query map is empty, so only the header parameters identify the caller.
        Map<String, Object> query = ParamBuilder.create().build();

        // Because the @GET paths start with a slash, Retrofit resolves them from the host root of
        // its base URL and ignores any path that base URL has.
        return api.fetchVersionCheck(params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取账户信息
     *
     * @return 账户信息
     */
    public Observable<VmAccountInfo> getAccountInfo() {
        MiscService api = RetrofitProvider.getInstance().create(MiscService.class);
        Map<String, Object> params = CommonParams.buildParams();
        Map<String, Object> query = ParamBuilder.create().build();

        return api.fetchAccountMessage(params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 完成任务
     *
     * @return 是否成功
     */
    public Observable<VmResultString> finishTask(int taskId) {
        MiscService api = RetrofitProvider.getInstance().create(MiscService.class);
        Map<String, Object> params = CommonParams.buildParams();
        // taskId is the only query value and is sent as given.
        Map<String, Object> query = ParamBuilder.create()
                .put("taskId", taskId)
                .build();

        // finishTask declares VmResultString as the body type, so there is no envelope to unwrap.
        return api.finishTask(params, query)
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取分享链接信息
     *
     * @return 分享链接信息
     */
    public Observable<VmShareUrl> getShareUrl() {
        MiscService api = RetrofitProvider.getInstance().create(MiscService.class);
        Map<String, Object> params = CommonParams.buildParams();
        Map<String, Object> query = ParamBuilder.create().build();

        // ResponseMapper yields the VmShareUrl payload.
        return api.fetchShareUrl(params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    // 其它接口 ==========================================================================================================>

    public interface MiscService {

        // 检查版本
        @GET("/shua-world/version/check")
        Observable<BaseResponse<VmCheckVersion>> fetchVersionCheck(@HeaderMap Map<String, Object> headerParams,
                                                                   @QueryMap Map<String, Object> query);

        // 获取账户信息
        @GET("/shua-world/user/message")
        Observable<BaseResponse<VmAccountInfo>> fetchAccountMessage(@HeaderMap Map<String, Object> headerParams,
                                                                    @QueryMap Map<String, Object> query);

        // 获取分享链接信息
        @GET("/shua-world/invite/shareUrl")
        Observable<BaseResponse<VmShareUrl>> fetchShareUrl(@HeaderMap Map<String, Object> headerParams,
                                                           @QueryMap Map<String, Object> query);

        // 完成任务
        @GET("/shua-world/task/business/finish")
        Observable<VmResultString> finishTask(@HeaderMap Map<String, Object> headerParams,
                                              @QueryMap Map<String, Object> query);
    }

    // Holder ==========================================================================================================>

    public static class Holder {
        /**
         * Created on first use of Holder. JVM class initialization builds it lazily and only once,
         * even with concurrent callers.
         */
        public static final MiscApi INSTANCE = new MiscApi();

        public static MiscApi getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Delegates to Holder, so the instance is created on the first call.
     */
    public static MiscApi getInstance() {
        return Holder.getInstance();
    }

    private MiscApi() {
    }
}

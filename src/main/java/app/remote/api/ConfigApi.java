/*
 * Requests app configuration, a red-bag reward and paged contribution records, each through
 * ConfigService with the common parameters as headers and results delivered on the shared
 * schedulers. Config and records arrive wrapped in BaseResponse and are unwrapped by
 * ResponseMapper. The red-bag result is passed through as parsed.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.remote.model.VmIncomeItem;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ConfigApi extends BaseApi {

    /**
     * 获取配置信息
     *
     * @return 配置
     */
    public Observable<VmConf> getConfig() {
        ConfigService api = createService(ConfigService.class);
        String url = buildApiUrl("shua-world/app/common");
        Map<String, Object> params = CommonParams.buildParams();

        // fetchConfig takes no query map, so only the header parameters travel with this request.
        return api.fetchConfig(url, params)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取红包奖励
     *
     * @return 结果
     */
    public Observable<VmResultInt> getRedBag() {
        ConfigService api = createService(ConfigService.class);
        // This is a relative URL with no leading slash. Retrofit resolves it against the base URL
        // of its Retrofit instance, replacing whatever follows that URL's last slash, unlike the
        // absolute URLs built with buildApiUrl.
        String url = "shua-world/app/redBag";
        Map<String, Object> params = CommonParams.buildParams();
        Map<String, Object> query = ParamBuilder.create().build();

        return api.fetchRedBag(url, params, query)
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取贡献列表
     *
     * @return 贡献列表
     */
    public Observable<List<VmIncomeItem>> getContributeRecords(int pageIndex, int pageSize) {
        ConfigService api = createService(ConfigService.class);
        String url = buildApiUrl("shua-world/earningsPage/contributeRecordList");
        Map<String, Object> params = CommonParams.buildParams();
        // pageIndex and pageSize are passed through unchanged, with no range check here.
        Map<String, Object> query = ParamBuilder.create()
                .put("pageIndex", pageIndex)
                .put("pageSize", pageSize)
                .build();

        return api.fetchContributeRecords(url, params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    // 配置接口 ==========================================================================================================>

    public interface ConfigService {

        @GET
        Observable<BaseResponse<VmConf>> fetchConfig(@Url String url,
                                                     @HeaderMap Map<String, Object> headerParams);

        @GET
        Observable<BaseResponse<List<VmIncomeItem>>> fetchContributeRecords(@Url String url,
                                                                            @HeaderMap Map<String, Object> headerParams,
                                                                            @QueryMap Map<String, Object> query);

        /**
         * Declared with VmResultInt as the body itself, not a BaseResponse, which is why getRedBag
         * applies no ResponseMapper.
         */
        @GET
        Observable<VmResultInt> fetchRedBag(@Url String url,
                                            @HeaderMap Map<String, Object> headerParams,
                                            @QueryMap Map<String, Object> query);
    }

    // Holder ==========================================================================================================>

    public static class Holder {
        /**
         * Created on first use of Holder. JVM class initialization gives one lazily built instance
         * shared by every getInstance call.
         */
        public static final ConfigApi INSTANCE = new ConfigApi();
    }

    public static ConfigApi getInstance() {
        return Holder.INSTANCE;
    }

    private ConfigApi() {
    }
}

/*
 * Loads lucky-award info and claims a lucky reward through form-encoded POST requests. The common
 * parameters go in the headers and the per-call values go in as form fields. The award info is
 * unwrapped from BaseResponse by ResponseMapper, the reward result is delivered as parsed, and
 * both run on the shared schedulers.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmLuckyInfo;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class LuckyApi extends BaseApi {

    /**
     * 获取Lucky模块信息
     *
     * @return Lucky信息
     */
    public Observable<VmLuckyInfo> getLuckyInfo(int type, boolean scanVideo, int num) {
        LuckyService api = createService(LuckyService.class);
        // A relative path with no leading slash, so Retrofit resolves it under the path of its
        // base URL rather than through buildApiUrl.
        String url = "shua-world/lucky/award/message";
        Map<String, Object> params = CommonParams.buildParams();
        // scanVideo becomes 1 or 0, so true sends scanVideo=1.
        Map<String, Object> fields = ParamBuilder.create()
                .put("type", type)
                .put("scanVideo", scanVideo ? 1 : 0)
                .put("num", num)
                .build();

        // fetchLuckyAward is @FormUrlEncoded, so the fields map becomes a form body such as
        // type=2&scanVideo=1&num=5.
        return api.fetchLuckyAward(url, params, fields)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 领取Lucky奖励
     *
     * @return 是否成功
     */
    public Observable<VmResultInt> getLuckyReward(int index, int type) {
        LuckyService api = createService(LuckyService.class);
        String url = "shua-world/lucky/get/reward";
        Map<String, Object> params = CommonParams.buildParams();
        // index and type are sent as form fields exactly as given, with no range check here.
        Map<String, Object> fields = ParamBuilder.create()
                .put("index", index)
                .put("type", type)
                .build();

        // The service declares VmResultInt as the body itself, so no ResponseMapper is applied.
        return api.fetchLuckyReward(url, params, fields)
                .compose(RxSchedulers.applySchedulers());
    }

    // Lucky ==========================================================================================================>

    public interface LuckyService {

        // 获取Lucky信息
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmLuckyInfo>> fetchLuckyAward(@Url String url,
                                                              @HeaderMap Map<String, Object> headerParams,
                                                              @FieldMap Map<String, Object> fields);

        // 领取Lucky奖励
        @FormUrlEncoded
        @POST
        Observable<VmResultInt> fetchLuckyReward(@Url String url,
                                                 @HeaderMap Map<String, Object> headerParams,
                                                 @FieldMap Map<String, Object> fields);
    }

    // Holder ==========================================================================================================>

    public static class Holder {
        /**
         * Created on first use of Holder. JVM class initialization makes this lazy and builds it
         * only once, even with concurrent callers.
         */
        public static final LuckyApi INSTANCE = new LuckyApi();

        public static LuckyApi getInstance() {
            return INSTANCE;
        }
    }

    public static LuckyApi getInstance() {
        return LuckyApi.Holder.getInstance();
    }
}

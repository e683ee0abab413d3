/*
 * Handles user requests for ticket tiers (rateDetail), exchanging a ticket by ID, and loading the
 * DecList and RateList records from a given time. Each call sends the common parameters as headers
 * to a fixed absolute path on UserService and runs on the shared schedulers. All but the exchange
 * unwrap their BaseResponse with ResponseMapper.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmDecInfo;
import com.bravatro.zoulukanshijie.remote.model.VmRateInfo;
import com.bravatro.zoulukanshijie.remote.model.VmTickets;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class UserApi extends BaseApi {

    /**
     * 兑换
     *
     * @param id 档位ID
     */
    public Observable<BaseResponse> exchangeTicket(String id) {
        UserService api = createService(UserService.class);
        // The endpoint comes from the leading-slash path on the @POST annotation, so Retrofit
        // resolves it from the host root of its base URL.
        Map<String, Object> params = CommonParams.buildParams();
        // id is sent in the form body because postExchangeTicket is a @FormUrlEncoded POST.
        Map<String, Object> fields = ParamBuilder.create()
                .put("id", id)
                .build();

        // With no ResponseMapper step, the caller receives the BaseResponse envelope unchanged.
        return api.postExchangeTicket(params, fields)
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取扣减明细
     *
     * @return 扣减明细
     */
    public Observable<VmDecInfo> getDecInfo(long createTime) {
        UserService api = createService(UserService.class);
        Map<String, Object> params = CommonParams.buildParams();

        // The caller's createTime is sent under the query name lastTime, written out as a decimal
        // number.
        Map<String, Object> query = ParamBuilder.create()
                .put("lastTime", createTime)
                .build();

        return api.fetchDecList(params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取提现明细
     *
     * @return 提现明细
     */
    public Observable<VmRateInfo> getRateInfo(long createTime) {
        UserService api = createService(UserService.class);
        Map<String, Object> params = CommonParams.buildParams();

        // Same lastTime query as getDecInfo, sent to getRateList instead.
        Map<String, Object> query = ParamBuilder.create()
                .put("lastTime", createTime)
                .build();

        return api.fetchRateList(params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取提现档位
     *
     * @return 提现档位
     */
    public Observable<VmTickets> getTickets() {
        UserService api = createService(UserService.class);
        Map<String, Object> params = CommonParams.buildParams();
        // The query is empty. fetchRateDetail returns the tiers wrapped in BaseResponse, which
        // ResponseMapper unwraps to VmTickets.
        Map<String, Object> query = ParamBuilder.create().build();

        return api.fetchRateDetail(params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    // 用户接口 ==========================================================================================================>

    public interface UserService {

        // 获取提现档位
        @GET("/shua-world/user/rateDetail")
        Observable<BaseResponse<VmTickets>> fetchRateDetail(@HeaderMap Map<String, Object> headerParams,
                                                            @QueryMap Map<String, Object> query);

        // 兑换
        @FormUrlEncoded
        @POST("/shua-world/user/exchangeTicket")
        Observable<BaseResponse> postExchangeTicket(@HeaderMap Map<String, Object> headerParams,
                                                    @FieldMap Map<String, Object> fields);

        // 获取扣减明细
        @GET("/shua-world/user/getDecList")
        Observable<BaseResponse<VmDecInfo>> fetchDecList(@HeaderMap Map<String, Object> headerParams,
                                                         @QueryMap Map<String, Object> query);

        // 获取提现明细
        @GET("/shua-world/user/getRateList")
        Observable<BaseResponse<VmRateInfo>> fetchRateList(@HeaderMap Map<String, Object> headerParams,
                                                           @QueryMap Map<String, Object> query);
    }

    // Holder ==========================================================================================================>

    public static class Holder {
        /**
         * Created on first use of Holder. JVM class initialization builds it lazily and only once,
         * even with concurrent callers.
         */
        public static final UserApi INSTANCE = new UserApi();
    }

    public static UserApi getInstance() {
        return Holder.INSTANCE;
    }

    private UserApi() {
    }
}

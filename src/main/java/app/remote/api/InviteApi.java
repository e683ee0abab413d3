/*
 * Handles inviter requests: loading an inviter's info, binding to an inviter at a URL the caller
 * gives, and loading the invite page. All three build the service straight from RetrofitProvider,
 * send the common parameters as headers, and run on the shared schedulers. The info and page
 * results are unwrapped from BaseResponse, while the bind result is passed through.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;
import app.base.lib.net.RetrofitProvider;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmInvitePage;
import com.bravatro.zoulukanshijie.remote.model.VmMasterInfo;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class InviteApi extends BaseApi {

    /**
     * 获取邀请人信息
     *
     * @return 邀请人信息
     */
    public Observable<VmMasterInfo> getMasterInfo(String masterId) {
        // This is the same call createService makes. The endpoint comes from the fixed path in
        // @GET on fetchMasterInfo, so no URL is built here.
        InviteService api = RetrofitProvider.getInstance().create(InviteService.class);
        Map<String, Object> params = CommonParams.buildParams();
        Map<String, Object> query = ParamBuilder.create()
                .put("masterId", masterId)
                .build();

        // ResponseMapper replaces the BaseResponse envelope with its VmMasterInfo payload.
        return api.fetchMasterInfo(params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 绑定邀请人
     *
     * @return 是否成功
     */
    public Observable<VmResultString> bindMaster(String path, String masterId) {
        InviteService api = RetrofitProvider.getInstance().create(InviteService.class);
        Map<String, Object> params = CommonParams.buildParams();
        Map<String, Object> query = ParamBuilder.create()
                .put("masterId", masterId)
                .build();

        // path is used as the whole request URL through @Url, so the caller decides the endpoint;
        // only masterId goes in the query.
        return api.fetchBindMaster(path, params, query)
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 获取邀请好友页信息
     *
     * @return 邀请好友页信息
     */
    public Observable<VmInvitePage> getInvitePage() {
        InviteService api = RetrofitProvider.getInstance().create(InviteService.class);
        // The leading slash makes Retrofit resolve this path from the host root, dropping any path
        // that the Retrofit base URL carries.
        String url = "/shua-world/friend/invitePage";
        Map<String, Object> params = CommonParams.buildParams();
        Map<String, Object> query = ParamBuilder.create().build();

        // Same unwrapping as getMasterInfo, yielding VmInvitePage.
        return api.fetchInvitePage(url, params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    // 邀请 ==========================================================================================================>

    public interface InviteService {

        // 获取邀请人信息
        @GET("/shua-world/friend/submitBound")
        Observable<BaseResponse<VmMasterInfo>> fetchMasterInfo(@HeaderMap Map<String, Object> headerParams,
                                                               @QueryMap Map<String, Object> query);

        @GET
        Observable<BaseResponse<VmInvitePage>> fetchInvitePage(@Url String url,
                                                               @HeaderMap Map<String, Object> headerParams,
                                                               @QueryMap Map<String, Object> query);

        @GET
        Observable<VmResultString> fetchBindMaster(@Url String url,
                                                   @HeaderMap Map<String, Object> headerParams,
                                                   @QueryMap Map<String, Object> query);
    }

    // Holder ==========================================================================================================>

    public static class Holder {
        /**
         * Created on first use of Holder and returned by every getInstance call. Class
         * initialization builds it once even with concurrent callers.
         */
        public static final InviteApi INSTANCE = new InviteApi();

        public static InviteApi getInstance() {
            return INSTANCE;
        }
    }

    public static InviteApi getInstance() {
        return Holder.getInstance();
    }
}

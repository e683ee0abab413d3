/*
 * Fetches video ad information through a singleton API client. It resolves the full endpoint URL,
 * attaches the common parameters as headers and an empty query, unwraps the response envelope and
 * applies the shared schedulers.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class AdApi extends BaseApi {

    /**
     * 获取视频广告信息
     *
     * @return 广告信息
     */
    public Observable<VmResultString> getVideoAd() {
        AdService api = createService(AdService.class);
        // The path is appended to the API base URL, giving an absolute address that Retrofit uses
        // as given through @Url.
        String url = buildApiUrl("shua-world/look/ad/video");
        Map<String, Object> params = CommonParams.buildParams();
        Map<String, Object> query = ParamBuilder.create().build();

        // ResponseMapper turns the BaseResponse wrapper into its payload, so subscribers receive a
        // VmResultString rather than the envelope.
        return api.fetchVideoAd(url, params, query)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    // 视频广告接口 ==========================================================================================================>

    public interface AdService {
        // 获取视频广告信息
        @GET
        Observable<BaseResponse<VmResultString>> fetchVideoAd(@Url String url,
                                                              @HeaderMap Map<String, Object> headerParams,
                                                              @QueryMap Map<String, Object> query);
    }

    // Holder ==========================================================================================================>

    public static class Holder {
        /**
         * Created on first use of Holder. JVM class initialization makes this lazy, and only one
         * instance is created even with concurrent callers, without any locking.
         */
        public static final AdApi INSTANCE = new AdApi();
    }

    public static AdApi getInstance() {
        return Holder.INSTANCE;
    }


    private AdApi() {
    }
}

/*
 * Reports a channel click to the server. The caller's dsp and product identifiers, the device ID
 * and a millisecond timestamp go in the query, and the common parameters go in the headers. The
 * parsed result is delivered on the shared schedulers.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.base.lib.constant.AppConstants;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;

import com.bravatro.zoulukanshijie.remote.model.VmResultString;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ChannelApi extends BaseApi {

    /**
     * 上报渠道点击
     *
     * @return 结果
     */
    public Observable<VmResultString> reportClick(String dsp,
                                                  String sourceProduct,
                                                  String product) {
        ChannelService api = createService(ChannelService.class);
        String url = buildApiUrl("shua-country/inner/channel/click");
        Map<String, Object> params = CommonParams.buildParams();
        // device_id repeats AppConstants.DEVICE_ID, which the common headers also carry as
        // deviceId. ts is the current time in milliseconds as a decimal string, so each report
        // carries its own value unless two fall in the same millisecond.
        Map<String, Object> query = ParamBuilder.create()
                .put("dsp", dsp)
                .put("sourceProduct", sourceProduct)
                .put("product", product)
                .put("device_id", AppConstants.DEVICE_ID)
                .put("ts", System.currentTimeMillis() + "")
                .build();

        // There is no ResponseMapper step because the service already declares VmResultString as
        // the body type, so the object is emitted exactly as parsed.
        return api.reportChannelClick(url, params, query)
                .compose(RxSchedulers.applySchedulers());
    }

    // 渠道接口 ==========================================================================================================>

    public interface ChannelService {

        // 发起渠道部分接口调用
        @GET
        Observable<VmResultString> reportChannelClick(@Url String url,
                                                      @HeaderMap Map<String, Object> headerParams,
                                                      @QueryMap Map<String, Object> query);
    }

    // Holder ==========================================================================================================>

    public static class Holder {
        public static final ChannelApi INSTANCE = new ChannelApi();
    }

    public static ChannelApi getInstance() {
        return Holder.INSTANCE;
    }

    private ChannelApi() {
    }
}

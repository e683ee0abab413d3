/*
 * Fetches a news list for a type ID by form-encoded POST to the resource server. It sends the
 * common parameters and an encoded user-info header alongside typeId and userId fields. Before
 * each request it advances a request counter kept in preferences, and stops once the in-memory
 * copy reaches 10.
 */
package app.remote.api;

import app.presenter.CommonParams;
import app.share.media.UserInfoEncoder;
import app.base.lib.util.RxSchedulers;
import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;
import app.base.lib.net.RetrofitProvider;

import com.android.base.helper.Pref;
import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.model.VmNews;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class NewsApi extends BaseApi {
    /**
     * Mirrors the stored request_news_times as it was before the latest increment, and is only
     * updated while below 10.
     */
    public int requestTimes;

    /**
     * 获取新闻信息
     *
     * @return 新闻信息
     */
    public Observable<List<VmNews.NewsKH>> getNewsList(String typeId) {
        // Starting from an empty store, the first call sets the field to 0 and stores 1. The
        // eleventh call reads 10 and stores 11. From then on the field is 10, and both the read
        // and the write are skipped.
        if (requestTimes < 10) {
            requestTimes = Pref.getInt("request_news_times", 0);
            Pref.edit().putInt("request_news_times", requestTimes + 1).apply();
        }

        NewsService api = RetrofitProvider.getInstance().create(NewsService.class);
        // Uses the ServerConfig base URL rather than the API base URL used by buildApiUrl.
        String url = buildResourceUrl("api/news/");
        Map<String, Object> headerParams = CommonParams.buildParams();
        // Sent as its own base-key header through @Header, in addition to the common header map.
        String baseKey = UserInfoEncoder.getEncodedUserInfo();
        Map<String, Object> fields = ParamBuilder.create()
                .put("typeId", typeId)
                .put("userId", App.userId())
                .build();

        return api.fetchNews(url, headerParams, baseKey, fields)
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    // 新闻 ==========================================================================================================>

    public interface NewsService {

        // 获取新闻信息
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKH>>> fetchNews(@Url String url,
                                                                @HeaderMap Map<String, Object> headerParams,
                                                                @Header("base-key") String baseKey,
                                                                @FieldMap Map<String, Object> fields);
    }

    // Holder ==========================================================================================================>

    public static class Holder {
        public static final NewsApi INSTANCE = new NewsApi();

        public static NewsApi getInstance() {
            return INSTANCE;
        }
    }

    public static NewsApi getInstance() {
        return Holder.getInstance();
    }

    private NewsApi() {
    }
}

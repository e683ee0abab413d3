/*
 * Wraps a set of reward endpoints as RxJava Observables. Each public method builds a query map
 * with ParamBuilder and gets a Retrofit RewardService from createService. It then calls the
 * matching GET with the path from buildApiUrl and CommonParams.buildParams() as headers, and ends
 * with RxSchedulers.applySchedulers(). Calls whose service method returns a BaseResponse envelope
 * pass through ResponseMapper and emit the inner payload; the rest emit the VmResultInt or
 * VmResultString body as received. Callers reach one shared instance through getInstance().
 */
package app.remote.api;

import app.base.lib.util.RxSchedulers;

import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;

import app.presenter.CommonParams;

import io.reactivex.Observable;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmBubbleGold;
import com.bravatro.zoulukanshijie.remote.model.VmCircleSheet;
import com.bravatro.zoulukanshijie.remote.model.VmDailyTask;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;
import com.bravatro.zoulukanshijie.remote.model.VmSportDetail;
import com.bravatro.zoulukanshijie.remote.model.VmSportList;
import com.bravatro.zoulukanshijie.remote.model.VmWalkMessage;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Client for reward, gold, sport-guide, walking and common-task endpoints under shua-world. Every
 * RewardService method is a GET, so parameters always go into the query string and headers always
 * come from CommonParams.buildParams().
 */
public class RewardApi extends BaseApi {
    /**
     * Public and empty, so instances besides the shared one can be made; RewardApi itself declares
     * no instance fields, and each call builds its own service and parameter map.
     */
    public RewardApi() {}

    /**
     * Sends an empty query; the service returns a BaseResponse wrapping a list, and ResponseMapper
     * turns it into the ArrayList of VmCircleSheet that subscribers receive.
     */
    public Observable<ArrayList<VmCircleSheet>> getShaiOrders() {
        return createService(RewardService.class)
                .shaiOrdersRequest(buildApiUrl(SHAI_ORDERS), CommonParams.buildParams(), ParamBuilder.create().build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Unlike getShaiOrders there is no ResponseMapper step: the service declares VmResultInt as
     * the whole body, so any check of its contents is left to the subscriber.
     */
    public Observable<VmResultInt> joinActivity() {
        return createService(RewardService.class)
                .joinActivityRequest(buildApiUrl(JOIN_ACTI), CommonParams.buildParams(), ParamBuilder.create().build())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmBubbleGold> fetchBubbleGold(int paoId) {
        ParamBuilder params = ParamBuilder.create();
        // paoId is the only query parameter, so fetchBubbleGold(3) sends paoId=3 to the PAO_GOLD
        // path, and the BaseResponse<VmBubbleGold> is unwrapped by ResponseMapper.
        params.put("paoId", paoId);
        return createService(RewardService.class)
                .bubbleGoldRequest(buildApiUrl(PAO_GOLD), CommonParams.buildParams(), params.build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Carries nothing beyond the common headers and an empty query, and emits the raw VmResultInt
     * without unwrapping.
     */
    public Observable<VmResultInt> doubleGoldReward() {
        return createService(RewardService.class)
                .doubleGoldRequest(buildApiUrl(DOUBLE_GOLD), CommonParams.buildParams(), ParamBuilder.create().build())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Same shape as doubleGoldReward: empty query, raw VmResultInt.
     */
    public Observable<VmResultInt> saveGold() {
        return createService(RewardService.class)
                .saveGoldRequest(buildApiUrl(SAVE_GOLD), CommonParams.buildParams(), ParamBuilder.create().build())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmSportDetail> getSportDetail(String id) {
        ParamBuilder params = ParamBuilder.create();
        // id travels as a String, so getSportDetail("7") sends id=7 to SPORT_DETAIL and emits the
        // VmSportDetail taken out of its BaseResponse.
        params.put("id", id);
        return createService(RewardService.class)
                .sportDetailRequest(buildApiUrl(SPORT_DETAIL), CommonParams.buildParams(), params.build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Empty query; emits the list unwrapped from its BaseResponse envelope.
     */
    public Observable<ArrayList<VmSportList>> getSportList() {
        return createService(RewardService.class)
                .sportListRequest(buildApiUrl(SPORT_LIST), CommonParams.buildParams(), ParamBuilder.create().build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Emits a single VmDailyTask unwrapped from its envelope, not a list of tasks.
     */
    public Observable<VmDailyTask> getCommonTasks() {
        return createService(RewardService.class)
                .commonTaskListRequest(buildApiUrl(COMMON_TASK_LIST), CommonParams.buildParams(), ParamBuilder.create().build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmResultInt> receiveCommonTask(int taskId) {
        ParamBuilder params = ParamBuilder.create();
        // Sends the same taskId parameter as finishCommonTask but to a different path and with a
        // different result type: this one yields VmResultInt, the other VmResultString, and
        // neither is unwrapped.
        params.put("taskId", taskId);
        return createService(RewardService.class)
                .receiveCommonTaskRequest(buildApiUrl(RECEIVE_COMMON_TASK), CommonParams.buildParams(), params.build())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmResultString> finishCommonTask(int taskId) {
        ParamBuilder params = ParamBuilder.create();
        // finishCommonTask(5) sends taskId=5 to the FINISH_COMMON_TASK path.
        params.put("taskId", taskId);
        return createService(RewardService.class)
                .finishCommonTaskRequest(buildApiUrl(FINISH_COMMON_TASK), CommonParams.buildParams(), params.build())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Takes no task id, unlike finishCommonTask, and emits a raw VmResultString, as shareTask
     * does.
     */
    public Observable<VmResultString> finishAdVideoTask() {
        return createService(RewardService.class)
                .adVideoTaskRequest(buildApiUrl(AD_VIDEO_TASK), CommonParams.buildParams(), ParamBuilder.create().build())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmResultString> shareTask() {
        return createService(RewardService.class)
                .shareTaskRequest(buildApiUrl(SHARE_TASK), CommonParams.buildParams(), ParamBuilder.create().build())
                .compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmWalkMessage> updateStep(int stepCount) {
        ParamBuilder params = ParamBuilder.create();
        // updateStep(1200) sends stepCount=1200. This method does no range check, so zero or
        // negative counts go out as given, and the resulting VmWalkMessage is unwrapped by
        // ResponseMapper.
        params.put("stepCount", stepCount);
        return createService(RewardService.class)
                .walkStepRequest(buildApiUrl(UPDATE_STEP), CommonParams.buildParams(), params.build())
                .map(new ResponseMapper<>())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Delegates to SingletonHolder, whose static field is created when that class is first
     * initialized, so the shared RewardApi is built once and lazily under JVM class-initialization
     * rules.
     */
    public static RewardApi getInstance() {
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public static final RewardApi instance = new RewardApi();

        public static RewardApi getInstance() {
            return instance;
        }
    }

    public interface RewardService {
        @GET
        Observable<BaseResponse<ArrayList<VmCircleSheet>>> shaiOrdersRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultInt> joinActivityRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<BaseResponse<ArrayList<VmSportList>>> sportListRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<BaseResponse<VmSportDetail>> sportDetailRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultInt> doubleGoldRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<BaseResponse<VmBubbleGold>> bubbleGoldRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultInt> saveGoldRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<BaseResponse<VmWalkMessage>> walkStepRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultString> finishCommonTaskRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultString> adVideoTaskRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultInt> receiveCommonTaskRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<BaseResponse<VmDailyTask>> commonTaskListRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultString> shareTaskRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

    }

    /**
     * Relative paths passed to buildApiUrl, each used by exactly one RewardApi method.
     */
    private static final String SHAI_ORDERS = "shua-world/shai/order";
    private static final String JOIN_ACTI = "shua-world/activity/join";
    private static final String PAO_GOLD = "shua-world/reward/paopao";
    private static final String DOUBLE_GOLD = "shua-world/gold/double/reward";
    private static final String SAVE_GOLD = "shua-world/receive/save/gold";
    private static final String SPORT_LIST = "shua-world/sport/guide/list";
    private static final String SPORT_DETAIL = "shua-world/sport/guide/detail";
    private static final String UPDATE_STEP = "shua-world/walk/update/step";
    private static final String FINISH_COMMON_TASK = "shua-world/task/common/finish";
    private static final String COMMON_TASK_LIST = "shua-world/task/common/list";
    private static final String RECEIVE_COMMON_TASK = "shua-world/task/receive/common";
    private static final String AD_VIDEO_TASK = "shua-world/task/common/adVideo";
    private static final String SHARE_TASK = "shua-world/task/common/share";
}

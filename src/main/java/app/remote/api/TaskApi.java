/*
 * Exposes three task calls as RxJava Observables. Each method gets a TaskService from
 * createService and resolves its path with buildApiUrl. It sends CommonParams.buildParams() as
 * headers and a ParamBuilder map as the query, then applies RxSchedulers.applySchedulers(). Only
 * getBusinessList unwraps a BaseResponse through ResponseMapper; receiveTask and cashOut emit the
 * raw VmResultInt.
 */
package app.remote.api;

import app.base.lib.util.RxSchedulers;

import app.base.lib.net.ParamBuilder;
import app.base.lib.net.ResponseMapper;

import app.presenter.CommonParams;

import io.reactivex.Observable;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.remote.model.VmBusinessList;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Client for the task endpoints under shua-world/task. Every TaskService method is a GET, so
 * parameters always travel in the query string, with CommonParams.buildParams() sent as headers.
 */
public class TaskApi extends BaseApi {

    /**
     * instance is created when SingletonHolder is first initialized, which the outer getInstance()
     * triggers, giving one lazily built TaskApi.
     */
    public static class SingletonHolder {
        public static final TaskApi instance = new TaskApi();

        public static TaskApi getInstance() {
            return instance;
        }
    }

    public static TaskApi getInstance() {
        return SingletonHolder.getInstance();
    }

    public Observable<VmBusinessList> getBusinessList() {
        return createService(TaskService.class)
                .businessListRequest(buildApiUrl(PATH), CommonParams.buildParams(), ParamBuilder.create().build())
                .map(new ResponseMapper<>()).compose(RxSchedulers.applySchedulers());
    }

    public Observable<VmResultInt> receiveTask(int taskId) {
        ParamBuilder params = ParamBuilder.create();
        // receiveTask(4) sends taskId=4 to the business receive path and emits VmResultInt without
        // unwrapping.
        params.put("taskId", taskId);
        return createService(TaskService.class)
                .receiveTaskRequest(buildApiUrl(PATH_RECEIVE), CommonParams.buildParams(), params.build())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Takes no amount or account and sends an empty query, so only the common headers go with the
     * request.
     */
    public Observable<VmResultInt> cashOut() {
        return createService(TaskService.class)
                .cashTask(buildApiUrl(PATH_CASH), CommonParams.buildParams(), ParamBuilder.create().build())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * Public, so separate instances can exist alongside the shared one.
     */
    public TaskApi() {
    }

    public interface TaskService {

        @GET
        Observable<BaseResponse<VmBusinessList>> businessListRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultInt> receiveTaskRequest(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

        @GET
        Observable<VmResultInt> cashTask(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);
    }

    private static final String PATH = "shua-world/task/business/list";
    private static final String PATH_RECEIVE = "shua-world/task/business/receive";
    private static final String PATH_CASH = "shua-world/task/cash";
}

package com.talvitra.qiao.client.root;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;
import java.util.Map;

/**
 * 父类接口
 */
public interface IRoot {

    /**
     * Called first from RootActivity.onCreate and RootFragment.onCreateView, before view injection
     * and before initDatas.
     */
    public abstract void setView();

    public abstract void initDatas();

    /**
     * Implementations hand back one client that is created on first use and reused by every
     * doRequest.
     */
    public HttpUtils getHttpInstance();

    /**
     * 执行请求
     *
     * @param params
     * @param type   请求类型
     */
    public abstract void doRequest(RequestParams params, int type);

    /**
     * 请求网络
     *
     * @param msg
     */
    public abstract void OnHttpNetWork(String msg);

    /**
     * 请求成功处理逻辑
     *
     * @param msg
     * @param type 请求类型
     */
    public abstract void OnHttpTaskComplete(String msg, int type);

    /**
     * 请求失败
     *
     * @param msg
     */
    public abstract void OnHttpFailure(String msg);

    public abstract Map<String, String> getContent(String result);

    public abstract List<Map> getLists(String result);

    public abstract boolean isSuccess(String result);
}

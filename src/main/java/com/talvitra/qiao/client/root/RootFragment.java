/*
 * Base fragment with the same IRoot request contract as RootActivity, but with its own shared
 * HttpUtils. onCreateView stores the inflater, then calls setView, which is expected to call
 * setContentView to inflate and inject the root view. It then calls initDatas and returns that
 * view. Requests POST to Constant.ROOT_URL, and results go to OnHttpTaskComplete with the caller's
 * type. A missing network goes to OnHttpNetWork and a failed request to OnHttpFailure.
 */
package com.talvitra.qiao.client.root;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.sign.Constant;
import com.talvitra.qiao.client.utils.DebugLog;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public abstract class RootFragment extends Fragment implements IRoot {
    private static final String TAG="RootFragment";
    /**
     * Static and separate from the one in RootActivity; a single instance serves every
     * RootFragment subclass.
     */
    private static HttpUtils mHttpUtils = null;
    /**
     * This stays null unless setContentView runs; in that case onCreateView returns null and the
     * fragment has no view.
     */
    private View v;
    private LayoutInflater inflater = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        setView();
        // initDatas runs after setView so injected views are already bound.
        initDatas();
        return v;
    }

    /**
     * Works only after onCreateView has stored the inflater, because before that the field is
     * null. Inflating with a null parent drops the layout_ attributes of the layout's root
     * element.
     */
    public void setContentView(int resourId) {
        v = inflater.inflate(resourId, null);
        ViewUtils.inject(this, v);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public View getRootView() {
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.deMode()) {
            // Every subclass reports under the same page name because TAG is fixed, and tracking
            // runs only when DebugLog.deMode() returns true.
            MobclickAgent.onPageStart(TAG);
            MobclickAgent.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DebugLog.deMode()) {
            MobclickAgent.onPageEnd(TAG);
            MobclickAgent.onPause(this.getActivity());
        }
    }
    @Override
    public HttpUtils getHttpInstance() {
        if (mHttpUtils == null) {
            mHttpUtils = new HttpUtils();
        }
        return mHttpUtils;
    }

    @Override
    public void doRequest(RequestParams params, final int type) {
        if (!NetWorkUtil.checkNet(getActivity())) {
            // With no network, no request is sent and the message goes to OnHttpNetWork instead of
            // a toast.
            OnHttpNetWork(getActivity().getResources().getString(R.string
                    .check_network));
        } else {
            getHttpInstance().send(HttpRequest.HttpMethod.POST,
                    Constant.ROOT_URL, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            OnHttpTaskComplete(responseInfo.result, type);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Read through the application: the fragment may be detached by
                            // the time the response arrives.
                            OnHttpFailure(RootApp.getApp().getString(R.string.request_wrong));

                        }
                    });
        }
    }

    @Override
    public Map<String,String> getContent(String result) {
        return ResultUitl.getContent(result);
    }

    @Override
    public List<Map> getLists(String result) {
        return ResultUitl.getLists(result);
    }

    @Override
    public boolean isSuccess(String result) {
        return ResultUitl.isSuccess(result);
    }
}

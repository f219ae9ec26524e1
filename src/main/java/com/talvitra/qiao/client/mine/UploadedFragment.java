/*
 * Shows the user's uploaded media as a paged pull-to-refresh list and lets rows be deleted.
 * loadDatas sends a datas.medialist request tagged 0 for the page in pageNum. OnHttpTaskComplete
 * then appends the rows, advances pageNum and ends the refresh. A pull from the top, a
 * PublicReceiver broadcast and the empty view's retry all go back through loadDatas. A delete runs
 * from the adapter's callback through a confirm dialog to deleteItem, whose request is tagged 1
 * and whose reply removes the row; pageNum, isReflesh and flag are shared between the request side
 * and the response side.
 */
package com.talvitra.qiao.client.mine;

import android.widget.ListView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.UploadedAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.ExitLoginDialogUtil;
import com.talvitra.qiao.client.utils.PublicReceiver;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的上传
 */
public class UploadedFragment extends RootFragment {
    // UI---------------
    @ViewInject(R.id.emptyR)
    private EmptyRelativeLayout emptyR;
    @ViewInject(R.id.lvTeacherList)
    private PullToRefreshListView lvTeacherList;
    /**
     * Confirm dialog shown for every delete; its confirm callback, set in initDatas, is what
     * actually sends the delete request.
     */
    private ExitLoginDialogUtil mExitLoginDialogUtil = null;
    // Datas---------------
    private List<Map> datasUploaded = new ArrayList<Map>();
    private UploadedAdapter mAdapter = null;
    private String userId = null;
    /**
     * Used only as a monitor: the response handler calls notify on it when flag is false, and
     * nothing in this class waits on it.
     */
    private Thread mThread = new Thread();
    /**
     * Set true by each loadDatas; the next page response clears it and ends the pull-to-refresh
     * animation.
     */
    private boolean flag = true;
    /**
     * Next page to request, 1-based; it advances only after a non-empty page arrives, so pageNum
     * == 1 means no page has loaded since the last reset.
     */
    private int pageNum = 1;
    private PublicReceiver mPublicReceiver = null;
    /**
     * Row index picked in the adapter's delete callback; the delete request reads it.
     */
    private int deletePos = -1;
    /**
     * The row the delete request was sent for, removed when the response arrives even if the
     * list was reloaded meanwhile.
     */
    private Map deleteRow = null;
    /**
     * True after a top pull or a broadcast, telling the next non-empty page response to clear the
     * old rows first; only a bottom pull sets it back to false.
     */
    private boolean isReflesh = false;

    @Override
    public void setView() {
        setContentView(R.layout.listview_layout);
    }

    @Override
    public void initDatas() {
        // 删除
        mExitLoginDialogUtil = new ExitLoginDialogUtil(getActivity(), "确定删除该素材？");
        mExitLoginDialogUtil.setResult(new ExitLoginDialogUtil.DoConfirm() {
            @Override
            public void result() {
                // Uses the row index the adapter reported when its delete action was tapped.
                deleteItem(deletePos);
            }
        });
        // 列表
        userId = UserUtil.getUserId(getActivity());
        mAdapter = new UploadedAdapter(getActivity(), datasUploaded);
        lvTeacherList.setAdapter(mAdapter);
        // 删除
        mAdapter.setDelete(new UploadedAdapter.IDelete() {
            @Override
            public void delete(int position) {
                deletePos = position;
                mExitLoginDialogUtil.show();
            }
        });

        // loadData
        loadDatas();
        // 列表
        lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(getActivity()));
                // A top pull restarts at page 1; a bottom pull asks for pageNum, which already
                // points one past the last loaded page.
                if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 顶部
                    isReflesh = true;
                    pageNum = 1;
                    loadDatas();
                } else if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {// 底部
                    isReflesh = false;
                    loadDatas();
                } else {
                    // Any other mode has nothing to load, so the spinner is just stopped.
                    lvTeacherList.onRefreshComplete();
                }
            }
        });
        // 获取广播
        mPublicReceiver = new PublicReceiver();
        SendBroadUtil.registerPublic(getActivity(), mPublicReceiver);
        mPublicReceiver.setOnReceive(new PublicReceiver.OnPublicReceive() {

            @Override
            public void onReceive() {
                // A broadcast reloads from the first page the same way a top pull does, replacing
                // the list when the response arrives.
                isReflesh = true;
                pageNum = 1;
                loadDatas();
            }
        });
        emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {

            @Override
            public void onClick() {
                // Retry keeps the current pageNum and isReflesh, so it asks again for the page
                // that last failed or came back empty.
                loadDatas();
            }
        });
    }

    // 删除
    private void deleteItem(int pos) {
        SignParam sp = new SignParam();
        sp.put("method", "datas.mediadel");
        sp.put("userid", userId);
        // pos must be a valid index into datasUploaded; the id is turned into text by string
        // concatenation.
        deleteRow = datasUploaded.get(pos);
        sp.put("id", deleteRow.get("id") + "");
        doRequest(sp.getParams(), 1);
    }

    // LoadData
    private void loadDatas() {
        SignParam sp = new SignParam();
        sp.put("method", "datas.medialist");
        sp.put("pageSize", "20");
        sp.put("pageNum", pageNum + "");
        sp.put("userid", userId);
        sp.put("fileType", "all");
        doRequest(sp.getParams(), 0);
        flag = true;
    }

    @Override
    public void OnHttpTaskComplete(String result, int type) {
        switch (type) {
        case 0:
            List<Map> datas = getLists(result);
            // A null or empty page shows the no-data message only when it is the first page; later
            // pages just stop the spinner, and pageNum stays put, so the next bottom pull asks for
            // the same page again.
            if (datas == null || datas.size() <= 0) {
                if (pageNum == 1) {
                    emptyR.failure(lvTeacherList, getActivity().getResources().getString(R.string.no_datas));
                }
                lvTeacherList.onRefreshComplete();
                return;
            }
            if (isReflesh) {// 刷新
                // 清空原数据
                datasUploaded.clear();
                // Clearing happens only once the new first page has rows, so a refresh that
                // returns nothing leaves the old list on screen.
                mAdapter.notifyDataSetChanged();
            }
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                Map item = datas.get(i);
                // Every new row starts with its open entry set to false before it reaches the
                // adapter.
                item.put("open", false);
                datas.set(i, item);
            }
            // 加载数据
            datasUploaded.addAll(datas);
            mAdapter.notifyDataSetChanged();
            // 不是滑动的
            if (flag) {
                flag = false;
                lvTeacherList.onRefreshComplete();
            } else {
                // Reached only when a page response arrives without loadDatas having set flag
                // again since the previous response.
                synchronized (mThread) {
                    mThread.notify();
                }
            }
            if (pageNum == 1) {
                // On the first page the empty view is switched back to showing the list.
                emptyR.complete(lvTeacherList);
            }
            // Example: a first page of 20 rows moves pageNum from 1 to 2, so the next bottom pull
            // requests page 2, rows 21 to 40.
            pageNum++;
            break;
        case 1:// 删除
            if (isSuccess(result)) {
                // Removes the row the request was sent for.
                datasUploaded.remove(deleteRow);
                // remove(Object) drops the first row whose map contents equal deleteRow and does
                // nothing if none matches; the adapter's open position is cleared because indices
                // shift after the removal.
                mAdapter.setOpenPosition(-1);
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(getActivity(), "删除失败");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void OnHttpNetWork(String msg) {
        // Failures replace the list with the error view only while nothing has loaded in the
        // current cycle; otherwise loaded rows stay and only the spinner stops. Delete failures
        // land here too, since no request tag is passed.
        if (pageNum == 1) {
            emptyR.failure(lvTeacherList, msg);
        }
        lvTeacherList.onRefreshComplete();
    }

    @Override
    public void OnHttpFailure(String msg) {
        if (pageNum == 1) {
            emptyR.failure(lvTeacherList, msg);
        }
        lvTeacherList.onRefreshComplete();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch only drops the reference.
            getActivity().unregisterReceiver(mPublicReceiver);
        } catch (Exception e) {
            mPublicReceiver = null;
        }
    }
}

/*
 * Lists account log entries page by page in a pull-to-refresh list. The "mapkey" extra chooses the
 * view: "0" requests logtype "1" under the title 收支明细, and any other value requests "2,6" under
 * 收益明细. Each loadingLogs call asks account.querylog for page pageNum with 20 rows. A non-empty
 * reply is appended to datas, shown through the adapter, and advances pageNum. EmptyRelativeLayout
 * shows the list after the first page, or an empty or error message whose retry calls loadingLogs
 * again.
 */
package com.talvitra.qiao.client.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.InComeAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收益、支出明细界面
 */
public class IncomeDetailActivity extends RootActivity
{

    // Title Layout
    @ViewInject(R.id.btnLeft)
    private Button btnLeft;

    @ViewInject(R.id.tvMiddleTitle)
    private TextView tvMiddleTitle;

    // Child Layout
    @ViewInject(R.id.lvTeacherList)
    private PullToRefreshListView lvTeacherList;

    @ViewInject(R.id.emptyR)
    private EmptyRelativeLayout emptyR;

    // Values
    private int pageNum = 1;

    /**
     * This is the same list given to the adapter, so appending to it and calling
     * notifyDataSetChanged updates the rows on screen.
     */
    private List<Map> datas = new ArrayList<Map>();

    /**
     * Used only as the monitor for the notify in OnHttpTaskComplete.
     */
    private Thread mThread = new Thread();

    /**
     * Starts true, so the first non-empty reply ends any refresh indicator. The pull listener sets
     * it again before each load.
     */
    private boolean flag = true;

    private InComeAdapter mAdapter = null;

    private String userId;

    private String type = "0";

    @Override
    public void setView()
    {
        setContentView(R.layout.listview_title_layout);
    }

    @Override
    public void initDatas()
    {
        btnLeft.setBackgroundResource(R.drawable.back);
        // When the extra is missing, type is null. "0".equals(null) is false, so the screen falls
        // into the 收益明细 branch.
        type = getIntent().getStringExtra("mapkey");
        if ("0".equals(type))
        {
            tvMiddleTitle.setText("收支明细");
        } else
        {
            tvMiddleTitle.setText("收益明细");
        }
        userId = UserUtil.getUserId(this);
        mAdapter = new InComeAdapter(IncomeDetailActivity.this, datas, 0);
        lvTeacherList.setAdapter(mAdapter);
        loadingLogs();
        lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        UnitUtil.getLabel(IncomeDetailActivity.this));
                // Setting flag makes the next non-empty response end the pull's refresh.
                flag = true;
                loadingLogs();
            }
        });
        emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener()
        {

            @Override
            public void onClick()
            {
                loadingLogs();
            }
        });
    }

    // Http request
    private void loadingLogs()
    {
        SignParam sp = new SignParam();
        sp.put("method", "account.querylog");
        sp.put("userid", userId);
        if ("0".equals(type))
        {
            sp.put("logtype", "1");
        } else
        {
            // Example: for any value other than "0", the server receives logtype "2,6" in one
            // parameter.
            sp.put("logtype", "2,6");
        }
        sp.put("pageNo", pageNum + "");
        sp.put("pageSize", "20");
        doRequest(sp.getParams(), 0);
    }

    @OnClick({
        R.id.btnLeft
    })
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Override
    public void OnHttpTaskComplete(String result, int type)
    {
        List<Map> d = getLists(result);
        if (d != null && d.size() > 0)
        {
            datas.addAll(d);
            mAdapter.notifyDataSetChanged();
            // When flag is set, the pull's refresh indicator is ended and flag is cleared.
            // Otherwise the monitor on mThread is notified instead.
            if (flag)
            {
                flag = false;
                lvTeacherList.onRefreshComplete();
            } else
            {
                synchronized (mThread)
                {
                    mThread.notify();
                }
            }
            // Only the first page switches the empty layout to the list. Example: page 1 returns
            // 20 rows, the list is shown and pageNum becomes 2.
            if (pageNum == 1)
            {
                emptyR.complete(lvTeacherList);
            }
            pageNum++;
        } else
        {
            // An empty reply on a later page leaves the shown rows as they are and only ends the
            // refresh. On page 1 it shows the no_datas message.
            if (pageNum == 1)
            {
                emptyR.failure(lvTeacherList,
                        getResources().getString(R.string.no_datas));
            }
            lvTeacherList.onRefreshComplete();
        }
    }

    @Override
    public void OnHttpNetWork(String msg)
    {
        // Network and request failures both put the message into the empty layout and end any
        // running refresh.
        emptyR.failure(lvTeacherList, msg);
        lvTeacherList.onRefreshComplete();
    }

    @Override
    public void OnHttpFailure(String msg)
    {
        emptyR.failure(lvTeacherList, msg);
        lvTeacherList.onRefreshComplete();

    }

}

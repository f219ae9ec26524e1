/*
 * Lists the attachments carried in the map passed by the caller and opens one when it is tapped.
 * initDatas reads the map under the "mapkey" extra, extracts the list with ResultUitl.getAttaches,
 * and either fills the pull-to-refresh list or shows the empty state. A tap reports a type: 0
 * hands the item's storepath to the system as a view intent, 1 opens a picture preview built from
 * its fid, and other types are ignored. The screen sends no request, so the HTTP callbacks have
 * nothing to handle.
 */
package com.talvitra.qiao.client.videoplay;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.AttachmentAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

public class AttachmentActivity extends RootActivity {

    /**
     * Stays null unless initDatas finds attachments in the passed map.
     */
    private List<Map> datas = null;
    private AttachmentAdapter mAdapter;
    @ViewInject(R.id.lvTeacherList)
    private PullToRefreshListView lvTeacherList;
    @ViewInject(R.id.emptyR)
    private EmptyRelativeLayout emptyR;
    @ViewInject(R.id.tvMiddleTitle)
    private TextView tvMiddleTitle;
    @ViewInject(R.id.btnLeft)
    private Button btnLeft;
    @ViewInject(R.id.vTitle)
    private View vTitle;

    @Override
    public void setView() {
        setContentView(R.layout.listview_title_layout);
    }

    @Override
    public void initDatas() {

        vTitle.setVisibility(View.GONE);


        btnLeft.setBackgroundResource(R.drawable.close);

        tvMiddleTitle.setText(getResources().getString(R.string.attachment));

        // getExtras() is dereferenced directly, so callers must pass extras; a missing "mapkey"
        // leads straight to the early return below.
        Map data = (Map) getIntent().getExtras().get("mapkey");
        if (data != null) {
            datas = ResultUitl.getAttaches(data);
            if (datas != null && datas.size() > 0) {
                mAdapter = new AttachmentAdapter(this, datas);
                lvTeacherList.setAdapter(mAdapter);
                emptyR.complete(lvTeacherList);
            } else {
                // nothing to retry: the attachments come with the lesson
                emptyR.noDatas(lvTeacherList, getResources().getString(R.string.no_datas));
            }
        }
        // No adapter means nothing was listed, either because the map was absent or because it
        // held no attachments, so there is nothing to attach a listener to.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setOnClickListener(new AttachmentAdapter.ClickListener() {
            @Override
            public void onClick(int type, Map data) {
                switch (type) {
                    case 0:
                        jumpToWeb(data);
                        break;
                    case 1:
                        openPhoto(data);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void jumpToWeb(Map data) {
        // Prefixing "" turns a missing storepath into the text "null" rather than a null
        // reference; whichever app handles ACTION_VIEW for that URI opens it.
        String storepath = "" + data.get("storepath");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(storepath);
        intent.setData(content_url);
        startActivity(intent);
    }

    private void openPhoto(Map data) {
        // The download address is built from the item's fid and handed to PreviewPicActivity
        // through IntentUtil.
        String path = "http://www.app.example/media/download.do?id=" + data.get("fid");
        IntentUtil.jump(this,PreviewPicActivity.class,path);
    }

    @OnClick({R.id.btnLeft})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    /**
     * Nothing here issues a request, so the three HTTP callbacks are empty.
     */
    @Override
    public void OnHttpTaskComplete(String result, int type) {

    }

    @Override
    public void OnHttpNetWork(String msg) {

    }

    @Override
    public void OnHttpFailure(String msg) {

    }
}

/*
 * Shows the about screen: a title bar with a back button and the app's version name, read through
 * VersionUtil. The update button starts UpdateApplication.checkVersion only when NetWorkUtil
 * reports a connection. Otherwise it shows a toast. The HTTP callbacks are empty because this
 * screen sends no requests of its own.
 */
package com.talvitra.qiao.client.mine;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.update.UpdateApplication;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.VersionUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于系统界面
 */
public class AboutActivity extends RootActivity
{

    @ViewInject(R.id.btnLeft)
    private Button btnLeft;

    @ViewInject(R.id.tvMiddleTitle)
    private TextView tvMiddleTitle;

    @ViewInject(R.id.tvAboutVerson)
    private TextView tvAboutVerson;

    @Override
    public void setView()
    {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initDatas()
    {
        btnLeft.setBackgroundResource(R.drawable.back);
        tvMiddleTitle.setText(getResources().getString(R.string.about));
        // The version label is filled from VersionUtil each time initDatas runs, so it follows the
        // installed build with no layout change.
        tvAboutVerson.setText(VersionUtil.getVersionName(this));
    }

    @OnClick({
            R.id.btnLeft, R.id.btnUpdate
    })
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnUpdate:
                // Checking the connection first means the version check is never started offline;
                // the user gets the "no network" toast instead.
                if (NetWorkUtil.checkNet(this))
                {
                    UpdateApplication.checkVersion(this, false);
                } else
                {
                    ToastUtil.show(this, "没有网络，无法更新！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnHttpTaskComplete(String result, int type)
    {
    }

    @Override
    public void OnHttpNetWork(String msg)
    {
    }

    @Override
    public void OnHttpFailure(String msg)
    {
    }

}

/*
 * One text-entry screen serves two modes, chosen by the "mapkey" intent extra: sending feedback
 * (IntentUtil.FEEDBACK) or editing the personal signature (IntentUtil.SIGNATURE), whose current
 * text arrives in "stringkey". initDatas sets the title, the right button text, and a hint or
 * prefilled text for the chosen mode. The right button runs doRequest, which sends "user.feedback"
 * with reply type 0 or updates the "aboutme" property with reply type 1. On success,
 * OnHttpTaskComplete closes the screen, and in the signature case it first broadcasts the saved
 * text.
 */
package com.talvitra.qiao.client.mine;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends RootActivity
{

    @ViewInject(R.id.btnLeft)
    private Button btnLeft;

    @ViewInject(R.id.tvMiddleTitle)
    private TextView tvMiddleTitle;

    @ViewInject(R.id.btnRight)
    private Button btnRight;

    @ViewInject(R.id.etFeedBack)
    private EditText etFeedBack;

    @ViewInject(R.id.tvMaxContent)
    private TextView tvMaxContent;

    private String content;

    /**
     * This is read from "mapkey" and defaults to 0 when the extra is absent. The same field later
     * chooses both the layout setup and which request is sent.
     */
    private int update_type;

    private String value;

    @Override
    public void setView()
    {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initDatas()
    {
        Resources mResources = getResources();
        btnLeft.setBackgroundResource(R.drawable.back);
        update_type = getIntent().getIntExtra("mapkey", 0);
        value = getIntent().getStringExtra("stringkey");
        String title = null;
        String right = null;
        // For a mode matching neither case, the title and right button text are both set to null.
        switch (update_type)
        {
            case IntentUtil.FEEDBACK:
                tvMaxContent.setVisibility(View.GONE);
                title = mResources.getString(R.string.feed_back);
                right = mResources.getString(R.string.commit);
                etFeedBack.setHint(mResources.getString(R.string.feedback_hint));
                break;
            case IntentUtil.SIGNATURE:
                tvMaxContent.setVisibility(View.VISIBLE);
                title = mResources.getString(R.string.signature);
                right = mResources.getString(R.string.save);
                // The existing signature is put into the box so editing starts from the current
                // text. In feedback mode the box starts empty with a hint.
                etFeedBack.setText(value);
                break;

            default:
                break;
        }
        tvMiddleTitle.setText(title);
        btnRight.setText(right);
    }

    @OnClick({
            R.id.btnLeft, R.id.btnRight
    })
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                doRequest();
                break;
            default:
                break;
        }
    }

    /*
     * 提交意见反馈，或保存个性签名
     */
    private void doRequest()
    {
        // content holds the trimmed text of the box. It is kept in a field so the
        // saved text can be broadcast when the request succeeds.
        content = etFeedBack.getText().toString().trim();
        // Empty or whitespace-only input sends nothing and only shows a toast.
        if (TextUtils.isEmpty(content))
        {
            ToastUtil.show(FeedBackActivity.this, "亲，说点啥吧！");
        } else
        {
            User u = UserUtil.getUser(FeedBackActivity.this);
            SignParam sp = new SignParam();
            // Any mode other than FEEDBACK takes the signature branch, including a missing extra
            // that defaulted to 0, unless 0 equals FEEDBACK.
            if (update_type == IntentUtil.FEEDBACK)
            {
                sp.put("method", "user.feedback");
                // The email and nickname come from the cached User, so feedback is tagged with the
                // signed-in account.
                sp.put("email", u.geteMail());
                sp.put("nickname", u.getNickName());
                sp.put("content", content);
                doRequest(sp.getParams(), null, 0, true);
            } else
            {
                sp.put("method", "user.updateprop");
                sp.put("userid", u.getUserId());
                sp.put("propName", "aboutme");
                sp.put("aboutme", content);
                doRequest(sp.getParams(), null, 1, true);
            }
        }
    }

    @Override
    public void OnHttpTaskComplete(String result, int type)
    {
        switch (type)
        {
            case 0:
                if (isSuccess(result))
                {
                    ToastUtil.show(FeedBackActivity.this, "反馈成功");
                    finish();
                } else
                {
                    ToastUtil.show(FeedBackActivity.this, "反馈失败");
                }
                break;
            case 1:
                if (isSuccess(result))
                {
                    // The broadcast carries the trimmed text stored in content, so a listener such
                    // as a profile screen gets the new signature without another request.
                    SendBroadUtil.sendUpdatePerson(this, 4, content);
                    finish();
                } else
                {
                    ToastUtil.show(this, "失败");
                }
                break;

        }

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

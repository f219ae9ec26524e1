/*
 * Checks a phone number by SMS code for WithDrawActivity. The number to check arrives in the
 * mapkey extra. The send button asks the server to text a code (request tag 0), and the confirm
 * button sends the code with that number for validation (tag 1). On success the activity returns
 * RESULT_OK and closes, which WithDrawActivity's onActivityResult takes as verified.
 */
package com.talvitra.qiao.client.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 手机号验证
 */
public class VerifyPhoneActivity extends RootActivity {
    // UI---------------
    @ViewInject(R.id.btnLeft)
    private Button btnLeft;
    // Data---------------
    private String callNumber = null;
    // 视图
    @ViewInject(R.id.etVPPhone)
    private EditText etVPPhone;
    @ViewInject(R.id.tvMiddleTitle)
    private TextView tvMiddleTitle;
    private String userId = null;

    @Override
    public void setView() {
        setContentView(R.layout.verify_phone);
    }

    @Override
    public void initDatas() {
        userId = UserUtil.getUserId(this);
        btnLeft.setBackgroundResource(R.drawable.back);
        tvMiddleTitle.setText("手机验证");
        // 手机号
        callNumber = getIntent().getStringExtra("mapkey");
    }

    @OnClick({ R.id.btnLeft, R.id.btnVPSend, R.id.btnVPConfirm })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnLeft:
            finish();
            break;
        case R.id.btnVPSend:
            checkDatas(0);
            break;
        case R.id.btnVPConfirm:
            checkDatas(1);
            break;
        }
    }

    private void checkDatas(int type) {
        // Both buttons read this one field: resend treats its text as a phone number, and confirm
        // treats it as the code.
        String phone = etVPPhone.getText().toString().trim();
        switch (type) {
        case 0:// 重新发送
            sendAgain(phone);
            break;
        case 1:// 确定验证
            confirm(phone);
            break;
        }
    }

    // 重新发送
    private void sendAgain(String phone) {
        // A resend goes out only for non-empty text that VerifyUtil.IsHandset accepts; otherwise a
        // toast explains and nothing is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请输入手机");
        } else if (!VerifyUtil.IsHandset(phone)) {
            ToastUtil.show(this, "手机号码格式不对");
        } else {
            SignParam sp = new SignParam();
            sp.put("method", "sms.send");
            sp.put("userid", userId);
            sp.put("mobileno", phone);
            doRequest(sp.getParams(), null, 0, true);
        }
    }

    // 确定
    private void confirm(String code) {
        // Only emptiness is checked for the code; any other text goes to the server as it is.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, "请输入验证码");
        } else {
            SignParam sp = new SignParam();
            sp.put("method", "sms.validmobile");
            sp.put("userid", userId);
            sp.put("mobile", callNumber);
            sp.put("authcode", code);
            doRequest(sp.getParams(), null, 1, true);
        }
    }

    @Override
    public void OnHttpTaskComplete(String result, int type) {
        switch (type) {
        case 0:
            // Tag 0 is the resend reply and tag 1 is the validation reply.
            if (isSuccess(result)) {
                ToastUtil.show(this, "验证码已经发送至手机！");
            } else {
                ToastUtil.show(this, "发送失败");
            }
            break;
        case 1:
            if (isSuccess(result)) {
                checkOk();
            } else {
                // On a failed check the server's message entry is shown if present; otherwise the
                // failure passes silently.
                Map<String, String> content = getContent(result);
                if (content != null && content.size() > 0 && content.containsKey("message")) {
                    ToastUtil.show(this, content.get("message"));
                }
            }
            break;
        }
    }

    private void checkOk() {
        ToastUtil.show(this, "手机验证成功！");
        // The intent only carries the result; setResult does not start WithDrawActivity, and
        // finish returns to the activity waiting for the result.
        Intent intent = new Intent(this, WithDrawActivity.class);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Network and server failures show nothing on this screen.
     */
    @Override
    public void OnHttpNetWork(String msg) {
    }

    @Override
    public void OnHttpFailure(String msg) {
    }
}

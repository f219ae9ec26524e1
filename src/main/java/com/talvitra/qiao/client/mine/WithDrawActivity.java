/*
 * Collects a teacher's identity and payout details to turn on withdrawals. The phone must be
 * verified first: checkPhone asks the server to text a code (tag 1) and, on success, opens
 * VerifyPhoneActivity. Its RESULT_OK comes back through onActivityResult and sets isVerify.
 * checkDatas validates the form and, once isVerify is set, teacher posts it as account.mteachinfo
 * (tag 0). On success the entered values are saved into the local user and WithDrawStartActivity
 * opens.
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
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 老师身份验证
 */
public class WithDrawActivity extends RootActivity {
    // UI---------------
    @ViewInject(R.id.btnLeft)
    private Button btnLeft;
    // 视图
    @ViewInject(R.id.etBankCard)
    private EditText etBankCard;
    @ViewInject(R.id.etOpenBank)
    private EditText etOpenBank;
    @ViewInject(R.id.etPay)
    private EditText etPay;
    @ViewInject(R.id.etWDIdentityNo)
    private EditText etWDIdentityNo;
    @ViewInject(R.id.etWDName)
    private EditText etWDName;
    @ViewInject(R.id.etWDPhone)
    private EditText etWDPhone;
    // Data---------------
    private String phone;
    @ViewInject(R.id.tvMiddleTitle)
    private TextView tvMiddleTitle;
    @ViewInject(R.id.tvVerify)
    private TextView tvVerify;
    private String userId;
    /**
     * Set only by onActivityResult; it stays true even if the phone field is changed afterwards.
     */
    private boolean isVerify = false;

    @Override
    public void setView() {
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    public void initDatas() {
        btnLeft.setBackgroundResource(R.drawable.back);
        tvMiddleTitle.setText("开通提现功能");
        userId = UserUtil.getUserId(this);
    }

    @OnClick({ R.id.btnLeft, R.id.btnWDVerify, R.id.btnWDConfirm })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnWDVerify:
            checkPhone();
            break;
        case R.id.btnWDConfirm:
            checkDatas();
            break;
        case R.id.btnLeft:
            finish();
            break;
        }
    }

    // 验证手机
    private void checkPhone() {
        // Kept in the field so the success response can pass it to VerifyPhoneActivity and later
        // save it in the user.
        phone = etWDPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请输入手机号码");
        } else if (!VerifyUtil.IsHandset(phone)) {
            ToastUtil.show(this, "手机号码格式不对");
        } else {
            sendSMS(phone);
        }
    }

    // 发送验证码
    private void sendSMS(String phone) {
        SignParam sp = new SignParam();
        sp.put("method", "sms.send");
        sp.put("userid", userId);
        sp.put("mobileno", phone);
        doRequest(sp.getParams(), null, 1, true);
    }

    // 检验数据
    private void checkDatas() {
        String realName = etWDName.getText().toString().trim();
        String identityNumber = etWDIdentityNo.getText().toString().trim();
        String pay = etPay.getText().toString().trim();
        String bankCard = etBankCard.getText().toString().trim();
        String openBank = etOpenBank.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show(this, "请输入真实姓名");
        } else if (TextUtils.isEmpty(identityNumber) && !VerifyUtil.IsIDcard(identityNumber)) {
            ToastUtil.show(this, "请输入身份证号码");
        } else if (!VerifyUtil.IsIDcard(identityNumber)) {
            ToastUtil.show(this, "身份证号码格式不对");
        } else {
            // 没有支付宝时需填写银行卡
            if (TextUtils.isEmpty(pay)) {
                if (TextUtils.isEmpty(bankCard)) {
                    ToastUtil.show(this, "请输入卡号");
                    return;
                }
                if (TextUtils.isEmpty(openBank)) {
                    ToastUtil.show(this, "请输入开户行");
                    return;
                }
            }
            // 检验手机号码
            if (!isVerify) {
                ToastUtil.show(this, "请先验证手机");
            } else {
                teacher(realName, identityNumber, pay, bankCard, openBank);
            }
        }
    }

    // 教师
    private void teacher(String realName, String identityNumber, String pay, String bankCard, String openBank) {
        SignParam sp = new SignParam();
        sp.put("method", "account.mteachinfo");
        sp.put("userid", userId);
        sp.put("zhifubao", pay);
        sp.put("bankName", openBank);
        // The card number goes out under idNo and the bank name under bankName; the phone is not
        // part of this request.
        sp.put("idNo", bankCard);
        sp.put("realname", realName);
        sp.put("idcard", identityNumber);
        doRequest(sp.getParams(), null, 0, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // Request code 1 with RESULT_OK, as VerifyPhoneActivity returns after a valid code,
            // marks the phone verified; any other result leaves isVerify as it was.
            if (Activity.RESULT_OK == resultCode) {
                tvVerify.setText("已验证");
                isVerify = true;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void OnHttpTaskComplete(String result, int type) {
        if (isSuccess(result)) {
            switch (type) {
            case 0:
                // Tag 0: teacher info accepted: keep it in the saved user, as MyInComeActivity
                // does from user.get, then move on to WithDrawStartActivity.
                User u = UserUtil.getUser(this);
                u.setEditflag("1");
                // The saved values are read from the fields again when the response arrives, not
                // taken from the values that were sent.
                u.setZhifubao(etPay.getText().toString().trim());
                u.setIdno(etBankCard.getText().toString().trim());
                u.setBankname(etOpenBank.getText().toString().trim());
                u.setPhone(phone);
                UserUtil.updateUser(this, u);
                IntentUtil.jump(this, WithDrawStartActivity.class);
                break;
            case 1:
                // Passes the phone along with 1, the request code that onActivityResult handles.
                IntentUtil.jump(this, VerifyPhoneActivity.class, phone, 1);
                break;
            }
        } else {
            // Any unsuccessful reply, for either tag, shows the same generic failure toast.
            ToastUtil.show(this, "失败");
        }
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

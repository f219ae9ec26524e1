/*
 * Collects a teacher application (real name, ID card number and introduction) and sends it in two
 * stages. On submit, checkData validates the inputs and keeps them in fields, then getUserInfo
 * requests the profile ("user.get", reply type 0). If the profile's mobilevalid is "1", apply
 * sends "user.addteacher" (reply type 1) at once; otherwise the phone verification screen opens.
 * An UpdatePersonReceiver, registered in initDatas and unregistered in onDestroy, calls apply when
 * its broadcast arrives. A successful type-1 reply marks the cached User as a teacher, sends the
 * login broadcast and closes the screen.
 */
package com.talvitra.qiao.client.mine;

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
import com.talvitra.qiao.client.utils.UpdatePersonReceiver;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class ApplyForTeacherActivity extends RootActivity
{

    @ViewInject(R.id.btnLeft)
    private Button btnLeft;

    @ViewInject(R.id.tvMiddleTitle)
    private TextView tvMiddleTitle;

    @ViewInject(R.id.etRealName)
    private EditText etRealName;

    @ViewInject(R.id.etIdentityNumber)
    private EditText etIdentityNumber;

    @ViewInject(R.id.etTeacherIntroduction)
    private EditText etTeacherIntroduction;

    /**
     * userId is read from UserUtil in initDatas. The next three fields hold the trimmed inputs
     * that checkData saved, and apply reads them, possibly later from the receiver callback.
     */
    private String userId = null;

    private String realName = null;

    private String identityNumber = null;

    private String teacherIntroduction = null;

    private UpdatePersonReceiver mReceiver = null;

    @Override
    public void setView()
    {
        setContentView(R.layout.activity_apply_teacher);
    }

    @Override
    public void initDatas()
    {
        btnLeft.setBackgroundResource(R.drawable.back);
        tvMiddleTitle.setText(getResources().getString(R.string.teacher_apply));
        userId = UserUtil.getUserId(this);
        // The receiver is registered here, unregistered in onDestroy, and triggers apply() with
        // whatever values the last checkData stored.
        mReceiver = new UpdatePersonReceiver();
        SendBroadUtil.registerUpdatePerson(this, mReceiver);
        // Once the phone number has been verified, continue the application
        mReceiver.setOnReceive(new UpdatePersonReceiver.OnPublicReceive()
        {

            @Override
            public void onReceive(int type, String data)
            {
                apply();
            }
        });
    }

    @OnClick({
            2131296864, 2131296352, 2131296354, 2131296357, 2131296358
    })
    public void onClick(View v)
    {
        // The clear icons empty their own field, the commit button starts validation, the back
        // button closes the screen, and any other id is ignored.
        switch (v.getId())
        {
            case R.id.ivRealName:
                etRealName.getText().clear();
                break;
            case R.id.ivIdentityNumber:
                etIdentityNumber.getText().clear();
                break;
            case R.id.btnCommitApply:
                checkData();
                break;
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order: name, ID number, then introduction. It stops at the
     * first failure with a toast. Each value is trimmed before it is checked, so whitespace-only
     * input counts as empty. Only when every check passes does it request the profile. The values
     * stay in fields so that apply can send them even if it runs after the verification screen.
     */
    private void checkData()
    {
        realName = etRealName.getText().toString().trim();
        if (TextUtils.isEmpty(realName))
        {
            ToastUtil.show(ApplyForTeacherActivity.this, "请输入真实姓名");
        } else
        {
            identityNumber = etIdentityNumber.getText().toString().trim();
            if (TextUtils.isEmpty(identityNumber)
                    && !VerifyUtil.IsIDcard(identityNumber))
            {
                ToastUtil.show(ApplyForTeacherActivity.this, "请输入身份证号码");
            } else if (!VerifyUtil.IsIDcard(identityNumber))
            {
                ToastUtil.show(ApplyForTeacherActivity.this, "身份证号码格式不对");
            } else
            {
                teacherIntroduction = etTeacherIntroduction.getText()
                        .toString().trim();
                if (TextUtils.isEmpty(teacherIntroduction))
                {
                    ToastUtil.show(ApplyForTeacherActivity.this, "请输入教师简介");
                } else
                {
                    // The length is a count of chars after trimming, so 19 characters of text give
                    // the "at least 20 characters" toast and 20 pass.
                    if (teacherIntroduction.length() < 20)
                    {
                        ToastUtil.show(ApplyForTeacherActivity.this,
                                "教师简介至少20个字");
                    } else
                    {
                        getUserInfo();
                    }
                }
            }
        }
    }

    /**
     * Sends the values saved by the last checkData. Request type 1 routes the reply to the case 1
     * branch of OnHttpTaskComplete.
     */
    private void apply()
    {
        SignParam sp = new SignParam();
        sp.put("method", "user.addteacher");
        sp.put("userid", userId);
        sp.put("realname", realName);
        sp.put("idcard", identityNumber);
        sp.put("intro", teacherIntroduction);
        doRequest(sp.getParams(), null, 1, true);
    }

    /**
     * Fetches the user's profile with request type 0, so that OnHttpTaskComplete can check whether
     * the phone number is verified before applying.
     */
    private void getUserInfo()
    {
        SignParam sp = new SignParam();
        sp.put("method", "user.get");
        sp.put("userid", userId);
        doRequest(sp.getParams(), null, 0, true);
    }

    /**
     * Opens the screen that IntentUtil.NiceNameOrPhone starts, passing type 1 and an empty value
     * in the map. The application continues only when the receiver's broadcast later calls apply.
     */
    private void verify()
    {
        Map map = new HashMap();
        map.put("type", 1);
        map.put("value", "");
        IntentUtil.NiceNameOrPhone(this, map);
    }

    @Override
    public void OnHttpTaskComplete(String result, int type)
    {
        switch (type)
        {
            case 0:
                Map<String, String> con = getContent(result);
                if (con != null && con.size() > 0)
                {
                    // Appending "" turns a missing key into the string "null". Example: con.get
                    // returns null, this gives "null", which does not equal "1", so the user is
                    // sent to verification instead of hitting an exception.
                    String mobilevalid = con.get("mobilevalid") + "";
                    if (mobilevalid.equals("1"))
                    {
                        apply();
                    } else
                    {
                        ToastUtil.show(ApplyForTeacherActivity.this,
                                "申请教师需要先验证手机号");
                        verify();
                    }
                } else
                {
                    // An empty or unparsable profile reply ends the attempt with the failure toast
                    // and does not open verification.
                    ToastUtil.show(ApplyForTeacherActivity.this, "申请教师失败");
                }
                break;

            case 1:
                Map<String, String> re = getContent(result);
                if (isSuccess(result))
                {
                    // The cached User is updated before the login broadcast is sent, so whoever
                    // handles that broadcast reads the teacher flag as true.
                    User u = UserUtil.getUser(this);
                    u.setTeacher(true);
                    UserUtil.updateUser(this, u);
                    SendBroadUtil.sendlogin(this);
                    finish();
                } else
                {
                    // On failure the server's message is taken from the "ret" key; an empty reply
                    // has no content.
                    ToastUtil.show(ApplyForTeacherActivity.this, re != null ? re.get("ret") : "申请教师失败");
                }
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This releases the receiver registered in initDatas. Without it, the receiver would still
        // be registered after the activity is gone.
        unregisterReceiver(mReceiver);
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

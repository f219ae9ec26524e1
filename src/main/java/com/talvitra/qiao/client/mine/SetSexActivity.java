/*
 * Lets the user pick a gender, "男" or "女", with the current value passed in the "mapkey" extra.
 * Each pick moves the check mark. If the pick differs from the value passed in, it sends a
 * "user.updateprop" request for gender. A successful reply passes the new value to
 * SendBroadUtil.sendUpdatePerson and closes the screen.
 */
package com.talvitra.qiao.client.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改性别
 * 
 */
public class SetSexActivity extends RootActivity {
	
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	
	@ViewInject(R.id.ivMan)
	private ImageView ivMan;
	
	@ViewInject(R.id.ivFeMan)
	private ImageView ivFeMan;
	
	private String sex;
	private User u;
	private String localSex;
	
	@Override
	public void setView() {
		setContentView(R.layout.my_set_sex);
	}

	@Override
	public void initDatas() {
		u = UserUtil.getUser(this);
		// sex keeps the value from when the screen opened and is never reassigned, so every pick
		// is compared with it.
		sex = getIntent().getStringExtra("mapkey");
		
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.sex));
		
		// Any non-empty value other than "男" selects the female mark and sets localSex to "女". A
		// request is therefore sent at open unless sex was already "女".
		if(!TextUtils.isEmpty(sex)){
			if(sex.equals("男")){
				setMan();
			}else{
				setFeman();
			}
		}else{
			noSex();
		}
	}
	
	@OnClick({R.id.btnLeft,R.id.rlMan,R.id.rlFeMan})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMan:
			setMan();
			break;
		case R.id.rlFeMan:
			setFeman();
			break;
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	private void noSex(){
		ivMan.setVisibility(View.INVISIBLE);
		ivFeMan.setVisibility(View.INVISIBLE);
	}
	
	private void setMan(){
		ivMan.setVisibility(View.VISIBLE);
		ivFeMan.setVisibility(View.INVISIBLE);
		
		localSex = "男";
		updateSex();
	}
	
	private void setFeman(){
		ivFeMan.setVisibility(View.VISIBLE);
		ivMan.setVisibility(View.INVISIBLE);
		
		localSex = "女";
		updateSex();
	}
	
	private void updateSex() {
		// Picking the value the screen opened with sends nothing and keeps the screen open.
		// Example: opened with "男", a tap on the man row only redraws the marks.
		if(!localSex.equals(sex)){
			SignParam sp = new SignParam();
			sp.put("method", "user.updateprop");
			sp.put("userid", u.getUserId());
			sp.put("propName", "gender");
			sp.put("gender", localSex);
			doRequest(sp.getParams(), null, 0, true);
		}
	}
	
	@Override
	public void OnHttpTaskComplete(String result, int type) {
		if(isSuccess(result)){
			SendBroadUtil.sendUpdatePerson(SetSexActivity.this, 2, localSex);
			finish();
		}else{
			// On failure the screen stays open, so another pick can retry.
			ToastUtil.show(this, "失败");
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
	}

	@Override
	public void OnHttpFailure(String msg) {
	}

}

/*
 * Shows one product and lets the user start buying it. initDatas makes the gallery a square as
 * wide as the screen and sends a "shop.getitems" request for the id from the "mapkey" extra. A
 * successful reply is kept in map and drawn by setData: gallery, name, price and an HTML
 * description. The quantity buttons change num and show it in etNum, and buy hands map plus the
 * quantity to the purchase screen, opening login first when there is no user id. A login broadcast
 * refreshes userId, and the gallery timer is stopped in onPause and restarted in onResume only
 * once pictures were shown.
 */
package com.talvitra.qiao.client.videoplay;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.LoginReceiver;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.talvitra.qiao.client.widget.MyAdGallery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

/**
 * 
 *    商品详情页面
 */
public class GoodsDetailActivity extends RootActivity{
	
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
 	@ViewInject(R.id.goodsGallery)
	private MyAdGallery goodsGallery;
	@ViewInject(R.id.goodsPoint)
	private LinearLayout goodsPoint;
	
	@ViewInject(R.id.tvName)
	private TextView tvName;
	@ViewInject(R.id.tvPrice)
	private TextView tvPrice;
	@ViewInject(R.id.llContent)
	private RelativeLayout llContent;
	@ViewInject(R.id.wvDetail)
	private WebView wvDetail;
	@ViewInject(R.id.etNum)
	private EditText etNum;
	
	/**
	 * Product id taken from the "mapkey" extra; each request, including a retry, sends it as "id".
	 */
	private String id=null;
	/**
	 * Set only when setData has started a gallery with at least one picture, so onResume never
	 * starts the timer of an empty gallery.
	 */
	private boolean adOk=false;
	private int num=1;
	/**
	 * Stays null until a reply is parsed; buy adds "num" to this same map before passing it on.
	 */
	private Map map=null;
	private String userId=null;
	private LoginReceiver mLoginReceiver=null;
	private int width=0;
	// set while the login screen that buy() opened is pending
	private boolean toBuy=false;
	
	@Override
	public void setView() {
 		setContentView(R.layout.activity_goods_detail);
	}

	@Override
	public void initDatas() {
		 width=UnitUtil.getWidth(this);
		//轮播图宽高都等于屏幕宽度
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width,width);
		goodsGallery.setLayoutParams(lp);
		userId=UserUtil.getUserId(this);
		
		id=getIntent().getStringExtra("mapkey");
		btnLeft.setBackgroundResource(R.drawable.back);
		 
		tvMiddleTitle.setText("商品详情");
		loadDatas();
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener(){

			@Override
			public void onClick() {
				loadDatas();
			}});
		
		mLoginReceiver=new LoginReceiver();
		// After a login broadcast the user id is read again, and buy() runs again if it asked for
		// that login, so a purchase started while logged out continues after login.
		SendBroadUtil.registerLogin(this, mLoginReceiver);
		mLoginReceiver.setOnReceive(new LoginReceiver.OnReceive(){

			@Override
			public void onReceive() {
				 userId=UserUtil.getUserId(GoodsDetailActivity.this);
				 
				 if(toBuy) buy();
			}});
	}
	
	private void loadDatas(){
		SignParam sp=new SignParam();
		sp.put("method", "shop.getitems");
		sp.put("userid",userId);
		sp.put("id",id);
		doRequest(sp.getParams(),0);
	}
	
	@OnClick({R.id.btnLeft,R.id.tvReduce,R.id.tvAdd,R.id.btnBuy})
	public void onClick(View v){
		
		switch (v.getId()) {
		case R.id.tvReduce:
			// num and etNum can differ after the user types a value; buy copies the typed value
			// back into num, so a later tap counts from it.
			num--;
			setPrice();
			break;
		case R.id.tvAdd:
			num++;
			setPrice();
			break;
		case R.id.btnBuy:
			 buy();
			break;
		case R.id.btnLeft:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Without a user id this only opens the login screen. Otherwise the quantity is read from the
	 * text field rather than from num, so a typed value wins. It is added to the loaded product
	 * map, which is passed on whole; before the product has loaded nothing happens.
	 */
	private void buy(){
		// True only when there is no user id, so the login receiver calls buy again just for a
		// purchase that was waiting on login. A later buy with a user id clears it.
		toBuy=TextUtils.isEmpty(userId);
		//判断是否登录了
		if(TextUtils.isEmpty(userId)){
			IntentUtil.jump(this, LoginActivity.class);
		}else if(map!=null){
			num=UnitUtil.toInt(etNum.getText().toString().trim());
			map.put("num", num);
			IntentUtil.jump(this, BuyGoodsActivity.class,map);
		}
	}
	
	private void setPrice(){
		// Only the lower end is clamped: with num at 0, reduce gives -1, which becomes 0. There is
		// no upper limit.
		if(num<0){
			num=0;
			
		}
		etNum.setText(num+"");
	}
	

	@Override
	public void OnHttpNetWork(String msg) {
		// Network and request failures both show the failure state over llContent; its refresh
		// listener reruns loadDatas.
		emptyR.failure(llContent, msg);
	}

	@Override
	public void OnHttpFailure(String msg) {
		emptyR.failure(llContent, msg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering can throw when the receiver is not registered; the exception is
			// swallowed and only the field is cleared.
			unregisterReceiver(mLoginReceiver);//注销登录广播
		} catch (Exception e) {
			mLoginReceiver=null;
		}
		
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		// A null content means nothing usable came back, which shows the no_datas text instead of
		// the product.
		Map<String,String>con=getContent(result);
		if(con!=null){
			emptyR.complete(llContent);
			map=con;
			setData();
		}else{
			emptyR.failure(llContent, getResources().getString(R.string.no_datas));
		}
	}
	
	private void setData(){
		// Concatenating with "" turns a missing value into the text "null" rather than throwing;
		// name, price and descrp are read the same way.
		String pics=""+map.get("pics");
		List<Map>picsList=ResultUitl.getJSONArrayLists(pics);
		if(picsList!=null&&picsList.size()>0){
			goodsGallery.start(this, picsList, goodsPoint, 1);//设置轮播图
			goodsGallery.startTimer();
			adOk=true;
		}
		
		tvName.setText(""+map.get("pname"));
		String price = UnitUtil.formatPrice(UnitUtil.getCoursePrice(""+map.get("price")));
		tvPrice.setText("￥"+price);
		String content=""+map.get("descrp");
		// The description is shown as HTML with no base URL, so it is read as UTF-8 markup.
		wvDetail.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(adOk){
			goodsGallery.startTimer();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Called whether or not a gallery was started; onResume restarts it only when adOk is set.
		goodsGallery.stopTimer();
	}

}

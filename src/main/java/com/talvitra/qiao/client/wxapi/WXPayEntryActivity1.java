/*
 * Runs a checkout screen in two modes, chosen by whether the launching intent carries a "mapkey"
 * map. With the map, the user sets a quantity and shipping address for one product and pays;
 * without it, the screen shows the user's QiaoDou balance and sells recharges. Each purchase first
 * sends a signed request through doRequest, and the reply comes back in OnHttpTaskComplete, keyed
 * by a request code. The order map in the reply is stored in itemOrder and then goes one of two
 * ways. It goes to PayTask on a worker thread, whose result returns through mHandler, or to a
 * prepay task that opens the WeChat client, whose answer arrives in onResp. Both payment paths
 * share isBuyGoods, totalPrice and tempsPrice to decide whether to close the screen or add the
 * bought amount to the shown balance.
 */
package com.talvitra.qiao.client.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.message.MyPurchaseHistoryActivity;
import com.talvitra.qiao.client.pay.PayResult;
import com.talvitra.qiao.client.pay.SignUtils;
import com.talvitra.qiao.client.payweixin.Util;
import com.talvitra.qiao.client.payweixin.WeiXinSignUtils;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.Address;
import com.talvitra.qiao.client.sign.AddressUitl;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.PayDialog;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.ToolsCenterDialog;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UpdateAreaUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Also serves as the WeChat SDK event handler, so payment responses delivered to this activity
 * reach onResp.
 */
public class WXPayEntryActivity1 extends RootActivity implements IWXAPIEventHandler{
	
	/**
	 * Request codes passed to doRequest and matched in OnHttpTaskComplete; ALIPAY is instead a
	 * Handler message code.
	 */
	private static final int GETQIAODOU = 100;
	private static final int BUYQIAODOU = 101;
	private static final int ALIPAY = 102;
	private static final int BUYGOODS = 103;
	
	@ViewInject(R.id.btnLeft)private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)private TextView tvMiddleTitle;
	@ViewInject(R.id.btnRight)private Button btnRight;
	@ViewInject(R.id.ivGoods)private ImageView ivGoods;
	@ViewInject(R.id.tvName)private TextView tvName;
	@ViewInject(R.id.tvPrice)private TextView tvPrice;
	@ViewInject(R.id.tvQiaoDouNum)private TextView tvQiaoDouNum;
	@ViewInject(R.id.etName)private EditText etName;
	@ViewInject(R.id.etPhone)private EditText etPhone;
	@ViewInject(R.id.etAddress)private EditText etAddress;
	@ViewInject(R.id.etCode)private EditText etCode;
	@ViewInject(R.id.etRemark)private EditText etRemark;
	@ViewInject(R.id.tvArea)private TextView tvArea;
	@ViewInject(R.id.tvTotal)private TextView tvTotal;
	@ViewInject(R.id.rlVirlualMoney)private RelativeLayout rlVirlualMoney;
	@ViewInject(R.id.rlBuyGoods)private RelativeLayout rlBuyGoods;
	@ViewInject(R.id.etNum)private EditText etNum;
	/**
	 * Product fields read by key (picurl, pname, price, num, id); null selects the recharge mode.
	 */
	private Map data;
	
	private ToolsCenterDialog mCenterDialog = null;
	private String userId = null;
	private int payType = 0;	//0支付宝 1微信
	/**
	 * Server order parsed from JSON; both payment paths read it, so it must be set before aliPay
	 * or GetPrepayIdTask runs.
	 */
	private Map<String,String> itemOrder = null;
	private ProgressDialog dialog = null;
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
	/**
	 * Balance shown in tvQiaoDouNum; a successful recharge adds tempsPrice to it locally instead
	 * of refetching, e.g. a balance of 50 and a recharge of "30" shows 80.
	 */
	private int totalPrice = 0;
	private int tempsPrice = 0;
	private int num = 0;
	/**
	 * Unit price parsed back from the formatted text, so the total is computed from the same value
	 * tvPrice shows.
	 */
	private float price = 0;
	private UpdateAreaUtil mAreaUtil = null;
	private Address mAddress = new Address();
	private boolean isBuyGoods = true;
	private PayDialog mPayDialog = null;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_pay);
	}

	@Override
	public void initDatas() {
		// Read first because the address lookup and every request below need it.
		userId = UserUtil.getUserId(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		data = (Map) getIntent().getSerializableExtra("mapkey");
		// Handling the launching intent lets a WeChat callback that starts this activity reach
		// onResp.
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.handleIntent(getIntent(), this);
		if(data!=null){
			isBuyGoods = true;
			rlVirlualMoney.setVisibility(View.GONE);
			rlBuyGoods.setVisibility(View.VISIBLE);
			tvMiddleTitle.setText("订单信息");
			btnRight.setVisibility(View.GONE);
			num = UnitUtil.toInt(data.get("num")+"");
			// Loaded before setData, which fills the form fields from it.
			mAddress = AddressUitl.getIntance(userId).getAddress(this);
			etNum.clearFocus();
			setData();
			mPayDialog = new PayDialog(this);
			// In goods mode this dialog is shown only by checkInput after validation, so choosing
			// a method here goes straight to the purchase request.
			mPayDialog.setClickListener(new PayDialog.ClickListener() {
				@Override
				public void OnClick(int type) {
					payType = type;
					buyGoods();
				}
			});
		}else{
			isBuyGoods = false;
			rlVirlualMoney.setVisibility(View.VISIBLE);
			rlBuyGoods.setVisibility(View.GONE);
			tvMiddleTitle.setText(getResources().getString(R.string.tools_center));
			btnRight.setText(getResources().getString(R.string.purchase_history));
			RelativeLayout.LayoutParams p = new  RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			p.rightMargin = 15;
			btnRight.setLayoutParams(p);
			getQiaoDou();
			mCenterDialog = new ToolsCenterDialog(this);
			mCenterDialog.setClickListener(new ToolsCenterDialog.PayListener() {
				@Override
				public void OnClick(String price,int type) {
					payType = type;
					buyQiaoDou(price);
					// Kept so the payment result handlers can add the recharged amount to the
					// balance.
					tempsPrice = UnitUtil.toInt(price);
				} 
			});
		}
		
	}
	
	private void setData() {
		BitmapUtil.getIntance(this).display(ivGoods, data.get("picurl")+"");
		tvName.setText(data.get("pname")+"");
		String pri = UnitUtil.formatPrice(UnitUtil.getCoursePrice(data.get("price")+""));
		tvPrice.setText(getString(R.string.qiaodou)+pri);
		price = UnitUtil.toFloat(pri);
		etNum.setText(num+"");
		etName.setText(mAddress.getUsername());
		etPhone.setText(mAddress.getMobileno());
		tvArea.setText(mAddress.getAreaname());
		etAddress.setText(mAddress.getAddres());
		etCode.setText(mAddress.getPostcode());
		etRemark.setText(mAddress.getRemark());
		// Called directly because the watcher below is attached after etNum was filled, so that
		// first setText does not trigger it.
		setTotal();
		// Keeps num and the total in step with every edit, including the text set by the add and
		// reduce buttons.
		etNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String numStr = s.toString();
				num = UnitUtil.toInt(numStr);
				setTotal();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mAreaUtil = new UpdateAreaUtil(this);
		// The picker stores only the area id in mAddress; the area name is taken from tvArea's
		// text in checkInput.
		mAreaUtil.setOnItemListeners(new UpdateAreaUtil.OnItemAreaListener() {
			@Override
			public void updateArea(String id, String area) {
				mAddress.setAreaid(id);
				tvArea.setText(area);
			}
		});
	}

	private void setTotal(){
		// For example, a price of 12.5 and num 3 shows formatPrice(37.5).
		tvTotal.setText(getString(R.string.qiaodou)+UnitUtil.formatPrice(price*num));
	}
	
	/**
	 * Sends the values checkInput copied into mAddress rather than reading the fields again, plus
	 * quantity and product id; the reply arrives as BUYGOODS.
	 */
	private void buyGoods(){
		SignParam sp = new SignParam();
		sp.put("method", "shop.buyProduct");
		sp.put("userid", userId);
		sp.put("areaid", mAddress.getAreaid());
		sp.put("areaname", mAddress.getAreaname());
		sp.put("addres", mAddress.getAddres());
		sp.put("postcode", mAddress.getPostcode());
		sp.put("username", mAddress.getUsername());
		sp.put("mobileno", mAddress.getMobileno());
		sp.put("remark", mAddress.getRemark());
		sp.put("num", num+"");
		sp.put("prodid", data.get("id")+"");
		doRequest(sp.getParams(), null, BUYGOODS, true);
	}
	
	/**
	 * The price string from the dialog is sent unchanged.
	 */
	private void buyQiaoDou(String price){
		SignParam sp = new SignParam();
		sp.put("method", "order.rechargeQiaoDou");
		sp.put("userid", userId);
		sp.put("price", price);
		doRequest(sp.getParams(), null, BUYQIAODOU, true);
	}

	private void getQiaoDou(){
		SignParam sp = new SignParam();
		sp.put("method", "qiaodou.getUserQiaoDou");
		sp.put("userid", userId);
		doRequest(sp.getParams(), null, GETQIAODOU, true);
	}
	
	@Override
	public void OnHttpNetWork(String msg) {

	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case GETQIAODOU:
			if(ResultUitl.isSuccess(result)){
				totalPrice = UnitUtil.toInt(UnitUtil.getData(getContent(result),"qdcount"));
			}
			// Runs on failure too, then showing the previous totalPrice, which starts at 0.
			setPrice();
			break;
		case BUYQIAODOU:
			if(isSuccess(result)){
				String order = UnitUtil.getData(getContent(result), "order");
				itemOrder = ResultUitl.jsonToMap(order);
				// payType was set by the dialog before the request, so it picks the payment route
				// for this reply.
				switch (payType) {
				case 0:
					aliPay();
					break;
				case 1:
					// The progress dialog opened here is dismissed in the task's onPostExecute.
					openDialog();
					GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
					getPrepayId.execute();
					break;
				default:
					break;
				}
			}else{
				ToastUtil.show(this, "购买失败");
			}
			break;
		case BUYGOODS:
			if(isSuccess(result)){
				// The order string is read straight from the content map here rather than through
				// UnitUtil.getData.
				String order = (String) getContent(result).get("order");
				itemOrder = ResultUitl.jsonToMap(order);
				aliPay();
			}else{
				ToastUtil.show(this, "购买失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnHttpFailure(String error) {

	}
	
	/**
	 * Bound by the xUtils annotation to these seven views. tvArea and btnConfirmBuy rely on
	 * mAreaUtil and mPayDialog, which are created only in goods mode; btnPay relies on
	 * mCenterDialog, created only in recharge mode.
	 */
	@OnClick({R.id.tvReduce, R.id.tvAdd, R.id.tvArea, R.id.btnConfirmBuy, R.id.btnPay, R.id.btnLeft, R.id.btnRight})
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.tvReduce:
			num --;
			etNum.setText(Math.max(num, 0)+"");// the watcher sets num and the total
			break;
		case R.id.tvAdd:
			// The watcher reads num back from the new text and refreshes the total.
			num ++;
			etNum.setText(num+"");
			break;
		case R.id.tvArea:
			mAreaUtil.showCameraDialog(tvArea);
			break;
		case R.id.btnConfirmBuy:
			checkInput();
			break;
		case R.id.btnPay:
			mCenterDialog.show(tvMiddleTitle);
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			IntentUtil.jump(this, MyPurchaseHistoryActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks quantity, name, phone, area, address and postcode in that order, stopping at the
	 * first failure with a toast; the remark may be empty.
	 */
	private void checkInput() {
		if(num<=0){
			ToastUtil.show(this, "购买数量必须大于0");
			return;
		}
		String userName = etName.getText().toString().trim();
		if(TextUtils.isEmpty(userName)){
			ToastUtil.show(this, "请输入姓名");
			return;
		}
		String phone = etPhone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.show(this, "请输入手机号码");
			return;
		}else if(!VerifyUtil.IsHandset(phone)){
			ToastUtil.show(this, "手机号码格式不对");
			return;
		}
		String area = tvArea.getText().toString().trim();
		if(TextUtils.isEmpty(area)){
			ToastUtil.show(this, "请选择地区");
			return;
		}
		String detailAddress = etAddress.getText().toString().trim();
		if(TextUtils.isEmpty(detailAddress)){
			ToastUtil.show(this, "请输入收货地址");
			return;
		}
		String code = etCode.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			ToastUtil.show(this, "请输入邮政编码");
			return;
		}else if(!VerifyUtil.IsPostalcode(code)){
			ToastUtil.show(this, "邮政编码格式不对");
			return;
		}
		// Values reach mAddress only after every check passes. The address is saved for next time
		// even if payment is later abandoned.
		mAddress.setUsername(userName);
		mAddress.setMobileno(phone);
		mAddress.setAreaname(area);
		mAddress.setAddres(detailAddress);
		mAddress.setPostcode(code);
		mAddress.setRemark(etRemark.getText().toString().trim());
		mPayDialog.show(tvMiddleTitle);
		AddressUitl.getIntance(userId).saveAddress(this, mAddress);
	}

	private void setPrice() {
		tvQiaoDouNum.setText(totalPrice+"个");
	}
	
	/**
	 * Receives the PayTask result on the main thread, because aliPay runs the payment on a worker
	 * thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ALIPAY:
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 9000 counts as success and 8000 as still being confirmed; any other status shows
				// the failure toast.
				if (TextUtils.equals(resultStatus, "9000")){
					ToastUtil.show(WXPayEntryActivity1.this, "支付成功");
					// Goods purchases close the screen; recharges add the bought amount to the
					// shown balance.
					if(isBuyGoods){
						finish();
					}else{
						totalPrice = totalPrice+tempsPrice;
						setPrice();
					}
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.show(WXPayEntryActivity1.this, "支付结果确认中");
					} else {
						ToastUtil.show(WXPayEntryActivity1.this, "支付失败");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the pay string from itemOrder, then runs PayTask.pay on a new thread, since it waits
	 * for the payment UI. The raw result is posted to mHandler as an ALIPAY message.
	 */
	private void aliPay(){
		// 订单
		final String payInfo = SignUtils.getPayInfo(itemOrder);
		// 完整的符合支付宝参数规范的订单信息
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WXPayEntryActivity1.this);
				// 调用支付接口
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = ALIPAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}
	
	/** 调起微信客户端支付 */
	private void weiXinPay(Map<String,String> order){
		// order is the decoded prepay reply; it is turned into a pay request for the WeChat
		// client, whose answer comes back through onResp.
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(WeiXinSignUtils.getPayReq(order));
		
	}
	
	
	/**
	 * Posts the order arguments to the unified-order endpoint off the main thread and decodes the
	 * XML reply into a map. Then, on the main thread, it dismisses the progress dialog and passes
	 * the map to weiXinPay.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Map<String,String> result) {

			if (dialog != null) {
				dialog.dismiss();
			}
			weiXinPay(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String,String> doInBackground(Void... params) {

			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");

			String entity = WeiXinSignUtils.genProductArgs(itemOrder);

			byte[] buf = Util.httpPost(url, entity);
			// Decoded with the platform default charset.
			String content = new String(buf);
			Map<String,String> xml=WeiXinSignUtils.decodeXml(content);
			return xml;
		}
	}
	
	private void openDialog(){
		dialog = ProgressDialog.show(this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
	}
	
	/**
	 * Needed when the activity is already running and the WeChat client returns to it; setIntent
	 * keeps getIntent in step with the latest intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		msgApi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response
		if(resp.getType() == 5) {
			// 0 is success, -1 failure and -2 a user cancel; any other code is ignored without a
			// toast.
			switch (resp.errCode) {
			case 0:
				ToastUtil.show(this, "微信支付成功");
				if(isBuyGoods){
					finish();
				}else{
					totalPrice = totalPrice+tempsPrice;
					setPrice();
				}
				break;
			case -1:
				ToastUtil.show(this, "微信支付失败");
				break;
			case -2:
				ToastUtil.show(this, "用户取消支付");
				break;
			}
		}
	}

}

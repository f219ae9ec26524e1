/*
 * Order screen for one product. It shows the product from the "mapkey" extra, prefills the
 * delivery fields from the address last saved for the current user, keeps the total in step with
 * the quantity, then submits the order and pays through the Alipay SDK. On confirm, checkInput
 * validates the fields, copies them into mAddress, sends order.buyprod and saves the address.
 * OnHttpTaskComplete then turns the returned order into a payment, pay() runs PayTask on a worker
 * thread, and mHandler shows the outcome on the main thread. num and price are shared by the
 * quantity buttons, the text watcher and setTotal.
 */
package com.talvitra.qiao.client.videoplay;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.pay.PayResult;
import com.talvitra.qiao.client.pay.SignUtils;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.Address;
import com.talvitra.qiao.client.sign.AddressUitl;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UpdateAreaUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class BuyGoodsActivity extends RootActivity {


    /**
     * Product map from the intent; this class reads its num, id, picurl, pname and price entries.
     */
    private Map data;
    @ViewInject(R.id.btnLeft)
    private Button btnLeft;
    @ViewInject(R.id.tvMiddleTitle)
    private TextView tvMiddleTitle;
    @ViewInject(R.id.ivGoods)
    private ImageView ivGoods;
    @ViewInject(R.id.tvName)
    private TextView tvName;
    @ViewInject(R.id.tvPrice)
    private TextView tvPrice;
    @ViewInject(R.id.etNum)
    private EditText etNum;
    @ViewInject(R.id.etName)
    private EditText etName;
    @ViewInject(R.id.etPhone)
    private EditText etPhone;
    @ViewInject(R.id.tvArea)
    private TextView tvArea;
    @ViewInject(R.id.etAddress)
    private EditText etAddress;
    @ViewInject(R.id.etCode)
    private EditText etCode;
    @ViewInject(R.id.etRemark)
    private EditText etRemark;
    @ViewInject(R.id.tvTotal)
    private TextView tvTotal;
    /**
     * Quantity, changed by the +/- buttons and by typing in etNum; it is checked to be above zero
     * only on confirm.
     */
    private int num = 0;
    /**
     * Unit price as shown on screen, set in setData.
     */
    private float price = 0;
    /**
     * Created in setData, so the area picker exists only after initDatas has run.
     */
    private UpdateAreaUtil mAreaUtil = null;
    /**
     * Replaced in initDatas by the saved address; areaid comes from the area picker and the other
     * fields from checkInput.
     */
    private Address mAddress = new Address();
    private String userId = null;

    @Override
    public void setView() {
        setContentView(R.layout.activity_buy_goods);

    }

    @Override
    public void initDatas() {

        userId = UserUtil.getUserId(this);
        // Expects extras holding "mapkey"; the initial quantity is taken from its "num" entry.
        data = (Map) getIntent().getExtras().get("mapkey");
        btnLeft.setBackgroundResource(R.drawable.back);
        tvMiddleTitle.setText("订单信息");

        num = UnitUtil.toInt("" + data.get("num"));
        mAddress = AddressUitl.getIntance(userId).getAddress(this);

        etNum.clearFocus();
        // Must run after mAddress is loaded, because setData copies the saved fields into the
        // form.
        setData();
    }


    /**
     * Sends the order with the address held in mAddress; areaid is whatever the saved address held
     * or the picker last set.
     */
    private void buyGoods() {
        SignParam sp = new SignParam();
        sp.put("method", "order.buyprod");
        sp.put("userid", userId);
        sp.put("areaid", mAddress.getAreaid());
        sp.put("areaname", mAddress.getAreaname());
        sp.put("addres", mAddress.getAddres());
        sp.put("postcode", mAddress.getPostcode());
        sp.put("username", mAddress.getUsername());
        sp.put("mobileno", mAddress.getMobileno());
        sp.put("remark", mAddress.getRemark());
        sp.put("num", num + "");
        sp.put("prodid", "" + data.get("id"));
        doRequest(sp.getParams(), null, 0, true);
    }

    @Override
    public void OnHttpTaskComplete(String result, int type) {
        // On success the content's order field holds a JSON string, which is converted to a map
        // and turned into the payment request.
        if (isSuccess(result)) {
            Map<String, String> cont = getContent(result);
            String order = cont.get("order");
            Map<String, String> itemOrder = ResultUitl.jsonToMap(order);
            pay(itemOrder);
        } else {
            ToastUtil.show(this, "购买失败");
        }


    }


    private void pay(Map<String, String> itemOrder) {

        // Building the pay string happens on the calling thread; only PayTask.pay, which blocks
        // until the payment flow returns, runs on the new thread.
        final String payInfo = SignUtils.getPayInfo(itemOrder);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyGoodsActivity.this);
                String result = alipay.pay(payInfo);
                // The result goes back through mHandler because the toasts and finish() must run
                // on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code for payment results; the handler ignores every other what.
     */
    private static final int SDK_PAY_FLAG = 3;
    /**
     * Created with the activity on the main thread, so handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" shows a success toast and closes the screen; "8000" only
                    // reports that the result is being confirmed and keeps the screen open;
                    // anything else reports failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show(BuyGoodsActivity.this, "支付成功");
                        finish();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.show(BuyGoodsActivity.this, "支付结果确认中");
                        } else {
                            ToastUtil.show(BuyGoodsActivity.this, "支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @OnClick({R.id.btnLeft, R.id.tvReduce, R.id.tvAdd, R.id.btnConfirmBuy, R.id.tvArea})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.tvReduce:
                // Going below zero is undone by setPrice; for example, 0 becomes -1 and then 0
                // again.
                num--;
                setPrice();
                break;

            case R.id.tvAdd:
                num++;
                setPrice();
                break;
            case R.id.tvArea:
                // Opens the area picker; its callback stores the chosen id in mAddress and the
                // name in tvArea.
                mAreaUtil.showCameraDialog(tvArea);
                break;
            case R.id.btnConfirmBuy:
                checkInput();


                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast; the remark is optional.
     */
    private void checkInput() {
        if (num <= 0) {
            ToastUtil.show(this, "购买数量必须大于0");
            return;
        }

        String userName = etName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(this, "请输入姓名");
            return;
        }

        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请输入手机号码");
            return;
        }

        if (!VerifyUtil.IsHandset(phone)) {
            ToastUtil.show(this, "手机号码格式不对");
            return;
        }

        String area = tvArea.getText().toString().trim();
        if (TextUtils.isEmpty(area)) {
            ToastUtil.show(this, "请选择地区");
            return;
        }

        String detailAddress = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(detailAddress)) {
            ToastUtil.show(this, "请输入收货地址");
            return;
        }

        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, "请输入邮政编码");
            return;
        }

        if (!VerifyUtil.IsPostalcode(code)) {
            ToastUtil.show(this, "邮政编码格式不对");
            return;
        }

        mAddress.setUsername(userName);
        mAddress.setMobileno(phone);
        mAddress.setAreaname(area);
        mAddress.setAddres(detailAddress);
        mAddress.setPostcode(code);
        mAddress.setRemark(etRemark.getText().toString().trim());
        // The address is saved right after the request is sent, whether or not the order later
        // succeeds.
        buyGoods();
        AddressUitl.getIntance(userId).saveAddress(this, mAddress);
    }

    private void setPrice() {
        if (num < 0) {
            num = 0;
        }
        // Setting etNum also fires the text watcher, which parses num again and recomputes the
        // total.
        etNum.setText(num + "");
        setTotal();
    }

    private void setTotal() {
        // For example, a price of 12.5 and num of 3 pass 37.5 to formatPrice.
        tvTotal.setText("￥" + UnitUtil.formatPrice(price * num));
    }

    /**
     * Network errors and failures leave the form as it is; only OnHttpTaskComplete reports an
     * outcome.
     */
    @Override
    public void OnHttpNetWork(String msg) {

    }

    @Override
    public void OnHttpFailure(String msg) {

    }

    private void setData() {
        BitmapUtil.getIntance(this).display(ivGoods, "" + data.get("picurl"));
        tvName.setText("" + data.get("pname"));
        // The price is formatted for display and then parsed back into price, so the total is
        // computed from the rounded value shown.
        String pri = UnitUtil.formatPrice(UnitUtil.getCoursePrice("" + data.get("price")));
        tvPrice.setText("￥" + pri);
        price = UnitUtil.toFloat(pri);
        // Set before the watcher is added, so this first setText does not trigger it.
        etNum.setText(num + "");
        etName.setText(mAddress.getUsername());
        etPhone.setText(mAddress.getMobileno());
        tvArea.setText(mAddress.getAreaname());
        etAddress.setText(mAddress.getAddres());
        etCode.setText(mAddress.getPostcode());
        etRemark.setText(mAddress.getRemark());

        setTotal();

        etNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String numStr = s.toString();
                // Typed text replaces num directly, without the clamp in setPrice; empty or
                // invalid text is handled by whatever UnitUtil.toInt returns.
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
        mAreaUtil.setOnItemListeners(new UpdateAreaUtil.OnItemAreaListener() {
            @Override
            public void updateArea(String id, String area) {
                // Only the picker sets areaid; checkInput later copies tvArea's text into
                // areaname.
                mAddress.setAreaid(id);
                tvArea.setText(area);
            }
        });
    }
}

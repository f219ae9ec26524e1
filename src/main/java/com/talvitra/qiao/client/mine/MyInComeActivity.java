/*
 * Shows the user's total income, withdrawable balance and a seven-point line chart of daily
 * income. initDatas fills xDate with seven date labels, then sends request 0 for the totals and
 * request 1 for the daily amounts. When UserUtil.getEditFlag is true it also sends request 2 for
 * the profile, and OnHttpTaskComplete tells the replies apart by these numbers. Reply 1 copies
 * each amount into the dayIncome slot whose xDate label matches, raises the y-axis top, then
 * builds and animates the chart. Reply 0 sets balance, which the withdraw button checks together
 * with the day of the month and the edit flag.
 */
package com.talvitra.qiao.client.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 我的收益
 */
public class MyInComeActivity extends RootActivity {

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.chartTop)
	private LineChartView chartTop;

	@ViewInject(R.id.btnWithDraw)
	private Button btnWithDraw;

	@ViewInject(R.id.tvTotalIncome)
	private TextView tvTotalIncome;

	@ViewInject(R.id.tvBalance)
	private TextView tvBalance;

	/**
	 * initLineData creates this when a reply 1 arrives, and generateLineData reads its first line,
	 * so generateLineData must not run before that.
	 */
	private LineChartData lineData;
	/**
	 * Must equal the length of dayIncome and xDate, and the pageSize "7" sent in loadingDays.
	 * generateLineData reads dayIncome[i] for every i below this.
	 */
	private int numValues = 7;// 折线点个数

	/**
	 * Top of the y-axis. Reply 1 replaces it with the largest daily amount plus 5, so a peak of
	 * 42.5 gives 47.5.
	 */
	private float maxLine = 100;// y轴最大刻度

	private float[] dayIncome = { 0, 0, 0, 0, 0, 0, 0 }; //每天的收益


	/**
	 * Labels for the seven chart points, filled in initDatas. Reply 1 matches incoming days
	 * against these exact strings.
	 */
	private String[] xDate = new String[numValues];

	private String userId;

	/** 收益的最大值 */
	private float maxValues = 0;
	/** 可提现金额 */
	private float balance = 0;

	@Override
	public void setView() {
		setContentView(R.layout.activity_my_income);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText("收益");
		RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		lP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lP.rightMargin = 15;
		btnRight.setLayoutParams(lP);
		btnRight.setTextColor(getResources().getColor(R.color.withdraw));
		btnRight.setText("提现说明");
		// The labels must exist before any reply 1 is handled, because that reply compares against
		// them and initLineData turns them into axis labels.
		for (int i = 0; i < numValues; i++) {
			xDate[i] = UnitUtil.getDate(i);
		}
		loadingInCome();
	}

	/**
	 * Description 初始化线型图
	 */
	private void initLineData() {
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		for (int i = 0; i < numValues; i++) {
			// Every point starts at 0, and generateLineData then sets its target to dayIncome, so
			// the animation rises from the baseline.
			values.add(new PointValue(i, 0));
			axisValues.add(new AxisValue(i, xDate[i].toCharArray()));
		}
		
		Line line = new Line(values);
		line.setColor(getResources().getColor(R.color.pay)).setCubic(true);
		List<Line> lines = new ArrayList<Line>();
		lines.add(line);
		lineData = new LineChartData(lines);
		lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
		lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
		chartTop.setLineChartData(lineData);
		// With automatic calculation off, the fixed viewport below sets the visible range: x runs
		// from 0 to 6.1, just past the last point at index 6, and y runs from 0 to maxLine.
		chartTop.setViewportCalculationEnabled(false);
		Viewport v = new Viewport(0, maxLine, 6.1F, 0);
		chartTop.setMaximumViewport(v);
		chartTop.setCurrentViewport(v);
		chartTop.setZoomType(ZoomType.HORIZONTAL);
		generateLineData();
	}

	/**
	 * 显示折线,设置data
	 */
	private void generateLineData() {
		chartTop.cancelDataAnimation();
		// Only one line was added, so index 0 is that line, and its point list has numValues
		// entries.
		Line line = lineData.getLines().get(0);
		List<PointValue> pv = line.getValues();
		for (int i = 0; i < numValues; i++) {
			PointValue value = pv.get(i);
			// Keeps x and moves y toward that day's income. startDataAnimation below plays the
			// change over 300 ms.
			value.setTarget(value.getX(), dayIncome[i]);
		}
		chartTop.startDataAnimation(300);
	}

	/**
	 * Description 加载我的收益
	 */
	private void loadingInCome() {
		SignParam sp = new SignParam();
		sp.put("method", "account.queryToal");
		sp.put("userid", userId);
		// Action code 0 sends the totals reply to case 0 of OnHttpTaskComplete.
		doRequest(sp.getParams(), null, 0, true);
		loadingDays();
		// The profile request goes out only when the stored edit flag is true, and its reply
		// rewrites the stored user.
		if(UserUtil.getEditFlag(this)){
			getEditflag();
		}
	}

	/**
	 * 获取折线图的数据
	 */
	private void loadingDays(){
		SignParam sp = new SignParam();
		sp.put("method", "account.querydays");
		sp.put("userid", userId);
		sp.put("pageNo", "1");
		// Asks for seven records on page one, matching numValues and the seven dayIncome slots.
		sp.put("pageSize", "7");
		doRequest(sp.getParams(), null, 1, true);
	}
	
	/**
	 * 获取状态
	 */
	private void getEditflag(){
		SignParam sp = new SignParam();
		sp.put("method", "user.get");
		sp.put("userid", userId);
		doRequest(sp.getParams(), 2);
	}

	@OnClick({ R.id.btnLeft, R.id.btnIncomeDetail, R.id.btnRight,
			R.id.btnWithDraw ,R.id.llTotalInCome
			, R.id.llBalance
	})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTotalInCome:
			// The total-income row passes "1", while the balance row and the detail button pass
			// "0" to the same detail screen.
			IntentUtil.jump(this, IncomeDetailActivity.class, "1");
			break;
		case R.id.llBalance:
			IntentUtil.jump(this,IncomeDetailActivity.class,"0");
			break;
		case R.id.btnWithDraw:
			// The balance must be strictly above 100, so exactly 100 shows the toast about too
			// little balance. After that, only days 1 to 20 of the month pass. A true edit flag
			// then goes straight to WithDrawActivity, and a false one goes to
			// WithDrawStartActivity.
			if(balance>100){
				int date = UnitUtil.getDayOfMonth();
				if(date>=1&&date<=20){ //每月1~20号
					if(UserUtil.isEditFlag(this)){
						IntentUtil.jump(this, WithDrawActivity.class);
					}else{
						IntentUtil.jump(this, WithDrawStartActivity.class);
					}
				}else{
					ToastUtil.show(this, "抱歉，申请提现必须在每月1号~20号！");
				}
				
			}else{
				ToastUtil.show(this, "抱歉，您的账户余额不足100元！");
			}
			break;
		case R.id.btnIncomeDetail:
			IntentUtil.jump(this, IncomeDetailActivity.class,"0");
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			IntentUtil.jump(this, WithDrawStateActivity.class);
			break;
		}
	}

	@Override
	public void OnHttpTaskComplete(String ret, int action) {
		switch (action) {
		case 0:
			// When there is no content map, both fields show 0.00 and balance keeps its previous
			// value, which starts at 0 and so blocks withdrawal.
			Map<String, String> total = getContent(ret);
			if (total != null) {
				tvTotalIncome.setText(total.get("totalIncome"));
				String amount = total.get("amount");
				// The parsed number feeds the withdraw check, while the label shows the raw
				// string.
				balance = UnitUtil.toFloat(amount);
				tvBalance.setText(amount);
				User u = UserUtil.getUser(this);
				u.setDamount(total.get("damount"));
				UserUtil.updateUser(this, u);
			}else{
				tvTotalIncome.setText("0.00");
				tvBalance.setText("0.00");
			}
			break;
		case 1:
			try {
				List<Map> datas = getLists(ret);
				if (datas != null && datas.size() > 0) {
					int size = datas.size();
					for (int i = 0; i < size; i++) {
						Map data = datas.get(i);
						
						// Each record's dayvalue is passed through UnitUtil.getKey and compared
						// with the xDate labels. A record whose day matches no label stays off the
						// chart but still counts toward maxValues.
						String dayvalue = UnitUtil.getKey(""+data.get("dayvalue"));
						float amount = UnitUtil.toFloat(""+data.get("amount"));
						if (maxValues < amount) {
							maxValues = amount;
						}
						for (int j = 0; j < xDate.length; j++) {
							if (dayvalue.equals(xDate[j])) {
								// If two records match the same label, the later record's amount
								// wins.
								dayIncome[j] = amount;
							}
						}
					}
				}
				// If no amount is positive, maxLine stays at 100, so an all-zero chart still has a
				// scale.
				if (maxValues > 0) {
					maxLine = maxValues + 5;
				}
				// Runs on every reply 1, rebuilding the chart from the current arrays even when
				// the list was empty.
				initLineData(); // 初始化折线图数据
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try{
				// A null content map throws at info.get. The catch leaves the stored user unchanged.
				Map<String, String> info = getContent(ret);
				User u = UserUtil.getUser(this);
				u.setEditflag(info.get("editflag"));
				u.setIdno(info.get("idno"));
				u.setBankname(info.get("bankname"));
				u.setZhifubao(info.get("zhifubao"));
				u.setPhone(info.get("mobile"));
				UserUtil.updateUser(this,u);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnHttpNetWork(String netWork) {

	}

	@Override
	public void OnHttpFailure(String failContent) {

	}

}

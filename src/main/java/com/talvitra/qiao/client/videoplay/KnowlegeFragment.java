/*
 * Shows the sections held in a map passed as an argument, with no network request, so the HTTP
 * callbacks are empty. A registered broadcast receiver reports a position, and the adapter updates
 * that row. toPosition skips a broadcast for the position handled last.
 */
package com.talvitra.qiao.client.videoplay;

import android.os.Bundle;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.KnowlegeAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.utils.KnowlegeReceiver;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * 知识点的内容
 */
public class KnowlegeFragment extends RootFragment{
	@ViewInject(R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	
	private  Map data=null;
	private KnowlegeAdapter mAdapter=null;
	private KnowlegeReceiver mReceiver=null;
	/**
	 * Starts at -1 so the first broadcast for position 0 or higher is always applied.
	 */
	private int toPosition=-1;
	public KnowlegeFragment(Map data) {
		// kept as arguments, which a fragment recreated by the system gets back
		Bundle args=new Bundle();
		args.putSerializable("data", (Serializable) data);
		setArguments(args);
	}

	public KnowlegeFragment() {
	}
	
	@Override
	public void setView() {
		setContentView(R.layout.listview_layout);
	}

	@Override
	public void initDatas() {
		data=(Map) getArguments().getSerializable("data");
		// No sections, or an empty list, shows no_datas and leaves mAdapter null; the receiver
		// checks for that null.
		List<Map> datas=ResultUitl.getSections(data);
		if(datas!=null&&datas.size()>0){
			mAdapter=new KnowlegeAdapter(getActivity(), datas);
			lvTeacherList.setAdapter(mAdapter);
			emptyR.complete(lvTeacherList);
		}else{
			emptyR.noDatas(lvTeacherList, getActivity().getResources().getString(R.string.no_datas));
		}
		 
		mReceiver=new KnowlegeReceiver();
		SendBroadUtil.registerKnowlege(getActivity(), mReceiver);//注册知识点广播
		mReceiver.setOnReceive(new KnowlegeReceiver.OnPublicReceive(){

			@Override
			public void onReceive(int type,String data) {
				if(mAdapter!=null){
					// Example: broadcasts for 3, 3, then 5 update row 3 once and then row 5.
					if(toPosition!=type){
						mAdapter.updateItem(type,false);//更新收到的位置对应的条目
						toPosition=type;
					}
				} 
			}});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// An exception from unregistering is swallowed and only the field is cleared.
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {
			mReceiver=null;
		}
	
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		
	}

	@Override
	public void OnHttpNetWork(String msg) {
		
	}

	@Override
	public void OnHttpFailure(String msg) {
		
	}

}

/*
 * Lists the comments of one lesson under a header with a reply button, 20 per request, using the
 * lesson map given as an argument. loadDatas asks for "les.commentlist" with pageNum and the
 * lesson's "id", and each non-empty reply is appended to datas, which the adapter shares. A
 * broadcast about personal details clears the list and reloads from page 1. A login broadcast only
 * refreshes userId for later requests. An empty first page shows a message along with the bottom
 * bar, and failures show emptyR's failure state.
 */
package com.talvitra.qiao.client.videoplay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.VideoCommentsAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.LoginReceiver;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UpdatePersonReceiver;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 *    课程评论
 */
public class VideoCommentsFragment extends RootFragment{
	@ViewInject(R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	@ViewInject(R.id.llBottom)
	private LinearLayout llBottom;
	
	private Map data=null;
	private int pageNum=1;
	private List<Map>datas=new ArrayList<Map>();
	private VideoCommentsAdapter mAdapter;
	private boolean flag=true;
	/**
	 * Used only as a lock for notify in OnHttpTaskComplete; no thread is started from here.
	 */
	private Thread mThread=new Thread();
	private UpdatePersonReceiver mReceiver=null;
	private LoginReceiver mLoginReceiver=null;
	private String userId;
	
	public VideoCommentsFragment(Map data) {
		// kept as arguments, which a fragment recreated by the system gets back
		Bundle args=new Bundle();
		args.putSerializable("data", (Serializable) data);
		setArguments(args);
	}

	public VideoCommentsFragment() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.listview_head_layout);
	}

	@Override
	public void initDatas() {
		// Arguments must have been set, so the fragment has to be made with the one-argument
		// constructor; loadDatas reads "id" from this map.
		data=(Map) getArguments().getSerializable("data");
		userId=UserUtil.getUserId(getActivity());
		//添加头部
		View head=getInflater().inflate(R.layout.video_relay_head, null);
		// The header is inflated separately, so its button gets its listener here. It sends the
		// same broadcast as the annotated handler below.
		Button btnReplay=(Button) head.findViewById(R.id.btnReplay);
		btnReplay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SendBroadUtil.sendPublic(getActivity());
			}});
		ListView lv=lvTeacherList.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require.
		lv.addHeaderView(head);
		
		mAdapter=new VideoCommentsAdapter(getActivity(), datas);
		lv.setAdapter(mAdapter);
		loadDatas();
		initReceiver();
	}

	@OnClick(R.id.btnReplay)
	public void OnClick(View v){
		switch (v.getId()) {
		case R.id.btnReplay:
			SendBroadUtil.sendPublic(getActivity());
			break;

		default:
			break;
		}
	}
	
	private void initReceiver(){
		mReceiver=new UpdatePersonReceiver();
		SendBroadUtil.registerUpdatePerson(getActivity(), mReceiver);//注册更改个人信息面板广播
		mLoginReceiver=new LoginReceiver();
		SendBroadUtil.registerLogin(getActivity(), mLoginReceiver);
		mLoginReceiver.setOnReceive(new LoginReceiver.OnReceive(){

			@Override
			public void onReceive() {
				userId=UserUtil.getUserId(getActivity());
			}});
		
		mReceiver.setOnReceive(new UpdatePersonReceiver.OnPublicReceive(){

			@Override
			public void onReceive(int type, String data) {
				// The adapter is told that the list is empty before the reload, so no stale rows
				// remain while page 1 is fetched.
				datas.clear();
				mAdapter.notifyDataSetChanged();
				// Resetting to 1 makes the reply take the first-page path again: the empty state
				// is set and llBottom shown or hidden.
				pageNum=1;
				loadDatas();
			}});
	}
	
	
	private void loadDatas(){
		SignParam sp=new SignParam();
		sp.put("method", "les.commentlist");
		sp.put("userid", userId);
		sp.put("lessonId", ""+data.get("id"));
		sp.put("pageSize", "20");
		sp.put("pageNum", pageNum+"");
		doRequest(sp.getParams(),0);
		// Set after every request, so the next non-empty reply ends the pull-to-refresh indicator.
		flag=true;
		
		// Every load attaches new refresh and retry listeners, replacing the previous ones; each
		// of them calls loadDatas again.
		initListeners();
	}
	
	private void initListeners(){
		lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(getActivity()));
				flag=false;
				loadDatas();
			}
		});
		
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener(){

			@Override
			public void onClick() {
				loadDatas();
			}
			
		});
	}
 
	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map>d=getLists(result);
		if(d!=null&&d.size()>0){
			datas.addAll(d);
			mAdapter.notifyDataSetChanged();
			
			if(flag){
				flag=false;
				lvTeacherList.onRefreshComplete();
			}else{
				synchronized (mThread) {
					mThread.notify();
				}
			}
			
			// With comments on the first page the bottom bar is hidden; with none it is shown,
			// together with the "无数据" message.
			if(pageNum==1){
				emptyR.complete(lvTeacherList);
				llBottom.setVisibility(View.GONE);
			}
			
			// Moves to the next page only when the reply had rows. Example: page 1 with 20
			// comments makes the next pull ask for pageNum 2.
			pageNum++;
		
		}else{
			if(pageNum==1){
				emptyR.noDatas(lvTeacherList, "无数据");
				llBottom.setVisibility(View.VISIBLE);
			}
			lvTeacherList.onRefreshComplete();
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Shown for a failure on any page, even when comments are already listed.
		emptyR.failure(lvTeacherList, msg);
	}

	@Override
	public void OnHttpFailure(String msg) {
		emptyR.failure(lvTeacherList, msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Both are unregistered in one try block, so an exception from the first skips the
			// second; both fields are then cleared.
			getActivity().unregisterReceiver(mLoginReceiver);
			getActivity().unregisterReceiver(mReceiver);//注销更改个人信息广播
		} catch (Exception e) {
			e.printStackTrace();
			mLoginReceiver=null;
			mReceiver=null;
		}
		
	}
}

/*
 * Lists products page by page in a pull-to-refresh grid. A query of "shop.queryitems" asks for 20
 * items per page and is filtered by a lesson id or a member id, chosen by the type argument. Each
 * non-empty reply is appended to goods, which the adapter shares, and moves pageNum on. An empty
 * or failed first page shows a message in emptyR, while later pages only end the refresh.
 */
package com.talvitra.qiao.client.videoplay;

import android.os.Bundle;
import android.widget.GridView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.GoodsAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品列表
 */
public class GoodsFragment extends RootFragment{
	@ViewInject(R.id.courseGv)
	private PullToRefreshGridView courseGv;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	
	private int type=0;
	private int pageNum=1;
	/**
	 * Used only as a lock for notify in OnHttpTaskComplete; no thread is started from here.
	 */
	private Thread mThread=new Thread();
	private boolean flag=true;
	/**
	 * The adapter holds this same list; rows are appended in place, and no code here clears it.
	 */
	private List<Map>goods=new ArrayList<Map>();
	private GoodsAdapter mGoodsAdapter=null;
	private String userId=null;
	private String lessonId=null;
	
	/**
	 * 
	 * @param type  
	 * type=0 按课程id查询
	 * type=1 按会员id查询
	 */
	public GoodsFragment(int type,String lessonId) {
		// kept as arguments, which a fragment recreated by the system gets back
		Bundle args=new Bundle();
		args.putInt("type", type);
		args.putString("lessonId", lessonId);
		setArguments(args);
	}

	public GoodsFragment() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.fragment_goods);
	}

	@Override
	public void initDatas() {
		// Arguments must have been set, so the fragment has to be made with the two-argument
		// constructor.
		type=getArguments().getInt("type");
		lessonId=getArguments().getString("lessonId");
		userId=UserUtil.getUserId(getActivity());
		mGoodsAdapter=new GoodsAdapter(getActivity(),goods);
		courseGv.setAdapter(mGoodsAdapter);
		loadDatas();
		
		courseGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>(){
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(getActivity()));
				// A pull does not reset pageNum, so it fetches the next page and appends it;
				// loadDatas sets flag back to true.
				flag=false;
				loadDatas();
			}	 
			
		});
		
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener(){

			@Override
			public void onClick() {
				loadDatas();
			}});
	}
	
	private void loadDatas(){
		SignParam sp=new SignParam();
		sp.put("method", "shop.queryitems");
		sp.put("userid", userId);
		sp.put("pageNo", pageNum+"");
		sp.put("pageSize", "20");
		// Types 0 and 1 send the same value under different keys; any other type sends neither
		// filter.
		switch (type) {
		case 0:
			sp.put("lessonId", lessonId);
			break;
		case 1:
			sp.put("memberId", lessonId);
			break;
			
		default:
			break;
		}
		doRequest(sp.getParams(),0);
		flag=true;
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map>d=getLists(result);
		if(d!=null&&d.size()>0){
			goods.addAll(d);
			mGoodsAdapter.notifyDataSetChanged();
			if(flag){
				flag=false;
				courseGv.onRefreshComplete();
			}else{
				synchronized (mThread) {
					mThread.notify();
				}
			}
			
			if(pageNum==1){
				emptyR.complete(courseGv);
			}
			
			 // Example: page 1 brings 20 items, so goods holds 20 and the next request asks for
			 // pageNo 2. An empty reply leaves pageNum as it is.
			 pageNum++;
		}else{
			if(pageNum==1){
				emptyR.noDatas(courseGv, "未开业");
				emptyR.setImageView(R.drawable.noprduct);
			}else{
				courseGv.onRefreshComplete();
			}
			
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Only a failure on the first page replaces the grid; once rows exist they stay visible.
		if(pageNum==1){
			emptyR.failure(courseGv, msg);
		}
		courseGv.onRefreshComplete();
	}

	@Override
	public void OnHttpFailure(String msg) {
		if(pageNum==1){
			emptyR.failure(courseGv, msg);
		}
		courseGv.onRefreshComplete();
	}

}

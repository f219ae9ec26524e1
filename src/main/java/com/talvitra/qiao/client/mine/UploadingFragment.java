/*
 * Shows the current user's pending uploads, read from UploadDBUtil, and keeps the list in step
 * with two broadcasts. UploadUI reports progress or a finished file to the adapter, which then
 * goes on to the next queued file. UpdatePersonReceiver turns the files picked in
 * MediaAdapter.mSelectedImage into FileBean records, adds them to the adapter and saves each one
 * to the database. Deletes go from the adapter's callback through a confirm dialog to the
 * adapter's deleteUpload. The class sends no HTTP requests, so its HTTP callbacks are empty.
 */
package com.talvitra.qiao.client.mine;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MediaAdapter;
import com.talvitra.qiao.client.adapter.MediaBean;
import com.talvitra.qiao.client.adapter.UploadingAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.FileBean;
import com.talvitra.qiao.client.upload.UploadDBUtil;
import com.talvitra.qiao.client.upload.UploadManager;
import com.talvitra.qiao.client.upload.UploadUI;
import com.talvitra.qiao.client.utils.ExitLoginDialogUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UpdatePersonReceiver;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.List;

/**
 * 正在上传
 */
public class UploadingFragment extends RootFragment {
    // UI---------------
    @ViewInject(R.id.emptyR)
    private EmptyRelativeLayout emptyR;
    @ViewInject(R.id.lvTeacherList)
    private PullToRefreshListView lvTeacherList;
    // Datas---------------
    private List<FileBean> datas = null;
    private UploadingAdapter mAdapter = null;
    private UpdatePersonReceiver mPersonReceiver = null;
    private UploadUI mUpdateUI = null;
    private ExitLoginDialogUtil mDeleteUploading = null;
    private int deletePos = -1;
    private String userId = null;

    @Override
    public void setView() {
        setContentView(R.layout.listview_layout);
    }

    @Override
    public void initDatas() {
        userId = UserUtil.getUserId(getActivity());
        datas = UploadDBUtil.getIntance(getActivity()).getRecords(userId);
        mAdapter = new UploadingAdapter(getActivity(), datas);
        lvTeacherList.setAdapter(mAdapter);
        // The list comes from the local store rather than a request, so the empty view is switched
        // to the list at once.
        emptyR.complete(lvTeacherList);

        // 注册广播
        mUpdateUI = new UploadUI();
        SendBroadUtil.registerUpdateUi(getActivity(), mUpdateUI);
        mUpdateUI.setResult(new UploadUI.UploadResult() {
            @Override
            public void result(String ok, FileBean mFileBean) {
                try {
                    // An ok value of update carries progress for a running file; any other value
                    // is taken as that file being finished: the upload flag is cleared, the row at
                    // the bean's position is removed and the adapter continues with the next
                    // upload.
                    if (ok.equals("update")) {
                        mAdapter.setSpeed(mFileBean);
                    } else {
                        mAdapter.setUpload(false);
                        mAdapter.deleteItem(mFileBean.getPosition());
                        mAdapter.continueUpload();
                        ToastUtil.show(getActivity(), mFileBean.getName() + "上传成功");
                    }
                } catch (Exception e) {
                    // Any exception is printed and swallowed so one bad broadcast does not stop
                    // later ones from being handled.
                    e.printStackTrace();
                }
            }
        });

        UploadManager.reflesh = true;
        mPersonReceiver = new UpdatePersonReceiver();
        SendBroadUtil.registerUpdatePerson(getActivity(), mPersonReceiver);
        mPersonReceiver.setOnReceive(new UpdatePersonReceiver.OnPublicReceive() {
            @Override
            public void onReceive(int type, String data) {
                try {
                    // type and data are ignored; the list of picked files shared through the
                    // static MediaAdapter.mSelectedImage is the real input.
                    List<MediaBean> list = MediaAdapter.mSelectedImage;
                    for (int i = 0; i < list.size(); i++) {
                        String path = list.get(i).getPath();
                        File file = new File(path);
                        FileBean fileBean = new FileBean();
                        fileBean.setUserId(userId);
                        fileBean.setPath(path);
                        fileBean.setName(file.getName());
                        // File.length returns 0 for a path that does not exist, so such a file is
                        // recorded with size 0.
                        fileBean.setSize(file.length());
                        fileBean.setUploadId(UnitUtil.randName());
                        fileBean.setComplete(false);
                        fileBean.setStartOK(true);
                        // If no upload is running, this file is marked uploading, the adapter is
                        // flagged and the file is put first; otherwise it is queued at the end
                        // with uploading false.
                        if (!mAdapter.getUpload()) {// 不在上传
                            fileBean.setUploading(true);
                            mAdapter.setUpload(true);
                            mAdapter.addDataInFirst(fileBean);
                        } else {
                            fileBean.setUploading(false);
                            mAdapter.addDataInLast(fileBean);
                        }
                        // Each record is saved as soon as it is built, so a failure partway
                        // through leaves the earlier files saved and listed.
                        UploadDBUtil.getIntance(getActivity()).save(fileBean);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The selection is cleared even on failure, so the same picks are not added
                    // again by a later broadcast.
                    MediaAdapter.mSelectedImage.clear();
                }
            }

        });

        // 删除
        mDeleteUploading = new ExitLoginDialogUtil(getActivity(), "确定删除该素材？");
        mDeleteUploading.setResult(new ExitLoginDialogUtil.DoConfirm() {
            @Override
            public void result() {
                mAdapter.deleteUpload(deletePos);
                // deletePos is reset after use; each delete tap sets it again before the dialog
                // opens.
                deletePos = -1;
            }
        });
        mAdapter.setDelete(new UploadingAdapter.IDelete() {
            @Override
            public void delete(int position) {
                deletePos = position;
                mDeleteUploading.show();
            }
        });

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the first unregister throws, the second receiver is not unregistered and both fields
        // are set to null.
        try {
            getActivity().unregisterReceiver(mPersonReceiver);
            getActivity().unregisterReceiver(mUpdateUI);
        } catch (Exception e) {
            mPersonReceiver = null;
            mUpdateUI = null;
        }
    }
}

/*
 * Shows one page of face images in a grid. The constructor with a page index stores that index in
 * the arguments bundle. initFace reads the index back from the bundle, not from the field, and
 * picks FaceUtil.getFace0 through getFace3 for the adapter. Because the bundle is read, a fragment
 * that the system recreates through the empty constructor still shows the same page.
 */
package com.talvitra.qiao.client.mine;

import android.os.Bundle;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.FaceDialogAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.widget.CustomGridView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * 显示面部表情Fragment
 */
public class FaceDialogFragment extends RootFragment
{

    @ViewInject(R.id.gvFace)
    private CustomGridView gvFace;

    /**
     * This stays null for a page index outside 0 to 3, and the adapter then receives null.
     */
    private List<Map> imageIds = null;

    private int pos = 0;

    /**
     * For the system, which recreates the fragment with the arguments it had.
     */
    public FaceDialogFragment()
    {
    }

    public FaceDialogFragment(int pos)
    {
        this.pos = pos;
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        setArguments(args);
    }

    @Override
    public void setView()
    {
        setContentView(R.layout.fragment_face_dialog);
    }

    @Override
    public void initDatas()
    {
        initFace();
        FaceDialogAdapter mAdapter = new FaceDialogAdapter(getActivity(),
                imageIds);
        gvFace.setAdapter(mAdapter);
    }

    private void initFace()
    {
        // The index always comes from the arguments bundle, so a fragment made with the empty
        // constructor needs its arguments set before it is shown.
        pos = getArguments().getInt("pos");
        switch (pos)
        {
            case 0:
                imageIds = FaceUtil.getFace0();
                break;

            case 1:
                imageIds = FaceUtil.getFace1();
                break;

            case 2:
                imageIds = FaceUtil.getFace2();
                break;

            case 3:
                imageIds = FaceUtil.getFace3();

                break;

            default:
                break;
        }
    }

    @Override
    public void OnHttpTaskComplete(String result, int type)
    {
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

/*
 * Displays one ImageInfo inside a MyDevicePicBrowser activity, which does all the bitmap loading.
 * newInstance packs the info into the arguments, and onCreate unpacks it and keeps the host
 * activity. onCreateView asks that activity for a small bitmap. Once the page is visible and its
 * view exists, setUserVisibleHint attaches zoom handling and requests the full bitmap.
 */
package com.telbefen.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alletor.app.R;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.Log;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment {
    public static final String TAG = "PhotoFragment";

    private ImageInfo imageInfo;
    private BitmapFactory.Options options;

    private ImageView image;
    public PhotoFragment() {
        options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    static PhotoFragment newInstance(ImageInfo imageInfo) {
        PhotoFragment f = new PhotoFragment();
        Bundle args = new Bundle();
        // The key "imageInfo" must match the one read back in onCreate.
        args.putSerializable("imageInfo", imageInfo);

        f.setArguments(args);

        return f;
    }

    int mNum;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "----onCreate-----");
        // Without arguments a blank ImageInfo is used, so imageInfo is never null after this line.
        imageInfo = getArguments() != null ? (ImageInfo) getArguments().getSerializable("imageInfo") : new ImageInfo();
        // The cast throws ClassCastException unless the host is a MyDevicePicBrowser, and both
        // bitmap loads go through this reference.
        mContent = (MyDevicePicBrowser) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.photo_item_v, null);

        image = (ImageView) view.findViewById(R.id.photo_iv);
        // mContent is this fragment's own activity, set in onCreate.
        mContent.loadSmallBitmap(imageInfo, image);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser) {
            // The hint can arrive before onCreateView, while image is still null; that call does
            // nothing, and a later visible hint does the load. The view exists only after
            // onCreate, so mContent is set whenever this branch runs.
            if(imageInfo != null && image != null) {
                // The attacher goes into a static field of the activity, so it holds only the
                // attacher of the page shown most recently.
                MyDevicePicBrowser.mAttacher = new PhotoViewAttacher(image);
                mContent.loadBitmap(imageInfo, image);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }



    private MyDevicePicBrowser mContent;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e(TAG, "ImageInfo:"+imageInfo);

        // Already set in onCreate; a recreated activity gets new fragments that point at it.
        if(mContent == null){
            mContent = (MyDevicePicBrowser)getActivity();
        }

        super.onActivityCreated(savedInstanceState);
    }
}

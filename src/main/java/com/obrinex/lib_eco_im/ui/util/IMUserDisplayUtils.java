/*
 * Fills an avatar ImageView and a name TextView for a user id. It tries the local user store first
 * and, when that has no user, fetches from the server on a thread pool and posts view updates back
 * to the UI thread. Each view is tagged with the requested id under R.id.user_id_holder before any
 * lookup. The background task rereads that tag and drops its result if the view has since been
 * bound to another id, as happens with recycled list rows. Avatars load through Universal Image
 * Loader with lazily built options shared across calls.
 */
package com.obrinex.lib_eco_im.ui.util;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.client.data.IMUserProvider;
import com.obrinex.lib_eco_im.model.IMDBUserModel;
import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class IMUserDisplayUtils {

    private static DisplayImageOptions sDisplayOptions;

    /**
     * A server fetch happens only when no local user exists. A local user whose avatar is null
     * leaves the ImageView showing whatever it already had.
     */
    public static void displayAvatar(final ImageView imgView, final int userId) {
        // The tag must be set before any background task starts, since the task reads it to
        // detect reuse of the view.
        imgView.setTag(R.id.user_id_holder, userId);
        IMDBUserModel user = IMUserProvider.getInstance().getUserFromLocal(userId);
        if (user != null) {
            if (user.avatar != null) {
                // The string "thumb" is appended directly to the avatar string, with no separator,
                // to form the URI that is loaded.
                ImageLoader.getInstance().displayImage(user.avatar + "thumb", imgView, getOptionsForAvatar());
            }
        }
        else {
            LocalThreadManager.runInThreadPool(new Runnable() {
                @Override
                public void run() {
                    // This blocking lookup runs on a pool thread, not the UI thread. The result is
                    // final so that the posted runnable can capture it.
                    final IMDBUserModel user = IMUserProvider.getInstance().getUserFromServer(userId);
                    // Example: a row tagged 7 is rebound to 9 before the fetch returns. The tag
                    // then reads 9 while user.userId is 7, so the stale avatar is discarded.
                    int userIdImg = (int)imgView.getTag(R.id.user_id_holder);
                    if (user != null && user.userId == userIdImg && user.avatar != null) {
                        // The view is touched only from the UI thread, so the load is posted there
                        // rather than started from the pool thread.
                        LocalThreadManager.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(user.avatar + "thumb", imgView, getOptionsForAvatar());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Follows the same tag, local lookup and server fallback pattern as displayAvatar. On the
     * local path the name is set even when it is null.
     */
    public static void displayName(final TextView tv, final int userId) {
        tv.setTag(R.id.user_id_holder, userId);
        IMDBUserModel user = IMUserProvider.getInstance().getUserFromLocal(userId);
        if (user != null) {
            tv.setText(user.name);
        }
        else {
            LocalThreadManager.runInThreadPool(new Runnable() {
                @Override
                public void run() {
                    final IMDBUserModel user = IMUserProvider.getInstance().getUserFromServer(userId);
                    int userIdTv = (int)tv.getTag(R.id.user_id_holder);
                    if (user != null && user.userId == userIdTv) {
                        LocalThreadManager.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(user.name);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * One local lookup and at most one server call serve both views. Both tags are set before
     * either path runs.
     */
    public static void displayAvatarAndName(final ImageView imgView, final TextView tv, final int userId) {
        imgView.setTag(R.id.user_id_holder, userId);
        tv.setTag(R.id.user_id_holder, userId);
        IMDBUserModel user = IMUserProvider.getInstance().getUserFromLocal(userId);
        if (user != null) {
            if (user.avatar != null) {
                ImageLoader.getInstance().displayImage(user.avatar + "thumb", imgView, getOptionsForAvatar());
            }
            tv.setText(user.name);
        }
        else {
            LocalThreadManager.runInThreadPool(new Runnable() {
                @Override
                public void run() {
                    final IMDBUserModel user = IMUserProvider.getInstance().getUserFromServer(userId);
                    // Each view's tag is checked separately, so the avatar can be skipped while
                    // the name still updates, or the other way round.
                    int userIdImg = (int)imgView.getTag(R.id.user_id_holder);
                    if (user != null && user.userId == userIdImg && user.avatar != null) {
                        LocalThreadManager.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(user.avatar + "thumb", imgView, getOptionsForAvatar());
                            }
                        });
                    }

                    int userIdTv = (int)tv.getTag(R.id.user_id_holder);
                    // Unlike the local path, the server path skips a null name and leaves the text
                    // unchanged.
                    if (user != null && user.userId == userIdTv && user.name != null) {
                        LocalThreadManager.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(user.name);
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Built like the plain image options, but with the default avatar drawable and a 100 ms
     * loading delay. It is kept in this class's own static field.
     */
    private static synchronized DisplayImageOptions getOptionsForAvatar() {
        if (sDisplayOptions == null) {
            sDisplayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.im_default_avatar)
                    .showImageForEmptyUri(R.drawable.im_default_avatar)
                    .showImageOnFail(R.drawable.im_default_avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .build();
        }
        return sDisplayOptions;
    }
}

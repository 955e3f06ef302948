/*
 * Full-screen, non-cancellable dialog fragment that shows one image from its arguments and routes
 * taps on it to a jump URL. loadAndShow fetches the bitmap on an IO thread through an RxJava
 * Single and handles the result on the main thread. With loadImmediate false the window is shown
 * at once and filled in when the bitmap arrives; otherwise it is shown only once loading succeeds
 * or fails. onStart wires the clicks and displays the stored bitmap or lets Glide load the URL,
 * and onDestroy recycles the bitmap and disposes the pending load.
 */
package com.ll.fishreader.widget.floatwindow;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 图片弹窗
 * 1.弹出来
 * 2.点击图片跳转到 url
 * 3.点击关闭按钮关闭悬浮窗
 */

public class ImageFloatWindow extends DialogFragment implements View.OnClickListener {
    public static final String CONTENT_IMAGE_URL_KEY = "content_image_url";
    public static final String JUMP_URL_KEY = "jump_url";

    /**
     * Holds the bitmap from loadAndShow. It is recycled in onDestroy.
     */
    private Bitmap bitmap;
    private ImageView imageContent;

    private ImageView closeButton;
    private String jumpUrl;
    private View.OnClickListener contentClickListener;
    private View.OnClickListener closeClickListener;
    /**
     * Pending background load. It is disposed in onDestroy so no callback runs against a destroyed
     * fragment.
     */
    private Disposable loadSubscription;

    /**
     * The bitmap is stored before showing, so onStart finds it and displays it instead of loading
     * the URL again. A window already shown (loadImmediate false) displays it at once.
     */
    private void onImageLoaded(FragmentManager fragmentManager, Bitmap bitmap) throws Exception {
        this.bitmap = bitmap;
        if (isAdded()) {
            imageContent.setImageBitmap(bitmap);
        } else {
            showFloatWindow(fragmentManager);
        }
    }

    /**
     * A failed load still shows the window, unless it is shown already. onStart then falls back to
     * loading the argument image URL into the view, if that URL is not empty.
     */
    private void onImageLoadError(FragmentManager fragmentManager, Throwable throwable) throws Exception {
        if (!isAdded()) {
            showFloatWindow(fragmentManager);
        }
    }

    private static void loadImage(String imageUrl, SingleEmitter<Bitmap> bitmapObservableEmitter) throws Exception {
        // The blocking get() is why this must run off the main thread. A null URL emits null,
        // which RxJava 2 reports as an error, so onImageLoadError handles that case.
        bitmapObservableEmitter.onSuccess(imageUrl == null ? null : Glide.with(App.getContext())
                .load(imageUrl)
                .asBitmap()
                .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get());
    }

    public void showFloatWindow(FragmentManager fragmentManager) {
        show(fragmentManager, "ImageFloatWindow");
    }

    public void loadAndShow(FragmentManager fragmentManager, boolean loadImmediate) {
        if (!loadImmediate) {
            showFloatWindow(fragmentManager);
        }
        // Arguments must be set before this call; without them the URL is null and the load ends
        // on the error path.
        Bundle arg = getArguments();
        String contentImageUrl = arg != null ? arg.getString(CONTENT_IMAGE_URL_KEY) : null;
        // subscribeOn moves the blocking Glide call to the IO scheduler. observeOn delivers both
        // callbacks on the main thread, where views and fragment transactions may be touched.
        loadSubscription = Single.create((SingleEmitter<Bitmap> emitter) -> loadImage(contentImageUrl, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((Bitmap bitmap) -> onImageLoaded(fragmentManager, bitmap), (Throwable throwable) -> onImageLoadError(fragmentManager, throwable));
    }

    /**
     * 设置内容区域的点击事件的 clickListener。
     */
    public void setContentClickListener(View.OnClickListener clickListener) {
        this.contentClickListener = clickListener;
    }

    /**
     * 设置关闭按钮点击事件的 clickListener。
     */
    public void setCloseClickListener(View.OnClickListener clickListener) {
        this.closeClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // A content tap without a listener routes to the jump URL and then dismisses; with a
        // listener, only the listener runs and the window stays open. The close button likewise
        // dismisses only when no listener is set, and any other view returns without dismissing.
        switch (v.getId()) {
            case R.id.widget_image_floatwindow_content:
                // 设置了监听器时交给调用方处理，不关闭弹窗
                if (contentClickListener != null) {
                    contentClickListener.onClick(v);
                    return;
                } else {
                    UrlRouter.route(getContext(), jumpUrl, null);
                }
                break;
            case R.id.widget_image_floatwindow_close:
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                    return;
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_image_floatwindow, container, true);
        imageContent = view.findViewById(R.id.widget_image_floatwindow_content);
        closeButton = view.findViewById(R.id.widget_image_floatwindow_close);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 不可取消（用户不能点击返回键）
        final Dialog dialog = getDialog();
        dialog.setCancelable(false);
        // 全屏
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Listeners are attached here because the views from onCreateView exist by now. jumpUrl is
        // also read here, so onClick sees it only after the fragment has started.
        imageContent.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        Bundle arg = getArguments();
        if (arg != null) {
            jumpUrl = arg.getString(JUMP_URL_KEY);
            final String imageUrl = arg.getString(CONTENT_IMAGE_URL_KEY);
            // A preloaded bitmap takes priority. Otherwise Glide loads the URL straight into the
            // view, which is the path taken after a failed preload.
            if (bitmap != null) {
                imageContent.setImageBitmap(bitmap);
            } else if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(getContext())
                        .load(imageUrl)
                        .into(imageContent);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager is silently ignored. commitAllowingStateLoss lets the window be shown
        // after the host's state is saved, for example when the load finishes in the background,
        // though the transaction may then be lost on restore.
        if (manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}

/*
 * Base for ads drawn as Android views. The parent class calls onAttach once a show meets a loaded
 * ad. For a point it builds a FrameLayout with the stored bounds and adds it to the activity;
 * otherwise it reuses the given parent. It then hands the container to the subclass. Subclasses
 * report SDK events through the on...Event methods, which move the load state and forward each
 * event to the engine's listener.
 */
package com.raldalix.ad.extend;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An ad shown as a view: in a frame added to the activity at its point, or in the given parent.
 */
public abstract class AbsBaseAdViewRealize extends AbsBaseAdRealize {

    protected Context mContext;
    protected ViewGroup mRootView;

    public AbsBaseAdViewRealize(String adType, String id) {
        super(adType, id);
    }

    @Override
    public void Init(Context context) {
        mContext = context;
    }

    public abstract void notifyToData(Object data);

    public abstract void onAttachToScreen(Context context, int left, int top, int width, int height);

    public abstract void onAttachToScreen(Context context, ViewGroup containerView);

    @Override
    protected void onAttach(int eventsource) {
        if (eventsource == 3) {
            FrameLayout frame = new FrameLayout(mContext);
            // Bounds X=0, Y=100, W=320, H=50 give a 320x50 frame with leftMargin 0 and topMargin
            // 100.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Point_W, Point_H);
            params.leftMargin = Point_X;
            params.topMargin = Point_Y;
            ((Activity) mContext).addContentView(frame, params);
            mRootView = frame;
            onAttachToScreen(mContext, Point_X, Point_Y, Point_W, Point_H);
        } else {
            mRootView = mParentView;
            onAttachToScreen(mContext, mParentView);
        }
    }

    @Override
    public void detachAd() {
        if (mRootView != null) {
            mRootView.removeAllViews();
            // Only the frame this class added is removed from its parent; a caller's parent view
            // only loses its children.
            if (mRootView != mParentView && mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }
    }

    public void onAdLoadFinishEvent(Object data) {
        // Data goes in before the state becomes 4, because setLoadState may run a waiting show at
        // once and onAttachToScreen needs the data.
        notifyToData(data);
        setLoadState(4);
        if (mListener != null) {
            mListener.onLoad(getAdShowType());
        }
    }

    public void onAdErrorEvent(int code, String reason) {
        // The error is reported before the state becomes 3, since setLoadState may then pass a
        // waiting show on through onShowToNext.
        if (mListener != null) {
            mListener.onError(code);
        }
        setLoadState(3);
    }

    public void onAdShowedEvent(String offerid) {
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void onAdClickedEvent(String offerid) {
        if (mListener != null) {
            mListener.onClick();
        }
    }

    public void onAdClosedEvent(String offerid) {
        // At state 5 a later show neither attaches nor moves on; it waits until a new load sets 3
        // or 4.
        setLoadState(5);
        if (mListener != null) {
            mListener.onHide();
        }
    }
}

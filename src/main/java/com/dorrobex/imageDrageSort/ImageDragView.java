/*
 * Shows a list of bitmaps as one full-width main image followed by a grid of square, deletable
 * thumbnails. It lets the user scroll the content, long-press to fire a callback, and in edit mode
 * drag items to reorder them or tap a corner icon to delete one. addAllView places every child
 * with absolute margins, so right after a build child index i shows mBtimaps.get(i), and
 * reorderItems keeps mBtimaps and mImagPaths in the same order. In edit mode a press hides the
 * touched child and shows a translucent copy in a WindowManager window that follows the finger.
 * Each move hit-tests the other children, reorders both lists, animates the neighbours one slot
 * over and posts mScrollRunnable to auto-scroll near the top or bottom edge. Outside edit mode,
 * vertical drags scroll the content between 0 and getTotalHeight() minus the view height.
 */
package com.dorrobex.imageDrageSort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDragView extends FrameLayout {

    /**
     * Inset of the delete icon's hit box from an item's top-right corner, used by
     * isClickDeleteIcon.
     */
    private static final int DELETE_ICON_MARGIN = UZUtility.dipToPix(5);

    /**
     * Supplies the spacing (margin), the delete icon and its square size (markSize), read in the
     * constructor and on every build and hit test.
     */
    private Config mConfig;
    /**
     * 数据源 列数
     */
    private int mNumColumns = 3;

    /**
     * 图片列间距
     */
    private int mHorizontalSpacing = 10;

    /**
     * 图片行间距
     */
    private int mVerticalSpacing = 10;

    /**
     * 即将添加的imageView的左边距
     */
    private int leftMargin = 0;

    /**
     * 即将添加的imageView的上边距
     */
    private int topMargin = 0;

    /**
     * imageView高度
     */
    private int itemHeight = 400;

    /**
     * imageView宽度
     */
    private int itemWidth = 0;

    /**
     * 主图高度
     */
    private int mainIvHeight = 500;


    /**
     * image数据源
     */
    private ArrayList<Bitmap> mBtimaps;
    /**
     * image图片地址
     */
    private ArrayList<String> mImagPaths;

    /**
     * Created on the thread that builds this view and shared by the long-press timer and the
     * auto-scroll loop, so ACTION_UP outside edit mode clears both.
     */
    private Handler mHandler = new Handler();

    /**
     * 拖动时镜像使用的位图
     */
    private Bitmap mDragBitmap = null;
    /**
     * 移动时的ImageView
     */
    private ImageView mDragImage = null;

    /**
     * Created on first use and reused by pointToPosition, so a hit test on every move does not
     * allocate a new Rect.
     */
    private Rect mTouchFrame;


    /**
     * Set by createDragWindow and cleared on ACTION_UP or ACTION_CANCEL; onMoveItem runs only
     * while it is true.
     */
    private boolean isDragedImageAttach = false;

    /**
     * Down point in view coordinates without the scroll offset; onMoveItem uses it to keep the
     * grab offset fixed.
     */
    private int mDownX;
    private int mDownY;

    private WindowManager mWindowManager;
    /**
     * Built fresh for each drag in createDragWindow, then updated in place by onMoveItem.
     */
    private WindowManager.LayoutParams mWindowLayoutParams;
    /**
     * Filled at drag start and reused on every move to turn view coordinates into the screen
     * coordinates the mirror window uses.
     */
    private int[] mLocationOnScreen = new int[2];

    /**
     * 当前拖动的ImageView的Position
     */
    private int mDragPosition;

    /**
     * Child hidden at ACTION_DOWN; it is null when the press hit no child, and then moves are
     * ignored.
     */
    private View touchedView;

    /**
     * 拖动时手指的Y坐标
     */
    private int moveY;

    /**
     * 拖动上下边界
     */
    private int mUpScrollBorder;
    /**
     * A finger above this y (the top fifth) scrolls the content up 20 px per tick, and one below
     * mUpScrollBorder (four fifths) scrolls it down; a height of 1000 gives borders at 200 and
     * 800.
     */
    private int mDownScrollBorder;

    /**
     * 整个容器的高度
     */
    private int totalHeight;

    /**
     * Decides whether a touch drags items (true) or scrolls and times a long press (false).
     */
    private boolean isEditMode = false;

    private OnResetLayoutListener mOnResetLayoutListener;
    private OnLongClickListener mOnLongClickListener;

    private Vibrator mVibrator;

    private OnItemDeleteListener mOnItemDeleteListener;

    /**
     * The main image spans this width, and the item size is derived from it.
     */
    private int screenWidth;//屏幕宽

    /**
     * Returns the field itself, the list that drags reorder in place and addImage extends.
     */
    public ArrayList<Bitmap> getBitmaps() {
        return mBtimaps;
    }

    /**
     * The bitmap list must hold at least one entry, since addAllView reads index 0 for the main
     * image; config.margin sets both the row and column spacing.
     */
    public ImageDragView(Context context, ArrayList<Bitmap> bitmaps, ArrayList<String> imagPaths, int mNumColumns, int screenWidth, Config config) {
        super(context);
        this.mNumColumns = mNumColumns;
        this.mBtimaps = bitmaps;
        this.mImagPaths = imagPaths;
        this.screenWidth = screenWidth;
        this.mConfig = config;
        this.mHorizontalSpacing = config.margin;
        this.mVerticalSpacing = config.margin;
        init(context);

    }

    /**
     * Replaces the list without rebuilding views; it needs one path per bitmap, because
     * reorderItems and addImage edit both lists at the same indices.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.mImagPaths = imagePaths;
    }

    public ArrayList<String> getImagePaths() {
        return this.mImagPaths;
    }

    public void init(Context context) {

        // Items are square and sized so that columns items fit with a gap before, between and
        // after them; for 1080 px, 3 columns and 10 px spacing, (1080 - 40) / 3 = 346 after
        // integer division.
        itemHeight = itemWidth = (screenWidth - (mNumColumns + 1) * mHorizontalSpacing) / mNumColumns;

        totalHeight = getTotalHeight();

        // The view has not been laid out yet, so getHeight() is 0 here; ACTION_DOWN recomputes
        // both borders once the height is known.
        mDownScrollBorder = getHeight() / 5;
        mUpScrollBorder = getHeight() * 4 / 5;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        addAllView();
    }

    /**
     * Builds all children from mBtimaps; it can run again after removeAllViews, as addImage does,
     * because it resets the margin cursor first.
     */
    public void addAllView() {
        //添加主视图也是第一个图片
        ImageView mainIv = new ImageView(getContext());
        // The margin fields act as a cursor; resetting them makes each build start at the
        // top-left.
        leftMargin = 0;
        topMargin = 0;
        mainIv.setImageBitmap(mBtimaps.get(0));
        mainIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(screenWidth, mainIvHeight);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        // The first grid row starts one vertical spacing below the main image, e.g. at 500 + 10 =
        // 510.
        topMargin = topMargin + mainIvHeight + mVerticalSpacing;
        this.addView(mainIv);
        mainIv.setLayoutParams(lp);

        // Cell i shows bitmap i + 1, because bitmap 0 is the main image; with 3 columns and 346 px
        // items, cells 0 to 2 sit at x = 10, 366 and 722, and cell 3 wraps to x = 10, y = 510 +
        // 356 = 866.
        for (int i = 0; i < mBtimaps.size() - 1; i++) {
            if (i % mNumColumns == 0) {
                leftMargin = mHorizontalSpacing;
                // The first cell already sits on the first grid row, so only later row starts move
                // down.
                if (i != 0) {
                    topMargin = topMargin + itemHeight + mVerticalSpacing;
                }
            } else {
                leftMargin = leftMargin + itemWidth + mHorizontalSpacing;
            }
            LayoutParams params = new LayoutParams(itemWidth, itemHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            DeletableImageView imageView = new DeletableImageView(getContext());
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(mBtimaps.get(i + 1));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setDeleteIcon(mConfig.deleteIcon, mConfig.markSize, mConfig.markSize);
            this.addView(imageView);
        }

        // Reapplies the icon state so a rebuild in edit mode keeps the delete icons shown.
        if (isEditMode) {
            setDeleteIconsVisible(true);
        } else {
            setDeleteIconsVisible(false);
        }
    }

    /**
     * 创建拖动的镜像
     */
    public void createDragWindow(View view, int x, int y) {
        // Called from ACTION_DOWN after the child is hidden; these params are reused by onMoveItem
        // until the mirror is removed.
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Subtracting the grab offset places the mirror at the child's left, and at its top minus
        // the current scroll, i.e. where the child appears in this view; this view's place on
        // the screen is added, as the window is laid out in screen coordinates.
        getLocationOnScreen(mLocationOnScreen);
        mWindowLayoutParams.x = mLocationOnScreen[0] + x - getTouchPointLeftOffset(view, x); // 与屏幕左边的距离
        mWindowLayoutParams.y = mLocationOnScreen[1] + y - getTouchPointTopOffset(view, y); // 与屏幕上边的距离
        mWindowLayoutParams.alpha = 0.8f;
        mWindowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置Window Flag
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // The drawing cache is enabled only long enough to copy the child's pixels into
        // mDragBitmap, then released.
        view.setDrawingCacheEnabled(true);
        mDragBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        mDragImage = new ImageView(getContext());
        mDragImage.setImageBitmap(mDragBitmap);
        // The flags make the mirror not focusable and not touchable, so the gesture keeps reaching
        // this view while the mirror is shown.
        mWindowManager.addView(mDragImage, mWindowLayoutParams);
        // Tracks whether the mirror is attached, so ACTION_UP or ACTION_CANCEL removes it only once.
        isDragedImageAttach = true;
    }


    /**
     * 设置是否是编辑状态
     */
    public void setEditMode(boolean bool) {
        // Vibrates on every call, including when turning edit mode off, and leaves the delete
        // icons as they are, unlike startEdit.
        mVibrator.vibrate(50);
        this.isEditMode = bool;
    }

    /**
     * 开始编辑
     */
    public void startEdit() {
        // Enters edit mode and shows the delete icons, without vibrating.
        this.isEditMode = true;
        setDeleteIconsVisible(true);
    }

    public void setOnMyLongClickListener(OnLongClickListener listener) {
        this.mOnLongClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEditMode) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Fires the long-click listener if the finger stays down 1.5 seconds; a move does
                // not cancel it, only ACTION_UP does.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mOnLongClickListener)
                            mOnLongClickListener.onLongClick();
                    }
                }, 1500);
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Clears every pending callback and message on mHandler, not only the long-press
                // timer.
                mHandler.removeCallbacksAndMessages(null);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEditMode) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Recomputed on each press because addImage may have changed the content
                    // height and the view height is known by now.
                    totalHeight = getTotalHeight();

                    mDownScrollBorder = getHeight() / 5;
                    mUpScrollBorder = getHeight() * 4 / 5;

                    mDownX = (int) ev.getX();
                    mDownY = (int) ev.getY();
                    // getTouchItem returns -1 on a miss, and getChildAt(-1) yields null, which the
                    // null checks below rely on.
                    mDragPosition = getTouchItem((int) ev.getX(), (int) ev.getY());
                    touchedView = getChildAt(mDragPosition);
                    if (touchedView != null) {
                        touchedView.setVisibility(View.GONE);
                        createDragWindow(touchedView, mDownX, mDownY);
                    }

                    // isClickDeleteIcon is false for a null view and for the main image, so only
                    // grid items can be deleted.
                    if (isClickDeleteIcon(touchedView, mDownX, mDownY)) {
                        mOnItemDeleteListener.onItemDelete(touchedView, mDragPosition);
                    }

                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (touchedView != null) {
                        int moveX = (int) ev.getX();
                        moveY = (int) ev.getY();
                        if (isDragedImageAttach) {
                            onMoveItem(touchedView, moveX, moveY);
                        }
                        // The swap check runs even when no mirror is attached.
                        onSwapItem(moveX, moveY);
                    }
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (isDragedImageAttach) {
                        mWindowManager.removeView(mDragImage);
                        isDragedImageAttach = false;
                    }
                    // Notified on every release or cancel in edit mode, whether or not any item
                    // moved.
                    if (null != mOnResetLayoutListener)
                        mOnResetLayoutListener.onLayoutReset();
                    // Stops the auto-scroll chain that onSwapItem keeps posting.
                    mHandler.removeCallbacks(mScrollRunnable);
                }
                break;
            }
            // Consuming every event keeps the whole gesture coming to this view.
            return true;
        }
        handleScroll(ev);
        return true;
    }

    /**
     * Content y of the down point (finger y plus scroll), so a later move yields the absolute
     * scroll target.
     */
    private int mScrollDownY;

    /**
     * Keeps the touched content point under the finger: a press at y 300 with scroll 100 stores
     * 400, and a move to y 250 scrolls to 150.
     */
    public void handleScroll(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mScrollDownY = (int) ev.getY();
                mScrollDownY = mScrollDownY + getScrollY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Nothing scrolls when the content fits; an empty list gives a total height of -1
                // and also returns here.
                if (getTotalHeight() < getHeight()) {
                    return;
                }

                int moveY = (int) ev.getY();
                scrollTo(0, -(moveY - mScrollDownY));
                // Clamps the scroll to the range 0 through content height minus view height.
                if (getScrollY() < 0) {
                    scrollTo(0, 0);
                } else if (getScrollY() > getTotalHeight() - getHeight()) {
                    scrollTo(0, getTotalHeight() - getHeight());
                }
            }
            break;
        }
    }

    /**
     * Horizontal distance from the child's left edge to the touch point; no scroll term, as the
     * view scrolls only vertically.
     */
    public int getTouchPointLeftOffset(View touchChild, int offsetX) {
        return offsetX - touchChild.getLeft();
    }

    public int getTouchPointTopOffset(View touchChild, int offsetY) {
        // Adds the scroll so the touch y is compared with the child's top in content coordinates.
        return offsetY + getScrollY() - touchChild.getTop();
    }

    /**
     * Moves the mirror by the finger's distance from the press point: pressed at x 400 on a child
     * at left 366, a finger at 450 puts the mirror 416 px from this view's left.
     */
    public void onMoveItem(View touchView, int x, int y) {
        // Keeps the offset and screen place measured at ACTION_DOWN, so the mirror stays under the
        // same point of the finger.
        mWindowLayoutParams.x = mLocationOnScreen[0] + x - getTouchPointLeftOffset(touchView, mDownX);
        mWindowLayoutParams.y = mLocationOnScreen[1] + y - getTouchPointTopOffset(touchView, mDownY);
        mWindowManager.updateViewLayout(mDragImage, mWindowLayoutParams);
    }

    /**
     * 获取touch落点处的子View的位置，没有则返回-1
     */
    public int getTouchItem(int x, int y) {
        // Checks children in index order, hidden ones included, with strict bounds, so a point on
        // an edge or in a spacing gap returns -1.
        int translateY = y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > child.getLeft() && x < child.getRight()) {
                if (translateY > child.getTop() && translateY < child.getBottom()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the last visible child whose hit rectangle holds the point, so the dragged child,
     * set to GONE, is never returned; Rect.contains includes the left and top edges.
     */
    public int pointToPosition(int x, int y) {
        int translateY = y + getScrollY();
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, translateY)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * dragView到了某个view的范围内，就交换dragView和该view的位置
     */
    private void onSwapItem(int x, int moveY) {

        // Children are never re-added, so child positions double as indices into mBtimaps and
        // mImagPaths.
        final int tempPosition = pointToPosition(x, moveY);

        final View view = getChildAt(tempPosition);

        if (view != null) {
            view.invalidate();
        }
        // No new swap starts while a reorder animation runs, which limits the moves to one slot
        // shift at a time.
        if (tempPosition != mDragPosition && tempPosition != AdapterView.INVALID_POSITION && mAnimationEnd) {
            reorderItems(mDragPosition, tempPosition);
            // The animation and the mDragPosition update wait until the next frame is about to
            // draw, so until then mDragPosition still holds the old slot.
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed before anything else so the listener runs only once.
                    observer.removeOnPreDrawListener(this);
                    animateReorder(mDragPosition, tempPosition);
                    mDragPosition = tempPosition;
                    return true;
                }
            });
        }
        // Posted on every move, replacing any pending post so one chain runs. The runnable keeps
        // reposting itself while the finger stays in a border zone.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    /**
     * 为view创建一个位移的动画
     */
    private AnimatorSet createTranslationAnimations(View view, float startX,
                                                    float endX, float startY, float endY) {
        // Animates the translation properties from start to end through the nineoldandroids
        // animator.
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX",
                startX, endX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY",
                startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        return animSetXY;
    }

    /**
     * 排序
     */
    public void reorderItems(int oldPosition, int newPosition) {

        // Moves one entry and shifts the ones between back by one, in both lists: for old 1 and
        // new 3, [a, b, c, d] becomes [a, c, d, b].
        Bitmap bitmap = mBtimaps.get(oldPosition);
        String imgPath = mImagPaths.get(oldPosition);

        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mBtimaps, i, i + 1);
                Collections.swap(mImagPaths, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mBtimaps, i, i - 1);
                Collections.swap(mImagPaths, i, i - 1);
            }
        }
        mBtimaps.set(newPosition, bitmap);
        mImagPaths.set(newPosition, imgPath);
    }

    /**
     * False only while a reorder animation runs; onSwapItem makes no swap then.
     */
    private boolean mAnimationEnd = true;

    /**
     * 动画
     */
    private void animateReorder(int oldPosition, int newPosition) {
        // Moving forward, each child after the old slot slides onto its predecessor's place: for
        // old 1 and new 3, child 2 slides to child 1's spot and child 3 to child 2's.
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = getChildAt(pos);
                View nextView = getChildAt(pos + 1);
                if (view != null && nextView != null) {
                    int xOffset = view.getLeft() - nextView.getLeft();
                    int yOffset = view.getTop() - nextView.getTop();
                    AnimatorSet animSet = createTranslationAnimations(nextView, 0, xOffset,
                            0, yOffset);
                    resultList.add(animSet);
                }
            }
        } else {
            // Moving back, each child from the new slot up to the old one slides onto the next
            // child's place, making room at the new slot.
            for (int pos = newPosition; pos < oldPosition; pos++) {
                View view = getChildAt(pos);
                View nextView = getChildAt(pos + 1);
                if (view != null && nextView != null) {
                    int xOffset = nextView.getLeft() - view.getLeft();
                    int yOffset = nextView.getTop() - view.getTop();
                    AnimatorSet animSet = createTranslationAnimations(view, 0, xOffset,
                            0, yOffset);
                    resultList.add(animSet);
                }
            }
        }
        // All neighbour slides run together for 300 ms, easing in and out.
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimationEnd = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationEnd = true;
            }
        });
        resultSet.start();
    }

    public void setOnResetLayoutListener(OnResetLayoutListener onResetLayoutListener) {
        mOnResetLayoutListener = onResetLayoutListener;
    }

    public static interface OnLongClickListener {
        public void onLongClick();
    }

    public static interface OnResetLayoutListener {
        public void onLayoutReset();
    }

    /**
     * Reads the default display's width through WindowManager, separate from the screenWidth
     * passed to the constructor.
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public int getTotalHeight() {
        // An empty list returns -1, which the scroll code treats as content smaller than the view.
        if (mBtimaps.size() <= 0) return -1;
        int rowSelf = (mBtimaps.size() - 1) / mNumColumns;
        // A partly filled last row still counts as a full row; for 5 bitmaps in 3 columns, 4 grid
        // items give 1 full row plus 1 partial, so 500 + 2 × (346 + 10) = 1212.
        int otherHeight = (((mBtimaps.size() - 1) % mNumColumns) > 0 ? 1 : 0);
        return mainIvHeight + itemHeight * (rowSelf + otherHeight) + mVerticalSpacing * (rowSelf + otherHeight);
    }

    /**
     * 设置GridView的DeleteIcon的可见性
     */
    public void setDeleteIconsVisible(boolean bool) {
        // Only grid items carry a delete icon; the main image is a plain ImageView and is skipped.
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i) instanceof DeletableImageView)
                ((DeletableImageView) this.getChildAt(i)).showDeleteIcon(bool);
        }
    }

    public boolean isClickDeleteIcon(View view, int x, int y) {
        // Shifted into content coordinates so the test matches after scrolling.
        int newY = y + getScrollY();
        // The hit box is a markSize square inset by DELETE_ICON_MARGIN from the child's top-right
        // corner; only grid items have one, not the main image. Only y is shifted by the scroll,
        // since the view scrolls vertically only.
        return view instanceof DeletableImageView && x > (view.getRight() - mConfig.markSize - DELETE_ICON_MARGIN) && x < (view.getRight() - DELETE_ICON_MARGIN)
                && newY > view.getTop() + DELETE_ICON_MARGIN && newY < view.getTop() + mConfig.markSize + DELETE_ICON_MARGIN;
    }


    public void setOnItemDeleteListener(OnItemDeleteListener l) {
        mOnItemDeleteListener = l;
    }

    public static interface OnItemDeleteListener {
        public void onItemDelete(View self, int position);
    }

    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Content that fits in the view gives nothing to scroll, and the chain ends without
            // reposting.
            if (totalHeight <= getHeight()) return;
            int scrollY = 0;
            // Repeats every 25 ms while the finger stays in a border zone, 20 px per tick or about
            // 800 px per second, and stops once the finger is back in the middle.
            if (moveY > mUpScrollBorder) {
                scrollY = 20;
                mHandler.postDelayed(mScrollRunnable, 25);
            } else if (moveY < mDownScrollBorder) {
                scrollY = -20;
                mHandler.postDelayed(mScrollRunnable, 25);
            } else {
                scrollY = 0;
                mHandler.removeCallbacks(mScrollRunnable);
            }
            scrollBy(0, scrollY);
            // Clamps with totalHeight as cached at ACTION_DOWN.
            if (getScrollY() > (totalHeight - getHeight())) {
                scrollTo(0, (totalHeight - getHeight()));
            } else if (getScrollY() < 0) {
                scrollTo(0, 0);
            }
        }
    };

    /**
     * Both lists are appended only when both arguments are non-null; then every child is rebuilt,
     * so positions and delete-icon visibility come from the updated lists and current mode.
     */
    public void addImage(ArrayList<Bitmap> newImages, ArrayList<String> bitmapPaths) {
        if (newImages != null && bitmapPaths != null) {
            mBtimaps.addAll(newImages);
            mImagPaths.addAll(bitmapPaths);
            this.removeAllViews();
            addAllView();
        }
    }
}

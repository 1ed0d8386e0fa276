// Stand-in for the Baidu map SDK's MapView: a ViewGroup that draws its overlays over a plain
// background (no map tiles), places child views at map points and passes taps to the overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int BACKGROUND = Color.rgb(0xEE, 0xEB, 0xE3);

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private float downX, downY;
    private boolean tapCandidate;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setClickable(true);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return controller.getCenter();
    }

    public int getZoomLevel() {
        return controller.getZoom();
    }

    /** The stand-in has no zoom controls and redraws overlays always: these three do nothing. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void setDrawOverlayWhenZooming(boolean on) {
    }

    public void displayZoomControls(boolean takeFocus) {
    }

    /** Called by the controller when the centre or zoom changed. */
    void onMapMoved() {
        requestLayout();
        invalidate();
    }

    // ---- children placed at map points ----

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        /** Map point the child is anchored at; null anchors it at the view's top-left pixel. */
        public GeoPoint point;
        /** Which point of the child sits at the anchor (a Gravity combination). */
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.alignment = TOP_LEFT;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            this.alignment = TOP_LEFT;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point at = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            ViewGroup.LayoutParams raw = child.getLayoutParams();
            LayoutParams lp = raw instanceof LayoutParams ? (LayoutParams) raw : null;
            if (lp != null && lp.point != null) {
                projection.toPixels(lp.point, at);
            } else {
                at.set(0, 0);
            }
            int align = lp != null ? lp.alignment : LayoutParams.TOP_LEFT;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = at.x;
            int y = at.y;
            switch (align & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL: x -= w / 2; break;
                case Gravity.RIGHT: x -= w; break;
                default: break;
            }
            switch (align & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL: y -= h / 2; break;
                case Gravity.BOTTOM: y -= h; break;
                default: break;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    // ---- drawing ----

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    // ---- taps ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapCandidate = true;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    tapCandidate = false;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean tap = tapCandidate
                        && Math.abs(event.getX() - downX) <= slop
                        && Math.abs(event.getY() - downY) <= slop;
                tapCandidate = false;
                if (tap) {
                    performClick();
                    dispatchTap((int) event.getX(), (int) event.getY());
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Offers the tapped map point to the overlays, topmost (last) first, until one takes it. */
    private boolean dispatchTap(int x, int y) {
        GeoPoint p = projection.fromPixels(x, y);
        boolean handled = false;
        List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            if (snapshot.get(i).onTap(p, this)) {
                handled = true;
                break;
            }
        }
        requestLayout();
        invalidate();
        return handled;
    }
}

/*
 * Maps each scroll axis to a LayoutHelper that does that axis's geometry, so layout code can stay
 * axis-neutral. HorizontalHelper reads x, width, left and right; VerticalHelper reads y, height,
 * top and bottom. Several helper methods just pick one of two given arguments: the horizontal
 * helper returns the first and the vertical helper the second, as in getPrimaryPosition,
 * getSecondaryPosition and getScrollOffset. The two helpers also report item changes through
 * different listener methods.
 */
package com.garlano.mytuner_podcasts_android.library.discretescrollview;

import android.graphics.Point;
import android.view.View;

public enum Orientation {
    HORIZONTAL {
        @Override
        LayoutHelper createHelper() {
            return new HorizontalHelper();
        }
    },
    VERTICAL {
        @Override
        LayoutHelper createHelper() {
            return new VerticalHelper();
        }
    };

    /**
     * Each call builds a new helper; the helpers hold no fields, so instances are interchangeable.
     */
    abstract LayoutHelper createHelper();

    /**
     * Defines common calculations to simplify working with the layout in different orientations
     */
    interface LayoutHelper {
        boolean needsCorrection(DiscreteLayoutManager layoutManager);

        void offsetPoint(Point point, int offset, Point out);

        void applyDirectionOffset(ScrollDirection direction, int offset, Point point);

        void dispatchItemChange(int position, ItemChangeListener listener);

        float calculateScrollDelta(Point point, int targetX, int targetY);

        int getPrimaryPosition(int leftToRight, int rightToLeft);

        int getSecondaryPosition(int topToBottom, int bottomToTop);

        int getDirectionSign(int forwardDirection);

        int getScrollOffset(int forwardOffset, int backwardOffset);

        int getSecondaryOffset(int offset);

        boolean isChildVisible(Point point, int halfWidth, int halfHeight, int endBound, int extraSpace);

        boolean isVertical();

        boolean isHorizontal();
    }

    protected static class HorizontalHelper implements LayoutHelper {

        @Override
        public void offsetPoint(Point point, int offset, Point out) {
            // Shifts along x only and writes into out; both coordinates are read before set, so
            // point and out may be the same object. Example: (100, 50) with offset 30 gives (70,
            // 50).
            out.set(point.x - offset, point.y);
        }

        @Override
        public void applyDirectionOffset(ScrollDirection direction, int value, Point point) {
            // START negates the value: x = 100 and value 20 give 80 for START and 120 for END.
            point.set(point.x + direction.applySign(value), point.y);
        }

        @Override
        public float calculateScrollDelta(Point point, int targetX, int targetY) {
            // Signed distance along x only; targetY is ignored.
            return targetX - point.x;
        }

        @Override
        public int getPrimaryPosition(int leftToRight, int rightToLeft) {
            return leftToRight;
        }

        @Override
        public int getSecondaryPosition(int topToBottom, int bottomToTop) {
            return topToBottom;
        }

        @Override
        public int getDirectionSign(int forwardDirection) {
            // Returns 0 whatever is passed in.
            return 0;
        }

        @Override
        public int getScrollOffset(int forwardOffset, int backwardOffset) {
            return forwardOffset;
        }

        @Override
        public int getSecondaryOffset(int offset) {
            return offset;
        }

        @Override
        public boolean isChildVisible(Point point, int halfWidth, int halfHeight, int endBound, int extraSpace) {
            // Visible when the span [x - halfWidth, x + halfWidth] overlaps the window
            // (-extraSpace, endBound + extraSpace), with strict bounds. Example: x = 10, halfWidth
            // = 50, extraSpace = 0, endBound = 400 gives -40 < 400 and 60 > 0, so visible.
            return point.x - halfWidth < (endBound + extraSpace) && point.x + halfWidth > -extraSpace;
        }

        @Override
        public boolean needsCorrection(DiscreteLayoutManager layoutManager) {
            View first = layoutManager.getFirstChildView();
            View last = layoutManager.getLastChildView();
            int startBound = -layoutManager.getExtraLayoutSpace();
            int endBound = layoutManager.getWidth() + layoutManager.getExtraLayoutSpace();
            return (layoutManager.getDecoratedLeft(first) > startBound && layoutManager.getPosition(first) > 0) || (layoutManager.getDecoratedRight(last) < endBound && layoutManager.getPosition(last) < layoutManager.getItemCount() - 1);
        }

        @Override
        public void dispatchItemChange(int position, ItemChangeListener listener) {
            // Horizontal changes go to onItemChanged, while the vertical helper uses
            // onItemSwitched.
            listener.onItemChanged(position);
        }

        @Override
        public boolean isVertical() {
            return false;
        }

        @Override
        public boolean isHorizontal() {
            return true;
        }
    }

    protected static class VerticalHelper implements LayoutHelper {

        @Override
        public void offsetPoint(Point point, int offset, Point out) {
            // Shifts along y only, the mirror of the horizontal offsetPoint.
            out.set(point.x, point.y - offset);
        }

        @Override
        public void applyDirectionOffset(ScrollDirection direction, int value, Point point) {
            point.set(point.x, point.y + direction.applySign(value));
        }

        @Override
        public float calculateScrollDelta(Point point, int targetX, int targetY) {
            // Signed distance along y only; targetX is ignored.
            return targetY - point.y;
        }

        @Override
        public int getPrimaryPosition(int leftToRight, int rightToLeft) {
            return rightToLeft;
        }

        @Override
        public int getSecondaryPosition(int topToBottom, int bottomToTop) {
            return bottomToTop;
        }

        @Override
        public int getDirectionSign(int forwardDirection) {
            return forwardDirection;
        }

        @Override
        public int getScrollOffset(int forwardOffset, int backwardOffset) {
            return backwardOffset;
        }

        @Override
        public int getSecondaryOffset(int offset) {
            // Returns 0 whatever is passed in, unlike the horizontal helper, which returns the
            // offset unchanged.
            return 0;
        }

        @Override
        public boolean isChildVisible(Point point, int halfWidth, int halfHeight, int endBound, int extraSpace) {
            return point.y - halfHeight < (endBound + extraSpace) && point.y + halfHeight > -extraSpace;
        }

        @Override
        public boolean needsCorrection(DiscreteLayoutManager layoutManager) {
            View first = layoutManager.getFirstChildView();
            View last = layoutManager.getLastChildView();
            int startBound = -layoutManager.getExtraLayoutSpace();
            int endBound = layoutManager.getHeight() + layoutManager.getExtraLayoutSpace();
            // Same gap test as the horizontal helper, using top and bottom edges against the
            // extended height.
            return (layoutManager.getDecoratedTop(first) > startBound && layoutManager.getPosition(first) > 0) || (layoutManager.getDecoratedBottom(last) < endBound && layoutManager.getPosition(last) < layoutManager.getItemCount() - 1);
        }

        @Override
        public void dispatchItemChange(int position, ItemChangeListener listener) {
            listener.onItemSwitched(position);
        }

        @Override
        public boolean isVertical() {
            return true;
        }

        @Override
        public boolean isHorizontal() {
            return false;
        }
    }
}

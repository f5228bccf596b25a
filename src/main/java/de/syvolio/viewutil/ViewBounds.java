package de.syvolio.viewutil;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** Offsets rectangles from descendant content coordinates into an ancestor's coordinate space.
 * Uses View.getMatrix() to account for View transform properties like scale or
 * rotation. Caches thread-local Matrix and RectF instances so they are not
 * recreated for each call.
 */
public class ViewBounds {
    private static final ThreadLocal<Matrix> matrixCache = new ThreadLocal<>();
    private static final ThreadLocal<RectF> rectCache = new ThreadLocal<>();

    /** Sets descendantRect to the bounds of descendant, mapped into the
     *  coordinate space of ancestor. */
    public static void getDescendantRect(ViewGroup ancestor, View descendant, Rect descendantRect) {
        // Start from the descendant's own bounds, in its local coordinates.
        descendantRect.set(0, 0, descendant.getWidth(), descendant.getHeight());
        offsetRectByMatrix(ancestor, descendant, descendantRect);
    }

    /** Initializes matrix to create a transform that will map from descendant view coordinates
     *  to ancestor view coordinates. */
    private static void accumulateMatrix(ViewParent ancestor, View descendant, Matrix matrix) {
        final ViewParent parentNode = descendant.getParent();
        // Stops at ancestor or at a non-View parent. If ancestor is not an ancestor, the walk
        // reaches the top.
        if ((parentNode instanceof View) && (parentNode != ancestor)) {
            final View parent = (View) parentNode;
            // Recurse first. The pre* calls prepend, so the outermost parent's steps act on points
            // last.
            accumulateMatrix(ancestor, parent, matrix);
            // A parent's scroll offset shifts where its children are drawn.
            matrix.preTranslate(-parent.getScrollX(), -parent.getScrollY());
        }
        matrix.preTranslate(descendant.getLeft(), descendant.getTop());
        if (!descendant.getMatrix().isIdentity()) {
            matrix.preConcat(descendant.getMatrix());
        }
    }

    /** Offsets the rectangle descendantRect with the content coordinates of descendant into the
     *  coordinates space of ancestor. */
    static void offsetRectByMatrix(ViewGroup ancestor, View descendant, Rect descendantRect) {
        Matrix matrix = matrixCache.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixCache.set(matrix);
        } else {
            // The thread's cached matrix is reused, so it must start from identity.
            matrix.reset();
        }
        accumulateMatrix(ancestor, descendant, matrix);
        RectF rectF = rectCache.get();
        if (rectF == null) {
            rectF = new RectF();
            rectCache.set(rectF);
        }
        rectF.set(descendantRect);
        // Under rotation this yields the axis-aligned box around the transformed rectangle.
        matrix.mapRect(rectF);
        // Adds 0.5 and then truncates, e.g. 10.4 becomes 10 and 10.5 becomes 11.
        descendantRect.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f),
                (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }
}

package com.pelmebex.core.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Rotates a view in 3D about one axis through (centerX, centerY) while moving it along Z.
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private final int axis;
    private Camera camera;

    /**
     * Creates a new 3D rotation around the given axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around a center point on the 2D space, defined by a pair of
     * X and Y coordinates, called centerX and centerY. While the animation
     * runs, a translation on the Z axis (depth) is performed. The length of
     * the translation can be specified, as well as whether the translation
     * should be reversed in time.
     * 
     * @param fromDegrees
     *            the start angle of the 3D rotation
     * @param toDegrees
     *            the end angle of the 3D rotation
     * @param centerX
     *            the X center of the 3D rotation
     * @param centerY
     *            the Y center of the 3D rotation
     * @param depth
     *            the length of the translation on the Z axis
     * @param axis
     *            0:X,1:Y,2:Z
     * @param reverse
     *            true if the translation should be reversed, false otherwise
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, int axis,
            boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.axis = axis;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so applyTransformation relies on initialize() having run,
        // which Animation does before the first frame.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear in interpolated time: 0 to 90 degrees at time 0.5 gives 45.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's translate and rotate from piling onto the previous
        // frame's.
        camera.save();
        if (reverse) {// 进行基于时间的Z方向移动
            // With reverse, Z moves from 0 out to depth; otherwise it moves from depth back to 0.
            camera.translate(0.0f, 0.0f, (depth * interpolatedTime));
        } else {
            camera.translate(0.0f, 0.0f, (depth * (1.0f - interpolatedTime)));
        }
        switch (axis) {// 进行旋转
        case 0:
            camera.rotateX(degrees);
            break;
        case 1:
            camera.rotateY(degrees);
            break;
        case 2:
            camera.rotateZ(degrees);
            break;
        // Any other axis value applies only the Z translation.
        default:
            break;
        }
        camera.getMatrix(matrix);
        camera.restore();

        // Camera rotates about the origin, so the pivot is shifted to the origin before and back
        // after, turning the view around its centre point.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public static void flip(final View view, float fromDegrees, float toDegrees, int axis, final boolean hideOnStart,
            final boolean hideOnEnd, int duration) {
        // The pivot uses the view's current size. A view not yet laid out has width 0 and turns
        // around its top-left corner.
        final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, view.getWidth() / 2.0f,
                view.getHeight() / 2.0f, 1.0f, axis, false);
        rotation.setDuration(duration);
        // Keeps the final angle after the animation ends.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setAnimationListener(new ViewAnimationListener(view, hideOnStart, hideOnEnd));
        view.startAnimation(rotation);
    }

    public final static class ViewAnimationListener implements Animation.AnimationListener {
        View view;
        boolean hideOnStart;
        boolean hideOnEnd;

        public ViewAnimationListener(View view, boolean hideOnStart, boolean hideOnEnd) {
            this.view = view;
            this.hideOnStart = hideOnStart;
            this.hideOnEnd = hideOnEnd;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}

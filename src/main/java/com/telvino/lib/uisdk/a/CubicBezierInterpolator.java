/*
 * Maps animation time to progress along a cubic Bézier curve that runs from (0,0) to (1,1) through
 * the two given inner control points. getInterpolation first runs Newton's method in solveForT to
 * find the curve parameter t whose x equals the time fraction. It then evaluates y at that t with
 * sampleY. The coefficient fields are scratch state rewritten by sampleX and sampleY on each call,
 * and sampleDerivativeX reads the x coefficients that the last sampleX call left.
 */
package com.telvino.lib.uisdk.a;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class CubicBezierInterpolator
        implements Interpolator {

    protected PointF coefficientC = new PointF();
    protected PointF coefficientB = new PointF();
    protected PointF coefficientA = new PointF();
    protected PointF startPoint;
    protected PointF endPoint;

    /**
     * Only x is limited to [0,1]; y is not checked, so control points may lie above or below the
     * unit square.
     */
    public CubicBezierInterpolator(PointF startPoint, PointF endPoint) {
        if (startPoint.x < 0 || startPoint.x > 1)
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        if (endPoint.x < 0 || endPoint.x > 1)
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public CubicBezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    public CubicBezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float) startX, (float) startY, (float) endX, (float) endY);
    }

    /**
     * @param time 取值范围为0~1，根据时间的百分比来获取动画属性值得百分比
     * @return
     */
    @Override
    public float getInterpolation(float time) {
        //根据当前时间的百分比，获取x轴坐标的系数t，通过t计算出y轴坐标值
        return sampleY(solveForT(time));
    }

    /**
     * 根据系数t，计算y坐标（属性值的百分比）
     *
     * @param t
     * @return
     */
    protected float sampleY(float t) {
        // A, B and C hold the t, t² and t³ coefficients and always sum to 1, so y(0)=0 and y(1)=1;
        // for example, start y 0.1 and end y 1 give A=0.3, B=2.4, C=-1.7.
        coefficientA.y = startPoint.y * 3;
        coefficientB.y = 3 * (endPoint.y - startPoint.y) - coefficientA.y;
        coefficientC.y = 1 - coefficientA.y - coefficientB.y;
        return t * (coefficientA.y + t * (coefficientB.y + t * coefficientC.y));
    }

    /**
     * 根据时间百分比（x坐标），用牛顿迭代法求解曲线方程中的系数t，
     * 之后就可以用t计算出对应的y值
     *
     * @param x x取值范围[0,1]
     * @return
     */
    protected float solveForT(float x) {
        final int NEWTON_ITERATIONS = 14;
        final double NEWTON_MIN_SLOPE = 0.001;

        // Initial guess, use linear approximation 初始t值
        float t = x;
        // At most 13 steps run; the loop exits early once x(t) is within 0.001 of the target.
        for (int i = 1; i < NEWTON_ITERATIONS; i++) {
            //这个等价为：原先的计算x的曲线方程，减去目标x值
            float slope = sampleX(t) - x;   //每次都计算点之间的x值的差距,
            if (Math.abs(slope) < NEWTON_MIN_SLOPE)
                break;  //如果差距太小，说明即将找到合适t值
            //获取当前t值下，x值的变化率（斜率/切线）
            //本质：将x的差值除以斜率，以获取下一个t的位置
            t -= slope / sampleDerivativeX(t);   //改变t的值
        }
        return t;
    }

    /**
     * 将x坐标方程对系数t求导，以获取变化率（切线的斜率）
     *
     * @param t
     * @return
     */
    private float sampleDerivativeX(float t) {
        // Derivative of A·t + B·t² + C·t³; it relies on sampleX having run first for the same t so
        // the x coefficients are set.
        return coefficientA.x + (2 * coefficientB.x + 3 * coefficientC.x * t) * t;
    }

    /**
     * 根据系数t，计算x轴的坐标（时间百分比）
     *
     * @param t
     * @return
     */
    private float sampleX(float t) {
        // `ax t^3 + bx t^2 + cx t' expanded using Horner's rule.
        coefficientA.x = startPoint.x * 3;
        coefficientB.x = 3 * (endPoint.x - startPoint.x) - coefficientA.x;
        coefficientC.x = 1 - coefficientA.x - coefficientB.x;
        return t * (coefficientA.x + t * (coefficientB.x + t * coefficientC.x));
    }

}

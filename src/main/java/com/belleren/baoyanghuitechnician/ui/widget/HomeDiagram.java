/*
 * Draws a line chart of monthly amounts as a View, with every size a fraction of tb, the width
 * divided by 11. onDraw runs init on each pass, which rebuilds the paints and the point list and,
 * on the first pass, widens the view to two tb per value. It then draws grid columns, the filled
 * line with circles, month labels and five y-axis ticks, in that order. A touch builds a square
 * around the finger and, if it holds a stored circle, shows that month's value in a popup through
 * BaseUtil.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.util.BaseUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Line chart with one column per monthly amount. Column labels are months counting back from
 * nowMonth.
 */
public class HomeDiagram extends View {

	private Paint paint_brokenLine;// 折线笔
	private Paint paint_date;// 日期笔
	private Paint paint_dottedline;// 虚线笔
	private Paint paint_brokenline_big;
	private Paint framPanint;

	// 上下各留0.5tb，下边留出底部的月份能显示的一行。
	private int time_index;
	private float topSpace;// 上边留出的距离。
	private float interval_left;// 距离y轴的距离 。
	private float interval_left_right;// 相邻两点的水平间距。
	private List<Double> monthlyAmounts;
	private Activity mContext;
	private float bottomFontHeight;// 底部的高度。

	private Paint circlePaint;
	private Paint circleRingPaint;
	private float radius;// 半径

	/**
	 * Pixel positions of the circles from the latest draw; null before the first draw, so touches
	 * then do nothing.
	 */
	private List<Integer[]> locations;// 保存点的位置。

	private Path path;

	private Bitmap bitmap_point;

	private double yMaxValue;
	private Rect clickRect;
	private float clickRegion;// 点击区域大小。

	private int fineLineColor = 0x5FAAAAAA;// 细线的颜色
	private int blueLineColor = 0xFF38AAFE;// 蓝色。

	private int orangeLineColor = 0x5FAAAAAA;// 虚线的颜色

	private int nowMonth; // 当前月份，从它往前数5个月

	public float getDotted_text() {
		return dotted_text;
	}

	public void setDotted_text(float dotted_text) {
		this.dotted_text = dotted_text;
	}

	private float dotted_text;

	/**
	 * The Activity is kept for BaseUtil.showPopView in the touch handler.
	 */
	public HomeDiagram(Activity context, List<Double> monthlyAmounts, int nowMonth) {
		super(context);
		mContext = context;
		this.monthlyAmounts = monthlyAmounts;
		this.nowMonth = nowMonth;
	}

	/**
	 * Runs on every onDraw, so all sizes follow the current width; null or empty data returns
	 * before anything is set.
	 */
	public void init(List<Double> monthlyAmounts) {

		if (monthlyAmounts == null || monthlyAmounts.size() == 0)
			return;

		// Width 1100 gives tb 100: columns 200 apart, 50 reserved at top and bottom, click square
		// 350, circle radius 20. Integer division drops the remainder, so 1105 also gives 100.
		tb = getWidth() / 11;
		interval_left_right = 2 * tb;
		interval_left = 0.5f * tb;
		bottomFontHeight = 0.5f * tb;
		topSpace = bottomFontHeight;

		// Rebuilt each draw so circle indices match the values of the current pass.
		locations = new ArrayList<Integer[]>();

		clickRegion = 3.5f * tb;

		// The top of the plot area stands for this maximum, rounded to two decimals.
		yMaxValue = getMax();
		paint_date = new Paint();

		paint_date.setStrokeWidth(tb * 0.1f);
		paint_date.setTextSize(0.4f * tb);

		paint_date.setColor(fineLineColor);

		paint_brokenLine = new Paint();
		paint_brokenLine.setStrokeWidth(0.2f * tb);
		paint_brokenLine.setColor(blueLineColor);
		paint_brokenLine.setAntiAlias(true);

		paint_dottedline = new Paint();
		paint_dottedline.setStyle(Style.STROKE);
		paint_dottedline.setColor(fineLineColor);

		paint_brokenline_big = new Paint();
		paint_brokenline_big.setStrokeWidth(0.4f * tb);
		paint_brokenline_big.setColor(fineLineColor);
		paint_brokenline_big.setAntiAlias(true);

		framPanint = new Paint();
		framPanint.setAntiAlias(true);
		framPanint.setStrokeWidth(2.0f);

		circlePaint = new Paint();
		circlePaint.setStyle(Style.FILL);
		circlePaint.setStrokeWidth(0.1f * tb);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setAntiAlias(true);

		circleRingPaint = new Paint();
		circleRingPaint.setStyle(Style.STROKE);
		circleRingPaint.setStrokeWidth(0.1f * tb);
		circleRingPaint.setColor(blueLineColor);
		circleRingPaint.setAntiAlias(true);

		radius = 0.2f * tb;

		path = new Path();

		bitmap_point = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_point_blue);

		// Sets the width to count × 2tb on the first draw, e.g. 6 values with tb 100 give 1200. This
		// asks for a new layout, and the next tb is based on that width; later draws keep it, as
		// setting it on each draw would lay the view out and draw it again endlessly.
		if (getLayoutParams().width < 0)
			setLayoutParams(new RelativeLayout.LayoutParams(
					(int) (this.monthlyAmounts.size() * interval_left_right),
					RelativeLayout.LayoutParams.FILL_PARENT));

	}

	/**
	 * Order matters: drawBrokenLine sets the dash effect that drawYLine then uses for its grid
	 * lines.
	 */
	@Override
	protected void onDraw(Canvas c) {

		if (monthlyAmounts == null || monthlyAmounts.size() == 0)
			return;
		init(monthlyAmounts);

		drawStraightLine(c);// 第一步画竖线。
		drawBrokenLine(c);// 第二步画折线。
		drawDate(c);// 第三步画时间。
		drawYLine(c);

	}

	private float tb;// 表格宽度

	/**
	 * 画竖直的线。
	 * 
	 * @param c
	 *            画布。
	 */
	public void drawStraightLine(Canvas c) {
		paint_date.setStrokeWidth(tb * 0.04f);
		int count_line = 0;
		for (int i = 0; i < monthlyAmounts.size(); i++) {
			c.drawLine(i * interval_left_right, 0, i * interval_left_right,
					getHeight() - 0.5f * tb, paint_date);
		}
		c.drawLine(0, getHeight() - 0.5f * tb, getWidth(), getHeight() - 0.5f
				* tb, paint_date);// 底部的横线。
	}

	/**
	 * 1.转换坐标。2.划线。
	 * 
	 * @param c
	 */
	public void drawBrokenLine(Canvas c) {
		int index = 0;
		float temp_x = 0;
		float temp_y = 0;

		// 每单位数值对应的像素高度。All zero values have no scale: they lie on the base line.
		float base = yMaxValue == 0 ? 0 : (float) ((getHeight() - bottomFontHeight - topSpace) / yMaxValue);

		// All three gradient stops are the same translucent blue, so the fill under the line is
		// flat.
		Shader mShader = new LinearGradient(0, 0, 0, getHeight(), new int[] {
				Color.argb(130, 185, 228, 254), Color.argb(130, 185, 228, 254),
				Color.argb(130, 185, 228, 254) }, null, Shader.TileMode.CLAMP);

		framPanint.setShader(mShader);

		for (int i = 0; i < monthlyAmounts.size(); i++) {

			// 计算距离底部的距离。

			float x1 = interval_left_right * i;
			// Height 700, tb 100, yMax 300: usable height 600, base 2, so a value of 150 sits at
			// 700 − 50 − 300 = 350.
			float y1 = (float) (getHeight() - bottomFontHeight - base
					* monthlyAmounts.get(i));
			float x2 = interval_left_right * (i + 1);

			// The last value pairs with itself, and no segment is drawn from it.
			int nextIndex = i + 1;
			if (nextIndex == monthlyAmounts.size()) {
				nextIndex--;
			}
			float y2 = (float) (getHeight() - bottomFontHeight - base
					* monthlyAmounts.get(nextIndex));

			if ((int) (base * monthlyAmounts.get(i)) != 0 && index != 0) {
				index = 0;
				x1 = temp_x;
				y1 = temp_y;
			}

			if (index == 0) {

				if (i != monthlyAmounts.size() - 1) {
					c.drawLine(x1, y1 - 0.1f * tb, x2, y2 - 0.1f * tb,
							paint_brokenLine);
				}

				// Circles are stored in the same order as the values, so a locations index is also
				// a monthlyAmounts index.
				drawCircle(c, x1, y1 - 0.1f * tb);
				path.lineTo(x1, y1);

				// 到达倒数第二个点，封闭路径画图。
				if (i == monthlyAmounts.size() - 2) {
					// Runs once, at the second-to-last point, closing the area down to the base
					// line; with a single value it never runs, so only one circle is drawn and
					// nothing is filled.
					path.lineTo(x2, y2);
					path.lineTo(x2, getHeight() - 0.5f * tb);
					path.lineTo(0, getHeight() - 0.5f * tb);
					path.close();
					c.drawPath(path, framPanint);
				}


			}
		}

		// 画一条虚线。
		paint_dottedline.setColor(orangeLineColor);

		Path myPath = new Path();
		myPath.moveTo(0, getHeight() - 6.5f * tb);
		myPath.lineTo(getWidth(), getHeight() - 6.5f * tb);

		// Dashes and gaps of 0.3tb each, starting 0.1tb into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { tb * 0.3f,
				tb * 0.3f, tb * 0.3f, tb * 0.3f }, tb * 0.1f);
		paint_dottedline.setPathEffect(effects);

		c.drawPath(myPath, paint_dottedline);

	}

	/**
	 * 画出圆圈
	 * 
	 * @param c
	 * @param x
	 * @param y
	 */
	private void drawCircle(Canvas c, float x, float y) {
		// White fill first, then the blue ring on top, both at the same radius.
		c.drawCircle(x, y, radius, circlePaint);
		c.drawCircle(x, y, radius, circleRingPaint);
		locations.add(new Integer[] { (int) (x), (int) (y) });
	}

	/**
	 * 画底部的日期。
	 * 
	 * @param c
	 */
	public void drawDate(Canvas c) {
		// Column i is labelled nowMonth − 5 + i wrapped into 1 to 12, so the sixth column carries
		// nowMonth whatever the count of values.
		for (int i = 0; i < monthlyAmounts.size(); i++) {

			paint_date.setStrokeWidth(1.5f * tb);
			// Shifted 0.2tb left to sit under its column, clamped at 0 so the first label stays
			// inside the view.
			float x = interval_left_right * i - tb * 0.2f;

			if (x < 0)
				x = 0;

			// Wraps across the year: nowMonth 3 with 6 values gives 10月 to 3月.
			c.drawText(((nowMonth - 5 + i + 11) % 12 + 1) + "月", x, getHeight() - tb * 0.08f,
					paint_date);

		}
	}

	/**
	 * 画竖直每条线的刻度。
	 * 
	 */
	private void drawYLine(Canvas c) {

		// Five equal steps up to yMax; with yMax 300 the ticks read 60.00 to 300.00.
		double eval = yMaxValue / 5;

		DecimalFormat df = new DecimalFormat("0.00");

		for (int i = 0; i < 5; i++) {

			// Tick i sits (i + 1)/5 of the usable height above the base line, so the fifth lands
			// exactly at topSpace.
			float y = (float) (getHeight() - bottomFontHeight - ((getHeight()
					- bottomFontHeight - topSpace) / 5) * (i + 1));
			c.drawText("" + df.format((i * eval + eval)), 0.08f * tb, 0.3f * tb
					+ y, paint_date);

			c.drawLine(0.08f * tb, y, getWidth(), y, paint_dottedline);

		}

	}

	/**
	 * Needs at least one value; init returns early for empty data before calling it.
	 */
	private double getMax() {

		double max = monthlyAmounts.get(0);

		for (int i = 1; i < monthlyAmounts.size(); i++) {
			if (monthlyAmounts.get(i) > max)
				max = monthlyAmounts.get(i);
		}

		return roundDouble(max, 2);
	}

	/**
	 * 四舍五入算法
	 */
	public Double roundDouble(double val, int precision) {
		Double ret = null;
		try {
			double factor = Math.pow(10, precision);
			// Half-up at the given precision: 2.678 with precision 2 gives floor(267.8 + 0.5) /
			// 100 = 2.68.
			ret = Math.floor(val * factor + 0.5) / factor;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d("--------", "x :" + ev.getX());
		Log.d("------", "y:" + ev.getY());

		// The rect is centred on the touch. With clickRegion 350, it spans (x-175, y-175) to
		// (x+175, y+175).
		int left = (int) (ev.getX() - clickRegion / 2);
		int top = (int) (ev.getY() - clickRegion / 2);
		int right = (int) (left + clickRegion);
		int bottom = (int) (top + clickRegion);

		// Runs on every event the view receives, so each of them can open a popup.
		clickRect = new Rect(left, top, right, bottom);
		isClickCircle(clickRect);

		return super.onTouchEvent(ev);
	}

	/**
	 * Keeps the last stored circle inside the square, which is the rightmost since circles are
	 * stored left to right, and shows only that one.
	 */
	private void isClickCircle(Rect r) {
		// 数据为空时尚未绘制过，没有点的位置
		if (locations != null && 0 <= locations.size()) {

			int tempIndex = -1;
			Integer[] location = null;

			for (int i = 0; i < locations.size(); i++) {

				if (r.contains(locations.get(i)[0], locations.get(i)[1])) {
					tempIndex = i;
					location = locations.get(i);
				}
			}

			if (tempIndex != -1) {
				Log.d("--------", "click on :"
						+ String.valueOf(monthlyAmounts.get(tempIndex)));
				// Passes the circle's x and the negated distance from the circle to the bottom
				// edge; with height 700 and a circle at y 350 that is −350.
				BaseUtil.showPopView(
						mContext,
						this,
						location[0],
						-(getHeight() - location[1]),
						""
								+ String.valueOf(monthlyAmounts.get(tempIndex)));
				return;
			}
		}
	}

}

/*
 * Stand-in for AChartEngine (no registry serves it). A plain View holding the pie series and
 * renderer it was given: it draws the slices and their labels, and tells which slice the last
 * touch fell on.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float touchX = -1, touchY = -1;

	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
		// Touches are recorded by this listener, so a caller's own setOnTouchListener replaces it
		// and no slice is found afterwards; AChartEngine records them in onTouchEvent instead.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchX = event.getX();
					touchY = event.getY();
				}
				return false;
			}
		});
	}

	public CategorySeries getSeries() {
		return series;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	private double total() {
		double sum = 0;
		for (int i = 0; i < series.getItemCount(); i++)
			sum += series.getValue(i);
		return sum;
	}

	private void layoutOval() {
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0];
		float right = getWidth() - m[3], bottom = getHeight() - m[2] - renderer.getLegendTextSize() * 2;
		float size = Math.max(0, Math.min(right - left, bottom - top));
		float cx = (left + right) / 2, cy = (top + bottom) / 2;
		oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double sum = total();
		if (sum <= 0)
			return;
		layoutOval();
		float angle = renderer.getStartAngle();
		float radius = oval.width() / 2;
		// Labels sit inside each slice and no title or legend is drawn, though layoutOval reserves
		// legend room; AChartEngine's pie chart puts labels outside the circle and draws both.
		paint.setTextSize(renderer.getLabelsTextSize());
		for (int i = 0; i < series.getItemCount(); i++) {
			float sweep = (float) (series.getValue(i) / sum * 360);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);
			double mid = Math.toRadians(angle + sweep / 2);
			paint.setColor(renderer.getLabelsColor());
			String label = series.getCategory(i);
			float tx = (float) (oval.centerX() + Math.cos(mid) * radius * 0.6) - paint.measureText(label) / 2;
			float ty = (float) (oval.centerY() + Math.sin(mid) * radius * 0.6);
			canvas.drawText(label, tx, ty, paint);
			angle += sweep;
		}
	}

	/** The slice under the last touch, or null (also when clicks are not enabled on the renderer). */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (!renderer.isClickEnabled() || touchX < 0)
			return null;
		double sum = total();
		if (sum <= 0)
			return null;
		layoutOval();
		float dx = touchX - oval.centerX(), dy = touchY - oval.centerY();
		double dist = Math.sqrt(dx * dx + dy * dy);
		if (dist > oval.width() / 2 + renderer.getSelectableBuffer())
			return null;
		double a = Math.toDegrees(Math.atan2(dy, dx)) - renderer.getStartAngle();
		a = ((a % 360) + 360) % 360;
		double acc = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			acc += series.getValue(i) / sum * 360;
			if (a < acc)
				return new SeriesSelection(0, i, i, series.getValue(i));
		}
		return null;
	}
}

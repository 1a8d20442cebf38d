/* Stand-in for the Baidu map SDK (no registry serves it): how a Graphic is drawn (line colour and width). */
package com.baidu.mapapi.map;

public class Symbol {
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		public int toArgb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}

	private Color lineColor;
	private int lineWidth;

	public void setLineSymbol(Color color, int width) {
		this.lineColor = color;
		this.lineWidth = width;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}
}

package es.zalvetro.model;

/**
 * Geometry and style of the selected bar in the Gantt chart, kept so the bar can be redrawn
 * while it is dragged. days is the bar's length in days; it starts at 0.
 */
public class DrawSettings {
	private int x;
	private int y;
	private int w;
	private int h;
	private int bgColor;
	private int txtColor;
	private int lineColor;
	private int textSize;
	private int mgx;
	private int mgy;
	private String text;
	private int complete;
	private boolean out;
	private boolean resize;
	private boolean rounded;
	private int days = 0;

	public DrawSettings(int x, int y, int w, int h, int bgColor, int txtColor, int lineColor,
			int textSize, int mgx, int mgy, String text, int complete, boolean out, boolean resize,
			boolean rounded) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.bgColor = bgColor;
		this.txtColor = txtColor;
		this.lineColor = lineColor;
		this.textSize = textSize;
		this.mgx = mgx;
		this.mgy = mgy;
		this.text = text;
		this.complete = complete;
		this.out = out;
		this.resize = resize;
		this.rounded = rounded;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public int getBgColor() {
		return bgColor;
	}

	public int getTxtColor() {
		return txtColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getMgx() {
		return mgx;
	}

	public int getMgy() {
		return mgy;
	}

	public String getText() {
		return text;
	}

	public int getComplete() {
		return complete;
	}

	public boolean isOut() {
		return out;
	}

	public boolean isResize() {
		return resize;
	}

	public boolean isRounded() {
		return rounded;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}
}

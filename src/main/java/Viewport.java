import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Viewport {

	private Image image;
	private int x;
	private int y;
	private int viewWidth;
	private int viewHeight;
	private int mapWidth;
	private int mapHeight;
	private int imageWidth;
	private int imageHeight;

	/**
	 * Both size arguments are ignored; the visible area is always 128 by 128 pixels.
	 */
	public Viewport(int screenWidth, int screenHeight) {
		this.viewWidth = 128;
		this.viewHeight = 128;
	}

	public final void setImage(Image img, int worldX, int worldY) {
		this.image = img;
		this.x = worldX;
		this.y = worldY;
		this.imageWidth = img.getWidth();
		this.imageHeight = img.getHeight();
	}

	/**
	 * Both arguments are ignored; the map is always 660 by 320, so any map size passed in has no
	 * effect.
	 */
	public final void setMapSize(int mapW, int mapH) {
		this.mapWidth = 660;
		this.mapHeight = 320;
	}

	/**
	 * Translates g so that anchor coordinates land in view: centred on the image middle where
	 * possible, clamped to the map edges otherwise. Example: view 128, map 660, x=300, image 20
	 * wide gives a centre of 310 and an offset of 64-310 = -246.
	 */
	public final void applyCamera(Graphics g) {
		// Compute camera offset so the viewport tracks the image/character.
		int[] offset = new int[2];

		if (this.viewWidth == this.mapWidth) {
			offset[0] = 0;
		} else if (this.viewWidth > this.mapWidth) {
			offset[0] = (this.viewWidth - this.mapWidth) >> 1;
		} else if (this.viewWidth < this.mapWidth) {
			// Only reached when the map is wider than the view; a right-edge clamp gives an offset
			// of 128-660 = -532, so the map's right edge meets the view's right edge.
			if (this.x + (this.imageWidth >> 1) > this.viewWidth >> 1
			    && this.mapWidth - (this.x + (this.imageWidth >> 1)) > this.viewWidth >> 1) {
				// Image center is between left and right; keep it centered
				offset[0] = (this.viewWidth >> 1) - (this.x + (this.imageWidth >> 1));
			} else if (this.x + (this.imageWidth >> 1) <= this.viewWidth >> 1) {
				// Image center is near the left; stick to left
				offset[0] = 0;
			} else if (this.mapWidth - (this.x + (this.imageWidth >> 1)) <= this.viewWidth >> 1) {
				// Image center is near the right; stick to right
				offset[0] = this.viewWidth - this.mapWidth;
			}
		}

		if (this.viewHeight == this.mapHeight) {
			offset[1] = 0;
		} else if (this.viewWidth > this.mapWidth) {
			offset[1] = this.viewHeight - this.mapHeight;
		} else if (this.viewHeight < this.mapHeight) {
			if (this.y + (this.imageHeight >> 1) > this.viewHeight >> 1
			    && this.mapHeight - (this.y + (this.imageHeight >> 1)) > this.viewHeight >> 1) {
				// Image center is between top and bottom; keep it centered
				offset[1] = (this.viewHeight >> 1) - (this.y + (this.imageHeight >> 1));
			} else if (this.y + (this.imageHeight >> 1) <= this.viewHeight >> 1) {
				// Near top; stick to top
				offset[1] = 0;
			} else if (this.mapHeight - (this.y + (this.imageHeight >> 1)) <= this.viewHeight >> 1) {
				// Near bottom; stick to bottom
				offset[1] = this.viewHeight - this.mapHeight;
			}
		}

		g.translate(offset[0], offset[1]);
	}

	public final void drawImage(Graphics g, int x, int y) {
		// (this.x + x, this.y + y) is the image's top-left corner.
		g.drawImage(this.image, this.x + x, this.y + y, Graphics.TOP | Graphics.LEFT);
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}
}

/**
 * Keeps one side's copy of Actor.waypoints, its mirroring and its phase. resetPoints copies the
 * waypoints and negates column 0 when mirrored, while advancePhase sets this side's phase to 0 and
 * its partner's to 1. Match reads the phase to decide when team B chases a loose ball.
 */
public final class Track {

	public static final int[][] PRESETS = new int[][]{{-1100, 0}, {-1100, 300}, {-1100, -300}};

	public static final int[] START_OFFSET = new int[]{-1400, 0};

	private int phase;
	private boolean mirrored;
	private int[][] points;
	private Track partner;

	public Track() {
		this.resetPoints();
		this.phase = 2;
	}

	public final void resetPoints() {
		// A new array is built on each call, so arrays that getPoints handed out before keep their
		// values.
		this.points = new int[Actor.waypoints.length][Actor.waypoints[0].length];

		for (int i = 0; i < this.points.length; ++i) {
			System.arraycopy(Actor.waypoints[i], 0, this.points[i], 0, Actor.waypoints[i].length);
		}

		if (this.mirrored) {
			for (int i = 0; i < this.points.length; ++i) {
				// Only column 0 is negated, e.g. (300, 50) becomes (-300, 50).
				this.points[i][0] = -this.points[i][0];
			}
		}
	}

	public final void setPhase(int p) {
		this.phase = 2;
	}

	public final void toggleMirror() {
		this.mirrored = !this.mirrored;
		this.resetPoints();
	}

	public final boolean isMirrored() {
		return this.mirrored;
	}

	public final int getPhase() {
		return this.phase;
	}

	public final int[][] getPoints() {
		return this.points;
	}

	public final void setPoints(int[][] coords) {
		this.points = coords;
	}

	public final void setPartner(Track opp) {
		this.partner = opp;
	}

	public final Track getPartner() {
		return this.partner;
	}

	public final void advancePhase() {
		this.phase = 0;
		// Writes the partner's field directly, so setPartner must run first, as Match's
		// constructor does.
		this.partner.phase = 1;
	}
}

package de.tallevik.babyplaces.model;

public class RectD{
	/** Geographical northern edge */
	public double north;
	/** Geographical southern edge */
	public double south;
	/** Geographical eastern edge */
	public double east;
	/** Geographical western edge */
	public double west;
	/** <code>true</code> if this instance was created from an empty rect */
	public boolean isEmpty;

	public static RectD emptyRect() {
		// The bounds are inverted and lie just beyond the valid range, with north below south and
		// east below west, so the first addPoint sets all four edges to that point.
		RectD emptyRect = new RectD(+180.1d, -90.1d, -180.1d, +90.1d);
		emptyRect.isEmpty = true;
		return emptyRect;
	}

	/**
	 * @param west Geographical western edge
	 * @param north Geographical northern edge
	 * @param east Geographical eastern edge
	 * @param south Geographical southern edge
	 */
	public RectD(double west, double north, double east, double south) {
		// Order is west (ui left), north (ui top), east (ui right), south (ui bottom)
		this.west = west;
		// Fields are assigned in the constructor's west, north, east, south parameter order, not
		// in the order they are declared.
		this.north = north;
		this.east = east;
		this.south = south;
		this.isEmpty = false;
	}

	@Override
	public String toString() {
		return "RectD [north=" + north + ", south=" + south + ", west=" + west + ", east=" + east + "]";
	}

	/**
	 * No wraparound across the ±180° meridian is handled: a rect crossing it gives a negative
	 * width.
	 */
	public double width() {
		return east - west;
	}

	public double height() {
		return north - south;
	}

	public double radius() {
		return diameter() * 0.5;
	}

	/**
	 * Calculates the diameter of the enclosing circle of this rect.
	 *
	 * @return the length of the diagonal of this rect
	 */
	public double diameter() {
		double w = width();
		double h = height();
		// This is plain Euclidean distance in degrees, not a geodesic distance. For an empty rect,
		// width and height are both negative, and the diameter is still positive, about 509.3.
		return Math.sqrt(w * w + h * h);
	}

	public void addPoint(double latitude, double longitude) {
		// The edges only grow, and each test uses >= or <= so that a point exactly on an edge is
		// harmless.
		isEmpty = false;

		if (latitude >= north) {
			north = latitude;
		}
		if (latitude <= south) {
			south = latitude;
		}

		if (longitude >= east) {
			east = longitude;
		}
		if (longitude <= west) {
			west = longitude;
		}
	}

	/**
	 * Gets the outside delta of a point from a given rect.
	 *
	 * @param r         A rect
	 * @param latitude  A point in the same coordinate system as the rect.
	 * @param longitude A point in the same coordinate system as the rect.
	 * @return The maximum delta of the given point outside of {@code [north] [east] [south] [west]}.
	 * The returned value is negative infinity when the given point is within the given rect,
	 * and 0 when the rect is <code>null</code>.
	 */
	public static double maxDiff(RectD r, double latitude, double longitude) {
		double northDelta = Double.NEGATIVE_INFINITY;
		double southDelta = Double.NEGATIVE_INFINITY;
		double eastDelta = Double.NEGATIVE_INFINITY;
		double westDelta = Double.NEGATIVE_INFINITY;

		if (r != null) {
			if (longitude > r.east) {
				// east of the rect --> out of lon/x range
				eastDelta = longitude - r.east;
			} else if (longitude < r.west) {
				westDelta = r.west - longitude;
			}

			if (latitude > r.north) {
				// north of the rect --> out of lat/y range
				northDelta = latitude - r.north;
			} else if (latitude < r.south) {
				southDelta = r.south - latitude;
			}
		} else {
			// With a null rect every delta is 0, so the result is 0 instead of negative infinity.
			southDelta = northDelta = eastDelta = westDelta = 0.0;
		}

		// Inside the rect all deltas stay at negative infinity. Outside, for example with east 10
		// and a longitude of 12, the result is 2.
		return Math
		      .max(Math.max(northDelta, southDelta) /*y max difference*/, Math.max(eastDelta, westDelta) /*x max difference*/);
	}

}

/*
 * Wraps a few Math trigonometric functions and adds a coordinate range check and two nested
 * holders of ellipsoid constants. The holders are inner classes, so building one needs a GeoMath
 * instance; EllipsoidParams calls pow while its fields are initialised. SphereParams inherits the
 * same values unchanged.
 */
package app.util;

public class GeoMath {
    private static final double K_PI = Math.PI;
	
	public double toRadians(double degree) {
        return K_PI * degree / 180;
    }
    public final double cos(double x) {
		return Math.cos(x);
	}
    public final double sin(double x) {
		return Math.sin(x);
	}
    public final double tan(double x) {
		return Math.tan(x);
	}
    public final double pow(double x, double y) {
		return Math.pow(x, y);
	}
	/**
	 * Latitude is inclusive at both ends, while longitude excludes 180: (0, 180) throws and (0,
	 * −180) passes.
	 */
	public final void checkRange(double latitude, double longitude) {
    	if (latitude < -90 || latitude > 90 || longitude < -180 || longitude >= 180) {
    	    throw new IllegalArgumentException("Legal ranges: latitude [-90,90], longitude [-180,180).");
    	  }
    }

    public class EllipsoidParams {
    	public double semiMajor = 6378137.0;
		public double semiMinor = 6356752.314;
    	public double scaleFactor = 0.9996;
    	/**
    	 * Field initialisers run in order, so both axes are set by this point. e² = 1 − (b/a)² ≈
    	 * 0.00669 for these axes, which gives e ≈ 0.0818.
    	 */
    	public double eccentricity = Math.sqrt(1 - pow(semiMinor/semiMajor, 2));
    	/**
    	 * e'² = e²/(1 − e²) ≈ 0.00674.
    	 */
    	public double secondEccentricitySq = eccentricity * eccentricity / (1 - eccentricity * eccentricity);

    	public double coefA = 6389236.9140;					
    	public double coefB = 5103266.4210;
    	public double coefC = 6367449.146;					
    	public double coefD = 16038.42955;
    	public double coefE = 16.83261333;						
    	public double coefF = 0.021984404;						
    	public double coefG = 0.000312705;
    	public double coefH = -0.483084;						
    	public double coefI = 0.00000484814;					
    	public double coefJ = 5101225.115;
		public double coefK = 3750.291596;						
		public double coefL = 1.397608151;						
		public double coefM = 214839.3105;
		public double coefN = -2.995382942;
	}

    public class SphereParams extends EllipsoidParams {
    	public SphereParams() { 
    		super();
    	}
    }
  }

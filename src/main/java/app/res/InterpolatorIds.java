/*
 * Two named interpolator ids, on consecutive values 2131427335 and 2131427336.
 */
package app.res;

public final class InterpolatorIds {
  public static final int mr_fast_out_slow_in = 2131427335;

  public static final int mr_linear_out_slow_in = 2131427336;

}

/*
 * Stateless static helpers that compute max, min, mean, sample variance, standard deviation, sum,
 * modes and percentiles over arrays of doubles and longs, with mode and percentile also offered
 * for strings. No method keeps state between calls, and none reorders its input, since the
 * percentile methods sort a private copy. stddev is built on var, and var uses avg for the mean,
 * so var's behavior on empty and single-element arrays carries through to stddev.
 */
package com.ibm.tivoli.itm.adaptive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class StatisticsHelper
{
    /**
     * On an empty array the result is NEGATIVE_INFINITY. NaN elements never win the comparison, so
     * they are passed over.
     */
    public static double max(double [] values)
    {
        double maxValue = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < values.length; i++)
        {
            if ( values[i] > maxValue )
            {
                maxValue = values[i];
            }
        }
        return maxValue;
    }

    /**
     * An empty array yields Long.MIN_VALUE, the same result as an array whose largest element is
     * Long.MIN_VALUE.
     */
    public static long max(long [] values)
    {
        long maxValue = Long.MIN_VALUE;
        for (int i = 0; i < values.length; i++)
        {
            if ( values[i] > maxValue )
            {
                maxValue = values[i];
            }
        }
        return maxValue;
    }

    /**
     * Mirror of max: empty input yields POSITIVE_INFINITY and NaN elements are passed over.
     */
    public static double min(double [] values)
    {
        double minValue = Double.POSITIVE_INFINITY;
        for (int i = 0; i < values.length; i++)
        {
            if ( values[i] < minValue )
            {
                minValue = values[i];
            }
        }
        return minValue;
    }

    /**
     * An empty array yields Long.MAX_VALUE.
     */
    public static long min(long [] values)
    {
        long minValue = Long.MAX_VALUE;
        for (int i = 0; i < values.length; i++)
        {
            if ( values[i] < minValue )
            {
                minValue = values[i];
            }
        }
        return minValue;
    }


    /**
     * There is no empty check here, so zero elements give 0.0/0, which is NaN.
     */
    public static double avg(double [] values)
    {
        double sum = 0.0;
        for(int i=0; i<values.length; i++)
        {
            sum+=values[i];
        }
        return sum/values.length;
    }

    /**
     * Each long is widened to double as it is added, so sums beyond 2^53 lose precision. Empty
     * input gives NaN.
     */
    public static double avg(long [] values)
    {
        double sum = 0.0;
        for(int i=0; i<values.length; i++)
        {
            sum+=values[i];
        }
        return sum/values.length;
    }

    public static double var(double [] values)
    {
        if ( values.length == 0 )
        {
            throw new IllegalArgumentException("Array is empty.");
        }
        double avg = avg(values);
        double sumOfSquares = 0.0;

        for ( int i = 0; i < values.length; i++)
        {
            sumOfSquares += (values[i]-avg)*(values[i]-avg);
        }
        // Dividing by n-1 gives the sample variance. For {1, 2, 3} the mean is 2, the squared
        // deviations sum to 2, and 2/2 = 1.0. A single element gives 0.0/0, which is NaN.
        return sumOfSquares / (values.length-1);
    }

    public static double var(long [] values)
    {
        if ( values.length == 0 )
        {
            throw new IllegalArgumentException("Array is empty.");
        }
        double avg = avg(values);
        double sumOfSquares = 0.0;

        for ( int i = 0; i < values.length; i++ )
        {
            sumOfSquares += (values[i]-avg)*(values[i]-avg);
        }
        return sumOfSquares / (values.length-1);
    }

    /**
     * Square root of the sample variance, so it throws IllegalArgumentException for an empty array
     * and returns NaN for a single element.
     */
    public static double stddev(double [] values)
    {
        return Math.sqrt(var(values));
    }

    public static double stddev(long [] values)
    {
        return Math.sqrt(var(values));
    }
    
    /**
     * Empty input returns 0, and the long total wraps silently on overflow.
     */
    public static long sum(long[] l){
    	long total = 0;
    	for(int i=0; i<l.length; i++){
    		total += l[i];
    	}
    	return total;
    }

    /**
     * Returns every value that reaches the highest count, in the order each value first reached
     * it; an empty array yields an empty list. For {5, 7, 5}, 5 and 7 each arrive with prior count
     * 0, which ties maxCount 0, giving [5, 7]. The second 5 arrives with prior count 1 > 0, so the
     * list is rebuilt as [5]. A value is never listed twice, because on its next appearance its
     * prior count exceeds maxCount.
     */
    public static ArrayList mode(long [] values)
    {
        HashMap histcount = new HashMap();

        ArrayList modes = new ArrayList();

        // counts are compared before they are incremented
        int maxCount = 0;
        for(int i = 0; i < values.length; i++)
        {
            Long val = new Long(values[i]);
            // remove returns the stored count, or null for an unseen value. The put below stores
            // the incremented count.
            Integer valCount = (Integer)histcount.remove(val);
            if ( valCount == null )
            {
                valCount = new Integer(0);
            }

            histcount.put(val, new Integer(valCount.intValue() + 1));

            // A strictly higher count starts a new list, and the >= test below then adds the
            // current value to it.
            if ( valCount.intValue() > maxCount )
            {
                maxCount = valCount.intValue();
                modes = new ArrayList();
            }
            if ( valCount.intValue() >= maxCount )
            {
                modes.add(val);
            }
        }
        return(modes);
    }

    /**
     * Same algorithm as the long version. Keys are compared with Double.equals, so NaN matches
     * NaN, while 0.0 and -0.0 are counted separately.
     */
    public static ArrayList mode(double [] values)
    {
        HashMap histcount = new HashMap();

        ArrayList modes = new ArrayList();

        // counts are compared before they are incremented
        int maxCount = 0;
        for(int i = 0; i < values.length; i++)
        {
            Double val = new Double(values[i]);
            Integer valCount = (Integer)histcount.remove(val);
            if ( valCount == null )
            {
                valCount = new Integer(0);
            }

            histcount.put(val, new Integer(valCount.intValue() + 1));

            if ( valCount.intValue() > maxCount )
            {
                maxCount = valCount.intValue();
                modes = new ArrayList();
            }
            if ( valCount.intValue() >= maxCount )
            {
                modes.add(val);
            }
        }
        return(modes);
    }

    /**
     * Same algorithm as the long version. A null element makes the String copy constructor throw
     * NullPointerException.
     */
    public static ArrayList mode(String [] values)
    {
        HashMap histcount = new HashMap();

        ArrayList modes = new ArrayList();

        // counts are compared before they are incremented
        int maxCount = 0;
        for(int i = 0; i < values.length; i++)
        {
            String val = new String(values[i]);
            Integer valCount = (Integer)histcount.remove(val);
            if ( valCount == null )
            {
                valCount = new Integer(0);
            }

            histcount.put(val, new Integer(valCount.intValue() + 1));

            if ( valCount.intValue() > maxCount )
            {
                maxCount = valCount.intValue();
                modes = new ArrayList();
            }
            if ( valCount.intValue() >= maxCount )
            {
                modes.add(val);
            }
        }
        return(modes);
    }

    /**
     * Percentile without interpolation: the rank pct*(n+1)/100 is floored. For n = 4 and pct = 50
     * the rank is 2.5, so the second smallest value is returned. pct = 10 gives 0.5 and returns
     * the minimum; pct = 90 gives 4.5 and returns the maximum. A single-element array returns that
     * element whatever pct is.
     */
    public static long percentile(long [] values, int pct)
    {
        if ( values.length == 0 )
        {
            throw new IllegalArgumentException("Array is empty.");
        }
        if ( values.length == 1 )
        {
            return(values[0]);
        }
        double nd = values.length;
        // 1-based rank of the requested percentile
        double nth = pct*(nd + 1.0)/100.0;

        int lower = (int)Math.floor(nth);

        // Sorting a copy leaves the caller's array in its original order.
        long[] vals = new long[values.length];
        System.arraycopy(values, 0, vals, 0, values.length);
        Arrays.sort(vals);
        if ( nth < 1.0 )
        {
            return(vals[0]);  // Could try extrapolation
        }
        if ( nth >= nd )
        {
            return(vals[values.length-1]);
        }
        // Here nth lies in [1, n), so lower is between 1 and n-1 and lower-1 is a valid index.
        return(vals[lower-1]);

    }

    /**
     * Same rank rule as the long version, but pct may be fractional.
     */
    public static double percentile(double [] values, double pct)
    {
        if ( values.length == 0 )
        {
            throw new IllegalArgumentException("Array is empty.");
        }
        if ( values.length == 1 )
        {
            return(values[0]);
        }
        double nd = values.length;
        // 1-based rank of the requested percentile
        double nth = pct*(nd + 1.0)/100.0;

        int lower = (int)Math.floor(nth);

        double[] vals = new double[values.length];
        System.arraycopy(values, 0, vals, 0, values.length);
        Arrays.sort(vals);
        if ( nth < 1.0 )
        {
            return(vals[0]);  // Could try extrapolation
        }
        if ( nth >= nd )
        {
            return(vals[values.length-1]);
        }
        return(vals[lower-1]);

    }

    /**
     * Same rank rule, applied to the strings' natural lexicographic order.
     */
    public static String percentile(String [] values, int pct)
    {
        if ( values.length == 0 )
        {
            throw new IllegalArgumentException("Array is empty.");
        }
        if ( values.length == 1 )
        {
            return(values[0]);
        }
        double nd = values.length;
        // 1-based rank of the requested percentile
        double nth = pct*(nd + 1.0)/100.0;

        int lower = (int)Math.floor(nth);

        String[] vals = new String[values.length];
        System.arraycopy(values, 0, vals, 0, values.length);
        Arrays.sort(vals);
        if ( nth < 1.0 )
        {
            return(vals[0]);  // Could try extrapolation
        }
        if ( nth >= nd )
        {
            return(vals[values.length-1]);
        }
        return(vals[lower-1]);

    }
}

/*
 * Orders libraries by straight-line distance from one fixed Location, nearest first, using
 * Location.distanceBetween. Each comparison parses the libraries' latitude and longitude strings
 * again and logs both distances.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.location.Location;
import android.util.Log;

import java.util.Comparator;

public class LibraryComparator implements Comparator<LibraryInformation> {

    private Location location;

    @Override
    public int compare(LibraryInformation lhs, LibraryInformation rhs) {
        float[] resultsLhs = new float[1];
        Location.distanceBetween(Double.valueOf(lhs.getLatitude()), Double.valueOf(lhs.getLongitude()), location.getLatitude(), location.getLongitude(), resultsLhs);
        Log.d("lc", "lc: " + lhs.getEnName() + " distance " + resultsLhs[0]);
        float[] resultsRhs = new float[1];
        Location.distanceBetween(Double.valueOf(rhs.getLatitude()), Double.valueOf(rhs.getLongitude()), location.getLatitude(), location.getLongitude(), resultsRhs);
        Log.d("lc", "lc: " + rhs.getEnName() + " distance " + resultsRhs[0]);
        return (resultsLhs[0] == resultsRhs[0]) ? 0 : ((resultsLhs[0] > resultsRhs[0]) ? 1 : -1);
    }

    public LibraryComparator(Location location) {
        this.location = location;
    }
}

/*
 * Takes one GPS fix, measures the distance from it to each library and reports the libraries
 * sorted nearest first to a caller object. The constructor starts GPS updates at once with no
 * minimum time or distance. The first onLocationChanged stops them, builds a map from library code
 * to metres, sorts its entries by value and calls the caller's public FinishLocation(List) by
 * reflection. The caller object must declare that method with a java.util.List parameter.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearestLibrary implements LocationListener {

   LocationManager locationManager;
   Context mContext;
   List<LibraryInformation> lib_list;
   Object g_obj;
   String g_method;

   // Get Nearest Library Location
    public NearestLibrary(Context context,   List<LibraryInformation> list, Object object) {
        mContext = context;
        lib_list = list;
        g_obj = object;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // This overload delivers callbacks on the calling thread's Looper and throws
        // SecurityException unless location permission is already granted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        // Removing updates first makes this a one-shot; later fixes are not delivered.
        locationManager.removeUpdates(this);

        if (lib_list!=null){
            // Keyed by library code, so libraries that share a code keep only the last distance
            // computed.
            Map<String, Double> map = new HashMap<String, Double>();

            for(int i =0;i<lib_list.size();i++) {
                LibraryInformation obj = lib_list.get(i);
                String libCode = obj.getCode();
                String longitude = obj.getLongitude();
                String latitude = obj.getLatitude();
                double distance;
                // A latitude or longitude string that is not a number throws NumberFormatException
                // here, outside any catch.
                Float fLongitude = Float.parseFloat(longitude);
                Float fLatitude = Float.parseFloat(latitude);
                Location targetLocation = new Location("lib");//provider name is unecessary
                targetLocation.setLatitude(fLatitude);
                targetLocation.setLongitude(fLongitude);
                distance = location.distanceTo(targetLocation);
                Double w = new Double(distance);
                // library code -> distance in metres
                map.put(libCode, w);
            }

            List<Map.Entry<String, Double>> mapList = entriesSortedByValues(map);
            Object obj[] = new Object[1];
            obj[0] = mapList;

            Class cs[] = new Class[1];
            cs[0] = List.class;

            // report the sorted list back to the caller's FinishLocation(List)
            Method method = GetMethod(g_obj.getClass(),"FinishLocation",cs);
            try {
                method.invoke(g_obj,obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds a public method, inherited ones included, whose parameter types match cs exactly. On
     * failure it prints the exception and returns null.
     */
    public Method GetMethod(Class obj, String name, Class cs [] )
    {
        Method method = null;
        try {
            method = obj.getMethod(name,cs);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return method;
    }

    /**
     * Provider status and enable or disable events are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Sorts entries ascending by value, so {A=1200.0, B=350.0} gives [B=350.0, A=1200.0]. The sort
     * is stable, so equal distances keep the HashMap's iteration order.
     */
    static <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {

        List<Map.Entry<K, V>> sortedEntries = new ArrayList<Map.Entry<K, V>>(map.entrySet());

        Collections.sort(sortedEntries,
                new Comparator<Map.Entry<K, V>>() {
                    @Override
                    public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
                        return e1.getValue().compareTo(e2.getValue());
                    }
                }
        );

        return sortedEntries;
    }
}

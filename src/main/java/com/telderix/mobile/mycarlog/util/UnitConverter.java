/*
 * Converts distances, fuel volumes and fuel-efficiency figures between metric, US and UK units,
 * selected by the unit strings declared below. Distances and volumes are brought to miles and US
 * gallons, efficiency is taken in US miles per gallon, and the convertToPrefer methods map those
 * values to the unit passed in. A unit string that matches no case, or null, leaves the value
 * unchanged.
 */
package com.telderix.mobile.mycarlog.util;

public class UnitConverter {

    private static final String TAG = UnitConverter.class.getName();

    /**
     * displayUnit must equal one of these strings exactly, since equals is case-sensitive;
     * otherwise convertToPreferEfficiencyMeasurement passes the value through unchanged.
     */
    public static final String MPG = "mpg";
    public static final String MPG_UK = "mpg(uk)";
    public static final String KM_PER_LITER = "km/l";
    public static final String LITER_PER_100_KM = "l/100km";
    public static final String LITER_PER_KM = "l/km";
    public static final String GALLON_PER_100_MILES = "gal/100mi";
    public static final String GALLON_PER_MILES = "gal/mi";
    public static final String GALLON_UK_PER_MILES = "gal(uk)/mi";
    public static final String GALLON_UK_PER_100_MILES = "gal(uk)/100mi";
    public static final String LITER_PER_100_MILES = "l/100mi";
    public static final String LITER_PER_MILES = "l/mi";
    public static final String MILES_PER_LITER = "mi/l";

    public static final String KM_PER_GALLON = "km/gal";
    public static final String GALLON_PER_KM = "gal/km";
    public static final String KM_PER_GALLON_UK = "km/gal(uk)";
    public static final String GALLON_UK_PER_KM = "gal(uk)/km";
    public static final String GALLON_UK_PER_100_KM = "gal(uk)/100km";

    public static final String KM = "km";
    public static final String MILE = "mi";

    /**
     * These volume unit strings are checked by convertToGallonUS and convertToPreferVolumeUnit;
     * any other value is returned unconverted.
     */
    public static final String LITER = "lit.";
    public static final String GALLON_US = "gal";
    public static final String GALLON_UK = "gal(UK)";

    /**
     * convert a distance given in km to miles
     * 
     * @param distance
     * @param distanceUnit
     * @return
     */
    public static Double convertToMiles(Double distance, String distanceUnit) {
        if (UnitConverter.KM.equals(distanceUnit)) {
            // Uses 0.62137119224 miles per kilometre, so 100 km becomes about 62.14 mi. Any other
            // unit, including null, is taken to be miles already.
            distance = distance * 0.62137119224;
        }
        return distance;
    }

    public static Double convertToPreferDistantUnit(Double distance, String distanceUnit) {
        // Multiplies by 1.609344 km per mile, so with km chosen a distance held in miles comes
        // back in km: 10 becomes 16.09344.
        if (UnitConverter.KM.equals(distanceUnit)) {
            distance = distance * 1.609344;
        }
        return distance;
    }

    /**
     * convert volume to gallon (US)
     * 
     * @param fuel
     * @param fuelUnit
     * @return
     */
    public static Double convertToGallonUS(Double fuel, String fuelUnit) {
        if (UnitConverter.GALLON_US.equals(fuelUnit)) {
            // no conversion needed
        } else {
            if (UnitConverter.GALLON_UK.equals(fuelUnit)) {
                // Uses 1.2009499255 US gallons per UK gallon here and 0.26417205236 US gallons per
                // litre below, so 40 l becomes about 10.57 gal.
                fuel = fuel * 1.2009499255;
            } else if (UnitConverter.LITER.equals(fuelUnit)) {
                fuel = fuel * 0.26417205236;
            }
        }
        return fuel;
    }

    /**
     * convert miles/gallon (US) to user prefer display unit
     * 
     * @param fuelEfficiency
     * @param displayUnit
     * @return converted fuel efficiency
     */
    public static Double convertToPreferEfficiencyMeasurement(double fuelEfficiency, String displayUnit) {

        if (MPG.equals(displayUnit)) {
            // no conversion needed
            return fuelEfficiency;
        }
        if (MPG_UK.equals(displayUnit)) {
            return (fuelEfficiency *  1.20095042);
        }
        if (GALLON_PER_100_MILES.equals(displayUnit)) {
            // Reciprocal units: 25 mpg gives 1 / 25 * 100 = 4 gal/100mi. A zero efficiency yields
            // Infinity in this double arithmetic rather than an exception.
            return (1 / fuelEfficiency * 100);
        }
        if (GALLON_PER_MILES.equals(displayUnit)) {
            return (1 / fuelEfficiency);
        }
        if (GALLON_UK_PER_100_MILES.equals(displayUnit)) {
            return (1 / (fuelEfficiency* 1.2009499) * 100);
        }
        if (GALLON_UK_PER_MILES.equals(displayUnit)) {
            return (1 / (fuelEfficiency* 1.2009499));
        }
        if (MILES_PER_LITER.equals(displayUnit)) {
            return (fuelEfficiency * 0.264172052358);
        }
        if (LITER_PER_MILES.equals(displayUnit)) {
            return (1 / (fuelEfficiency * 0.264172052358));
        }
        if (LITER_PER_100_MILES.equals(displayUnit)) {
            return (100 / (fuelEfficiency * 0.264172052358));
        }
        if (LITER_PER_100_KM.equals(displayUnit)) {
            // Divides 235.2146 by the US mpg value, so 30 mpg gives about 7.84 l/100km. The l/km
            // case below uses the same constant divided by 100.
            return (235.214583333333 / fuelEfficiency);
        }
        if (LITER_PER_KM.equals(displayUnit)) {
            return (2.35214583333333 / fuelEfficiency);
        }
        if (KM_PER_LITER.equals(displayUnit)) {
            // Uses 0.425143707 km/l per US mpg, so 30 mpg is about 12.75 km/l.
            return (fuelEfficiency * 0.425143707);
        }
        if (KM_PER_GALLON.equals(displayUnit)) {
            return (fuelEfficiency * 1.609344);
        }
        if (GALLON_PER_KM.equals(displayUnit)) {
            return (1 / (fuelEfficiency * 1.609344));
        }
        if (KM_PER_GALLON_UK.equals(displayUnit)) {
            // 1.93274236 is 1.609344 km per mile times the UK-to-US gallon ratio, so 30 mpg
            // becomes about 57.98 km per UK gallon.
            return (fuelEfficiency * 1.93274236);
        }
        if (GALLON_UK_PER_KM.equals(displayUnit)) {
            return (1 / (fuelEfficiency * 1.93274236));
        }
        if (GALLON_UK_PER_100_KM.equals(displayUnit)) {
            return (100 / (fuelEfficiency * 1.93274236));
        }

        // For an unmatched display unit the mpg value is returned as is.
        return fuelEfficiency;
    }

    /**
     * convert gal (US) to prefer volume unit
     * 
     * @param volume
     * @param fuelUnit
     * @return
     */
    public static Double convertToPreferVolumeUnit(Double volume, String fuelUnit) {
        if (UnitConverter.GALLON_US.equals(fuelUnit)) {
            // no conversion needed
        } else {
            if (UnitConverter.GALLON_UK.equals(fuelUnit)) {
                // Inverse of convertToGallonUS, using 0.83267418463 UK gallons and 3.785411784
                // litres per US gallon, so 10 gal becomes about 37.85 l.
                volume = volume * 0.83267418463;
            } else if (UnitConverter.LITER.equals(fuelUnit)) {
                volume = volume * 3.785411784;
            }
        }
        return volume;
    }
}

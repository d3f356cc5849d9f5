/*
 * Computes local sunrise and sunset times for one date and place from the usual solar-position
 * series. The constructor turns the calendar date and its zone offset into a Julian Day and Julian
 * centuries. sunriseTime and sunsetTime pass those centuries through solarNoonFraction and
 * hourAngle, which share the mean longitude, mean anomaly and obliquity helpers, then format the
 * resulting day fraction as clock text.
 */
package com.calnerio.au_weather_pro;

import java.util.Calendar;

public class SunRiseSet {

    Calendar calendar = null;
    int day;
    int month;
    int year;
    Double latitude;
    Double longitude;
    double timezoneHours;
    double julianDay;
    double julianCenturies;

    public SunRiseSet(Calendar calendar, double latitude, double longitude) {
        this.calendar = calendar;
        this.day = calendar.get(Calendar.DATE);
        this.month = calendar.get(Calendar.MONTH);
        this.year = calendar.get(Calendar.YEAR);
        this.latitude = latitude;
        this.longitude = longitude;

        // Calculate timezone hours
        this.timezoneHours = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (60.0 * 1000.0) / 60.0;

        int day = this.day;
        // Calendar.MONTH counts from 0, hence the +1.
        int mon = month + 1;
        int year = this.year;
        double timezone = this.timezoneHours;

        // Date as yyyymmdd, used to choose between Julian and Gregorian calendar rules
        double jul_gyear = day + (10000.0 * year + 100.0 * mon);
        // January and February count as months 13 and 14 of the year before, so any leap day falls
        // at the end of the counted year.
        if (mon <= 2) {
            mon += 12;
            year--;
        }

        double leapDays;

        if (jul_gyear <= 15821004.1) {
            leapDays = (year + 4716) / 4 - 2 - 1179;
        } else {
            leapDays = year / 400 - year / 100 + year / 4;
        }

        mon++;

        // Modified Julian Day, shifted to Julian Day
        julianDay = leapDays + (365.0 * year - 679004.0) + (int) (mon * 30.6001) + day - timezone / 24.0 + 2400000.5;

        Common.logInfo("Jday: " + julianDay);

        // Centuries of 36525 days since Julian Day 2451545.0; every series below takes this value.
        julianCenturies = (julianDay - 2451545.0) / 36525.0;
    }

    private static double meanLongitude(double jdc) {
        double mean_longitude = 280.46646 + jdc * (36000.76983 + 0.0003032 * jdc);
        // 0 <= mean_longitude <= 360
        mean_longitude = mean_longitude - 360.0 * ((int) (mean_longitude / 360.0));
        return mean_longitude;
    }

    private static double meanAnomaly(double jdc) {
        return 357.52911 + jdc * (35999.05029 - 0.0001537 * jdc);
    }

    private static double toRadians(double degrees) {
        return Math.PI * degrees / 180.0;
    }

    private static double toDegrees(double radians) {
        return 180.0 * radians / Math.PI;
    }

    /**
     * Obliquity of the ecliptic in degrees.
     *
     * @param jdc Julian Day Century
     * @return the angle of obliquity
     */
    private static double obliquity(double jdc) {
        double obliquity = 23.0 + (26.0 + (21.448 - jdc * (46.8150 + jdc * (0.00059 - jdc * (0.001813)))) / 60.0) / 60.0;
        obliquity = obliquity + 0.00256 * Math.cos(toRadians(125.04 - 1934.136 * jdc));
        return obliquity;
    }

    /**
     * Calculate the sunrise/sunset hour angle in degrees
     */
    private double hourAngle(double jdc) {

        double obliquity = obliquity(jdc);
        double mean_longitude = meanLongitude(jdc);
        double mean_anomaly = meanAnomaly(jdc);

        // Equation of the Center and the Sun's True Coordinates
        double sunEqOfCtr = Math.sin(toRadians(mean_anomaly)) * (1.914602 - jdc * (0.004817 + 0.000014 * jdc))
                + Math.sin(toRadians(2 * mean_anomaly))
                * (0.019993 - 0.000101 * jdc);

        double sunTrueLong = mean_longitude + (Math.sin(toRadians(3 * mean_anomaly)) * 0.000289 + sunEqOfCtr);

        // Sun's apparent longitude
        double omega = 125.04;

        double lambda = sunTrueLong - 0.00569 - 0.00478 * Math.sin(toRadians(omega - 1934.136 * jdc));

        // Sun Declination
        double delta = toDegrees(Math.asin(Math.sin(toRadians(obliquity)) * Math.sin(toRadians(lambda))));

        // Hour angle (result in degrees)
        double omega0 = 90.833;
        double phi = latitude;

        // 90.833 degrees puts the sun's centre just below the horizon at rise or set. When the
        // acos argument falls outside −1 to 1, as on days with no rise or set, Math.acos returns
        // NaN.
        double hourAngle = toDegrees(Math.acos(
                        Math.cos(toRadians(omega0)) / (Math.cos(toRadians(phi)) * Math.cos(toRadians(delta)))
                                - Math.tan(toRadians(phi)) * Math.tan(toRadians(delta))));

        return hourAngle;
    }

    private double solarNoonFraction(double jdc) {

        double obliquity = obliquity(jdc);
        double var_y = Math.tan(toRadians(obliquity / 2.0)) * Math.tan(toRadians(obliquity / 2.0));
        Common.logInfo("varY: " + var_y);

        double sun_eccent = 0.016708634 - jdc * (0.000042037 + 0.0001537 * jdc);

        double gmls = meanLongitude(jdc);
        double gmas = meanAnomaly(jdc);

        double eq_of_time = var_y * Math.sin(2 * toRadians(gmls))
                - 2.0 * sun_eccent * Math.sin(toRadians(gmas))
                + 4.0 * sun_eccent * var_y * Math.sin(toRadians(gmas)) * Math.cos(2.0 * toRadians(gmls))
                - 0.5 * var_y * var_y * Math.sin(toRadians(4.0 * gmls))
                - 1.25 * sun_eccent * sun_eccent * Math.sin(2.0 * toRadians(gmas));

        // Turns the radian result into degrees, then into minutes of time at 4 minutes per degree.
        eq_of_time = 4.0 * toDegrees(eq_of_time);

        // Minutes from local midnight over 1440 give a day fraction. With longitude 150, timezone
        // 10 and a zero equation of time, 720 − 600 + 600 = 720 gives 0.5.
        double solarNoon = (720.0 - 4.0 * longitude - eq_of_time + timezoneHours * 60.0) / 1440.0;
        return solarNoon;
    }

    private static String formatTime(double time) {
        // Day fraction to hours, wrapped once into 0 to 24: 0.2604 gives 6.2496 hours, 15 minutes
        // after rounding, and "6:15AM".
        time = time * 24.0;

        if (time < 0) time = time + 24.0;
        if (time > 24) time = time - 24.0;

        double hours = time;
        double minutes = (hours - (int)hours) * 60.0;

        int roundedMinutes = (int)Math.round(minutes);

        // A rounded 60 rolls into the next hour: 6.999 hours gives 60 minutes, which becomes 0
        // with hours 7.999, printed as "7:00AM".
        if (roundedMinutes == 60)
        {
            roundedMinutes = 0;
            hours += 1.0;
        }

        String minutesStr = ":0";

        if (roundedMinutes > 9) {
            minutesStr = ":";
        }

        String ampmStr = "AM";

        if (hours > 12)
        {
            hours -= 12;
            ampmStr = "PM";
        }

        String hoursStr = String.valueOf((int)hours);
        String timeStr = hoursStr + minutesStr + roundedMinutes + ampmStr;

        return timeStr;
    }

    final double sunriseFraction(double jdc) {
        // The hour angle in degrees times 4 gives minutes from solar noon, so 90 degrees puts
        // sunrise 360 minutes, a fraction of 0.25, earlier.
        return solarNoonFraction(jdc) - hourAngle(jdc) * 4.0 / 1440.0;
    }

    final String sunriseTime() {
        return formatTime(sunriseFraction(julianCenturies));
    }

    final double sunsetFraction(double jdc) {
        return solarNoonFraction(jdc) + hourAngle(jdc) * 4.0 / 1440.0;
    }

    final String sunsetTime() {
        return formatTime(sunsetFraction(julianCenturies));
    }
}

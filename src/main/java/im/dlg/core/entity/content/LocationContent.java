/*
 * Stores a shared latitude and longitude by turning each double into its raw 64 bits and writing
 * them as a long.
 */
package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A shared place: latitude and longitude, stored as the bits of the doubles in fields 1 and 2.
 */
public class LocationContent extends AbsContent {

    private double latitude;
    private double longitude;

    public LocationContent(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    LocationContent() {

    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // longBitsToDouble exactly reverses doubleToLongBits, so a stored 55.75 reads back as
        // 55.75 with no rounding, and every bit of the value survives the round trip.
        latitude = Double.longBitsToDouble(values.getLong(1));
        longitude = Double.longBitsToDouble(values.getLong(2));
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, Double.doubleToLongBits(latitude));
        writer.writeLong(2, Double.doubleToLongBits(longitude));
    }
}

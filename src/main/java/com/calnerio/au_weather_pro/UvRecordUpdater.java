/*
 * Runnable that fetches the UV record for UVindex.bomLocation and, when it gets a reply, splits it
 * on '#' and stores the first six fields with UVindex.addUVinfo, setting the shared flag first.
 */
package com.calnerio.au_weather_pro;

final class UvRecordUpdater implements Runnable {
    /**
     * Shared with the caller; element 0 turns true once a reply parses into at least six fields.
     */
    final boolean[] updatedFlags;

    UvRecordUpdater(boolean[] flags) {
        this.updatedFlags = flags;
    }

    @Override
    public final void run() {
        String result = UVindex.fetchUVdata(UVindex.bomLocation, UVindex.ctx);
        if (result.equals("")) {
            Common.logWarning("updateUVrecord: " + "no data received!");
        } else {
            try {
                try {
                    // A reply with fewer than six fields throws ArrayIndexOutOfBoundsException
                    // below, which is logged as a warning, and nothing is stored.
                    String[] extractedRecord = result.split("#");
                    Common.logArray("updateUVrecord: " + "updating UV record", new String[] {
                                    extractedRecord[0], extractedRecord[1], extractedRecord[2],
                                    extractedRecord[3], extractedRecord[4], extractedRecord[5] });

                    this.updatedFlags[0] = true;
                    UVindex.addUVinfo(UVindex.ctx, extractedRecord[0].trim(), extractedRecord[1], extractedRecord[2], extractedRecord[3], extractedRecord[4], extractedRecord[5]);
                } catch (Exception exception) {
                    Common.logWarning("updateUVrecord: " + "error getting data: " + exception.getMessage());
                }
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }
}

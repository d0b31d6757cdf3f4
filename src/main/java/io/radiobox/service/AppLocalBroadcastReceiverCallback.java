package io.radiobox.service;

public interface AppLocalBroadcastReceiverCallback {

    /**
     * Called when the current index on the queue changes.
     */
    void onCurrentIndexOnQueueChanged(int index, String stationId);

    /**
     * Delivers the country code resolved from location. onLocationDisabled is called when no
     * location is available.
     */
    void onLocationCountryCode(String countryCode);

    void onLocationDisabled();

}

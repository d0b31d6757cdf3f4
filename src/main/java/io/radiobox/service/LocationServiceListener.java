package io.radiobox.service;

/**
 * Callback for the location lookup, called with the resolved country code.
 */
interface LocationServiceListener {

    /**
     * Called when the country code has been located.
     * @param countryCode The retrieved country
     */
    void onCountryCodeLocated(String countryCode);

}

// Stand-in for AndroidCountryPicker (not served here): told the picked country's name and ISO code.
package com.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}

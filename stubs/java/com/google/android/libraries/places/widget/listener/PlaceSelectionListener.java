// Stand-in for Google Places SDK for Android (com.google.android.libraries.places:places, not served here):
// told which place the user picked, or why picking failed.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}

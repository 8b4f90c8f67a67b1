/*
 * Picks a place to share: the device's last known location (no map can be shown here), with its
 * coordinates on screen; "send" hands it back to the caller, which reads it with addressFromData.
 */
package org.velreno.securesms.maps;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.Locale;

import org.msb.vatan.R;
import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.logging.Log;

public class PlacePickerActivity extends AppCompatActivity {

  private static final String TAG         = Log.tag(PlacePickerActivity.class);
  private static final String EXTRA_PLACE = "place";

  private Location location;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.place_picker_activity);

    TextView coordinates = findViewById(R.id.place_picker_coordinates);
    Button   send        = findViewById(R.id.place_picker_send);

    send.setEnabled(false);
    LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(found -> {
      if (found == null) return;
      location = found;
      coordinates.setText(String.format(Locale.US, "%.6f, %.6f", found.getLatitude(), found.getLongitude()));
      send.setEnabled(true);
    });

    send.setOnClickListener(v -> {
      Place place = new Place(null, null, null, location.getLatitude(), location.getLongitude(), null);
      place.type = AddressData.DEFAULT_TYPE;
      setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, place.serialize()));
      finish();
    });
  }

  /** The place a picker result carries, or null when it carries none. */
  public static Place addressFromData(@NonNull Intent data) {
    String serialized = data.getStringExtra(EXTRA_PLACE);
    if (serialized == null) return null;
    try {
      return Place.deserialize(serialized);
    } catch (IOException e) {
      Log.w(TAG, e);
      return null;
    }
  }
}

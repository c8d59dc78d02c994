/*
 * Builds the full info window for a quake marker, showing the quake's place, its Richter category
 * with the magnitude, and its time.
 */
package com.zalrazo.ui.quakes.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zalrazo.R;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Quake;
import com.zalrazo.ui.quakes.RichterScaleFormatter;
import com.zalrazo.utils.TimeUtils;
import com.zalrazo.utils.ViewUtils;

public class QuakeMarkerAdapter implements GoogleMap.InfoWindowAdapter {

  private final QuakeClusterRenderer renderer;
  private final Context context;
  private final DistanceUnits distanceUnits;

  public QuakeMarkerAdapter(Context context, QuakeClusterRenderer renderer,
      DistanceUnits distanceUnits) {
    this.context = context;
    this.renderer = renderer;
    this.distanceUnits = distanceUnits;
  }

  /**
   * When the renderer maps the marker to no item, this returns null, so the map falls back to
   * getInfoContents.
   */
  @SuppressLint("InflateParams") @Override public View getInfoWindow(Marker marker) {
    QuakeItem item = renderer.getClusterItem(marker);
    View v = null;
    if (item != null) {
      v = View.inflate(context, R.layout.quake_info_window, null);
      Quake quake = item.getQuake();
      TextView title = ViewUtils.findById(v, R.id.title);
      TextView richterScale = ViewUtils.findById(v, R.id.richter_scale);
      TextView time = ViewUtils.findById(v, R.id.time);

      // The place is formatted with the units fixed when the adapter was built.
      title.setText(quake.getPlace(distanceUnits));
      RichterScaleFormatter.RichterScale scale =
          new RichterScaleFormatter(context).getRichterScale(quake.getMagnitude());
      // The string receives the category title from the formatter and the raw magnitude.
      richterScale.setText(
          context.getString(R.string.quake_map_richter_scale, scale.getTitle(),
              quake.getMagnitude())
      );
      time.setText(TimeUtils.timeToString(quake.getTime()));
    }
    return v;
  }

  /**
   * Returning null here too makes the map use its default info window for markers that have no
   * quake item.
   */
  @Nullable @Override public View getInfoContents(Marker marker) {
    return null;
  }

}

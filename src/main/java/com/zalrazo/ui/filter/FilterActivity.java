/*
 * onCreate reads the stored QuakeFilter into a field. Each dialog and the seek bar change that
 * field, then call showFilter, which redraws every description. onDestroy compares the field with
 * the stored filter. Only when equals reports a difference does it store the filter, log the
 * change and post FilterUpdatedEvent, so closing the screen without changes triggers no reload.
 * The two intent factories differ only in EXTRAS_SHOW_SORT, which decides whether the sort row is
 * shown.
 */
package com.zalrazo.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.Analytics;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.MagnitudeFilter;
import com.zalrazo.data.NearMeRadius;
import com.zalrazo.data.QuakeFilter;
import com.zalrazo.data.RegionFilter;
import com.zalrazo.evenbus.events.FilterUpdatedEvent;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.dialogs.MagnitudeFilterDialog;
import com.zalrazo.ui.dialogs.PeriodFilterDialog;
import com.zalrazo.ui.dialogs.RegionFilterDialog;
import com.zalrazo.ui.dialogs.SortDialog;
import com.zalrazo.utils.ViewUtils;

/**
 * Edits the stored quake filter, which the list and the map share. The map's variant has no sort.
 * Changes are stored when the screen closes, with one FilterUpdatedEvent so the list and map
 * reload.
 */
public class FilterActivity extends AbsActivity {

    /**
     * Set only by createListFilterIntent. When the extra is absent, getBooleanExtra falls back to
     * false and the sort row is hidden.
     */
    private static final String EXTRAS_SHOW_SORT = "EXTRAS_SHOW_SORT";

    /**
     * Labels in the order of the enum constants (SortFilter, PeriodFilter, RegionFilter).
     */
    private static final int[] SORT_TITLES = {R.string.filter_sorting_time,
            R.string.filter_sorting_magnitude, R.string.filter_sorting_distance};
    /**
     * A constant added to or moved in an enum needs its label at the same index. Otherwise
     * showFilter shows the wrong label, or throws for an ordinal past the end of the array.
     */
    private static final int[] PERIOD_TITLES = {R.string.filter_period_24_hours,
            R.string.filter_period_2_days, R.string.filter_period_1_week,
            R.string.filter_period_2_weeks, R.string.filter_period_4_weeks};
    private static final int[] REGION_TITLES = {R.string.filter_region_north_america,
            R.string.filter_region_south_america, R.string.filter_region_africa,
            R.string.filter_region_europe, R.string.filter_region_asia,
            R.string.filter_region_australia, R.string.filter_region_all,
            R.string.filter_region_near_me};

    /**
     * Maps the seek bar index to a radius in kilometres or in miles.
     */
    private final NearMeRadius nearMeRadius = new NearMeRadius();
    private Preferences preferences;
    /**
     * The working filter that the listeners edit. It is written to preferences only in onDestroy.
     */
    private QuakeFilter filter;

    private TextView sortDescription;
    private TextView magnitudeDescription;
    private TextView periodDescription;
    private TextView regionDescription;
    private TextView nearMeDescription;
    private View nearMe;

    public static Intent createListFilterIntent(Context context) {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra(EXTRAS_SHOW_SORT, true);
        return intent;
    }

    public static Intent createMapFilterIntent(Context context) {
        return new Intent(context, FilterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        preferences = Dependencies.INSTANCE.getPreferences();
        filter = preferences.getQuakeFilter();
        initView();
        showFilter();
        Dependencies.INSTANCE.getAnalytics().logContentView(Analytics.SCREEN_FILTER);
    }

    @Override
    protected void onDestroy() {
        // A configuration change also destroys the screen, so edits are stored at that point and
        // the new instance reads them back in onCreate.
        if (!filter.equals(preferences.getQuakeFilter())) {
            preferences.setQuakeFilter(filter);
            Dependencies.INSTANCE.getAnalytics().logCustom(Analytics.CUSTOM_FILTER_CHANGED);
            Dependencies.INSTANCE.getEventBus().post(new FilterUpdatedEvent());
        }
        super.onDestroy();
    }

    private void showFilter() {
        sortDescription.setText(SORT_TITLES[filter.getSortFilter().ordinal()]);
        MagnitudeFilter magnitude = filter.getMagnitudeFilter();
        // ALL has a label of its own; any other value shows its number in the format string.
        magnitudeDescription.setText(magnitude == MagnitudeFilter.ALL
                ? getString(R.string.filter_magnitude_all)
                : getString(R.string.filter_magnitude, magnitude.getValue()));
        periodDescription.setText(PERIOD_TITLES[filter.getPeriodFilter().ordinal()]);
        regionDescription.setText(REGION_TITLES[filter.getRegionFilter().ordinal()]);

        // The near-me row appears only for the NEAR_ME region. The index stays in the filter while
        // the row is hidden.
        nearMe.setVisibility(filter.getRegionFilter() == RegionFilter.NEAR_ME ? View.VISIBLE : View.GONE);
        // The radius is shown in the user's units; the miles steps are not converted kilometres.
        int index = filter.getNearMeIndex();
        if (preferences.getSettings().getDistanceUnits() == DistanceUnits.MILES) {
            // getQuantityString picks the plural form from the integer miles, and the Double fills
            // the number in the text. For example, an index whose miles value is 1 selects the
            // singular form.
            int miles = nearMeRadius.getMilesValue(index);
            nearMeDescription.setText(getResources().getQuantityString(R.plurals.settings_miles,
                    miles, Double.valueOf(miles)));
        } else {
            nearMeDescription.setText(getString(R.string.settings_kilometers,
                    Double.valueOf(nearMeRadius.getKmValue(index))));
        }
    }

    private void initView() {
        Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        sortDescription = ViewUtils.findById(this, R.id.sortDescription);
        magnitudeDescription = ViewUtils.findById(this, R.id.magnitudeDescription);
        periodDescription = ViewUtils.findById(this, R.id.periodDescription);
        regionDescription = ViewUtils.findById(this, R.id.regionDescription);
        nearMeDescription = ViewUtils.findById(this, R.id.nearMeDescription);
        nearMe = ViewUtils.findById(this, R.id.nearMe);

        View sort = ViewUtils.findById(this, R.id.sort);
        // Hidden for the map variant, so that filter's sort order is never changed here.
        sort.setVisibility(getIntent().getBooleanExtra(EXTRAS_SHOW_SORT, false) ? View.VISIBLE : View.GONE);
        // Each dialog writes its choice into the working filter and redraws. Nothing is stored
        // until onDestroy.
        sort.setOnClickListener(v -> new SortDialog(this).show(sortFilter -> {
            filter.setSortFilter(sortFilter);
            showFilter();
        }));
        ViewUtils.findById(this, R.id.magnitude).setOnClickListener(v ->
                new MagnitudeFilterDialog(this).show(magnitudeFilter -> {
                    filter.setMagnitudeFilter(magnitudeFilter);
                    showFilter();
                }));
        ViewUtils.findById(this, R.id.period).setOnClickListener(v ->
                new PeriodFilterDialog(this).show(periodFilter -> {
                    filter.setPeriodFilter(periodFilter);
                    showFilter();
                }));
        ViewUtils.findById(this, R.id.region).setOnClickListener(v ->
                new RegionFilterDialog(this).show(regionFilter -> {
                    filter.setRegionFilter(regionFilter);
                    showFilter();
                }));

        SeekBar nearMeSeekBar = ViewUtils.findById(this, R.id.nearMeSeekBar);
        // The progress is set before the listener is attached, so this initial value does not
        // trigger a redraw.
        nearMeSeekBar.setProgress(filter.getNearMeIndex());
        nearMeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether from the user or not, becomes the near-me index
                // that NearMeRadius looks up.
                filter.setNearMeIndex(progress);
                showFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}

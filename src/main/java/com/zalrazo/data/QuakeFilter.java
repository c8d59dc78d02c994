/*
 * Holds five filter choices as one mutable object: sort order, minimum magnitude, time window,
 * region and a near-me index. createDefaultFilter builds a complete default. validateValuesNonNull
 * patches a partly filled object with the same enum defaults. equals and hashCode cover all five
 * fields, so two filters can be compared to detect a change.
 */
package com.zalrazo.data;

public class QuakeFilter {

    /**
     * The default nearMeIndex set by createDefaultFilter; validateValuesNonNull does not apply it.
     */
    private static final int NEAR_ME_RADIUS_DEFAULT = 3;

    private SortFilter sortFilter;
    private MagnitudeFilter magnitudeFilter;
    private PeriodFilter periodFilter;
    private RegionFilter regionFilter;
    private int nearMeIndex;

    public SortFilter getSortFilter() {
        return sortFilter;
    }

    public void setSortFilter(SortFilter sortFilter) {
        this.sortFilter = sortFilter;
    }

    public MagnitudeFilter getMagnitudeFilter() {
        return magnitudeFilter;
    }

    public RegionFilter getRegionFilter() {
        return regionFilter;
    }

    public void setMagnitudeFilter(MagnitudeFilter magnitudeFilter) {
        this.magnitudeFilter = magnitudeFilter;
    }

    public PeriodFilter getPeriodFilter() {
        return periodFilter;
    }

    public void setPeriodFilter(PeriodFilter periodFilter) {
        this.periodFilter = periodFilter;
    }

    public void setRegionFilter(RegionFilter regionFilter) {
        this.regionFilter = regionFilter;
    }

    /**
     * Fills only the enum fields that are null, using the same values createDefaultFilter uses.
     * nearMeIndex is an int, so it is left as it is, which is 0 if never set.
     */
    public void validateValuesNonNull() {
        if (sortFilter == null) {
            sortFilter = SortFilter.TIME;
        }
        if (magnitudeFilter == null) {
            magnitudeFilter = MagnitudeFilter.THREE;
        }
        if (periodFilter == null) {
            periodFilter = PeriodFilter.LAST_2_DAYS;
        }
        if (regionFilter == null) {
            regionFilter = RegionFilter.ALL;
        }
    }

    public int getNearMeIndex() {
        return nearMeIndex;
    }

    public void setNearMeIndex(int nearMeIndex) {
        this.nearMeIndex = nearMeIndex;
    }

    public static QuakeFilter createDefaultFilter() {
        QuakeFilter quakeFilter = new QuakeFilter();
        quakeFilter.setSortFilter(SortFilter.TIME);
        quakeFilter.setMagnitudeFilter(MagnitudeFilter.THREE);
        quakeFilter.setPeriodFilter(PeriodFilter.LAST_2_DAYS);
        quakeFilter.setRegionFilter(RegionFilter.ALL);
        quakeFilter.setNearMeIndex(NEAR_ME_RADIUS_DEFAULT);
        return quakeFilter;
    }

    /**
     * Enum fields are compared with != because each constant is a single instance, and a null
     * field equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuakeFilter that = (QuakeFilter) o;

        if (nearMeIndex != that.nearMeIndex) return false;
        if (sortFilter != that.sortFilter) return false;
        if (magnitudeFilter != that.magnitudeFilter) return false;
        if (periodFilter != that.periodFilter) return false;
        return regionFilter == that.regionFilter;
    }

    /**
     * Enum hash codes are identity-based, so the result can differ between runs and should not be
     * saved.
     */
    @Override
    public int hashCode() {
        int result = sortFilter != null ? sortFilter.hashCode() : 0;
        result = 31 * result + (magnitudeFilter != null ? magnitudeFilter.hashCode() : 0);
        result = 31 * result + (periodFilter != null ? periodFilter.hashCode() : 0);
        result = 31 * result + (regionFilter != null ? regionFilter.hashCode() : 0);
        result = 31 * result + nearMeIndex;
        return result;
    }
}

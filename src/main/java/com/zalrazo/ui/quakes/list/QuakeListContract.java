/*
 * Contract for the quake list screen: View lists what the presenter can make the screen show, and
 * ViewActionsListener lists the user events the screen passes back once setListener is called.
 */
package com.zalrazo.ui.quakes.list;

import com.zalrazo.data.Quake;

import java.util.List;

public interface QuakeListContract {

    interface View {
        void setListener(ViewActionsListener listener);

        void setQuakeList(List<Quake> list);

        void showEmptyView();

        void showNoInternetError();

        void showMapView();

        void showLinearProgress();

        void hideLinearProgress();

        void hidePullToRefresh();

        void hideEmptyView();

        void showNearMeInfoDialog();
    }

    interface ViewActionsListener {
        void onPullToRefresh();

        void onQuakeClicked(Quake quake);

        void onRefreshClicked();

        void onMapClicked();

        void onFilterClicked();
    }

}

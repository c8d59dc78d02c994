/*
 * Declares simulator storage operations: a change stream, listing, deletion by id and update.
 */
package com.zalrazo.data.source;

import com.zalrazo.data.Simulator;

import java.util.List;

import rx.Observable;

public interface SimulatorDataSource {

    Observable<Object> subscribeChanges();
    Observable<List<Simulator>> loadSimulators();
    Observable<String> deleteSimulator(String simulatorId);
    Observable<Simulator> updateSimulator(Simulator simulator);
}

/*
 * One shared Observable. postChange marks it changed before notifying, because
 * java.util.Observable notifies nobody otherwise.
 */
package com.zenbefen.android.factory.videocache;

import java.util.Observable;

/**
 * Tells the watchers that a download changed.
 */
public class DataChanger extends Observable {
    private static final DataChanger instance = new DataChanger();

    public static DataChanger getInstance() {
        return instance;
    }

    public void postChange() {
        setChanged();
        notifyObservers();
    }
}

package com.talsaria.iotalk.egg.fragments;

import android.os.Bundle;

/**
 * The phonebook tab: PhonebookFragment, kept as one shared instance under this name.
 */
public class PhonebookFragmentNew extends PhonebookFragment {

    public static PhonebookFragmentNew sFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sFragment = this;
    }

    public static PhonebookFragmentNew getInstance() {
        if (sFragment == null) {
            sFragment = new PhonebookFragmentNew();
        }
        return sFragment;
    }

    /**
     * On log-out: drops the shared instance and the lists it holds, so the next session builds
     * the tab afresh from its own data.
     */
    public void clearAllData() {
        sFragment = null;
        PhonebookFragment.sFragment = null;
    }
}

/*
 * Gives fragments a shared base that declares back-press handling, with a default onBackPressed
 * that does nothing so subclasses override it only when they need it.
 */
package com.ralvano.mraccentschool.hangman.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvano.mraccentschool.hangman.functional.IOnBackPressed;

public class BaseFragment extends Fragment implements IOnBackPressed {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Left empty so that back presses are ignored unless a subclass supplies its own handling.
     */
    @Override
    public void onBackPressed() {

    }
}

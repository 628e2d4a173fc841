package com.ralvano.mraccentschool.fragment;

/**
 * Base of the app's fragments. It is the hangman BaseFragment under this package's name: back
 * handling does nothing unless a subclass overrides onBackPressed.
 */
public class BaseFragment extends com.ralvano.mraccentschool.hangman.fragment.BaseFragment {
}
